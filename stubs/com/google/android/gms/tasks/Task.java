// Stand-in for Play services' com.google.android.gms.tasks.Task (not served by any registry): the
// result of an asynchronous operation, with listeners called on the main thread once it completes.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
