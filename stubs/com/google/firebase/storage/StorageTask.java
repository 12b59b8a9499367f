// Stand-in for Firebase Storage (com.google.firebase.storage.StorageTask): a transfer's Task.
package com.google.firebase.storage;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike the real StorageTask, this one offers no progress listeners, pausing or cancelling.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();

    @Override public boolean isComplete() { return source.getTask().isComplete(); }

    @Override public boolean isSuccessful() { return source.getTask().isSuccessful(); }

    @Override public ResultT getResult() { return source.getTask().getResult(); }

    @Override public Exception getException() { return source.getTask().getException(); }

    @NonNull @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    @NonNull @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @NonNull @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }
}
