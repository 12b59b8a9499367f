// Stand-in for Google Play services Tasks API (com.google.android.gms.tasks.TaskCompletionSource):
// the producer side of a Task. Listeners run on the main thread, posted, as in Play services.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(@NonNull Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.result = result;
            this.exception = exception;
            this.complete = true;
            for (Runnable r : pending) main.post(r);
            pending.clear();
        }

        private synchronized Task<TResult> when(Runnable r) {
            if (complete) main.post(r);
            else pending.add(r);
            return this;
        }

        @Override public synchronized boolean isComplete() { return complete; }

        @Override public synchronized boolean isSuccessful() { return complete && exception == null; }

        @Override public synchronized TResult getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }

        @Override public synchronized Exception getException() { return exception; }

        @NonNull @Override
        public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
            return when(() -> listener.onComplete(this));
        }

        @NonNull @Override
        public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
            return when(() -> { if (exception == null) listener.onSuccess(result); });
        }

        @NonNull @Override
        public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
            return when(() -> { if (exception != null) listener.onFailure(exception); });
        }
    }
}
