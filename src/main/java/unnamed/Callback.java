package unnamed;

/**
 * attachView hands the presenter its view, and onDone releases it.
 */
public interface Callback<T> {
    void attachView(T obj);
    void onDone();
}
