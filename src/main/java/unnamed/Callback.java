package unnamed;

/**
 * onResult may be called with each result, and onDone signals the end.
 */
public interface Callback<T> {
    void onResult(T obj);
    void onDone();
}
