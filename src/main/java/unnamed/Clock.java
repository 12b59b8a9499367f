/*
 * Returns the current wall-clock time in milliseconds through an instance method, so callers hold
 * a Clock object instead of calling System directly.
 */
package unnamed;

public class Clock {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
