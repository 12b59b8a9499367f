/*
 * AsyncTask that waits in the background until durationMillis have passed since startTime, then
 * calls OnUnlockedListener.onUnlocked on the main thread. The wait checks the clock every 300 ms,
 * so the callback can come a few hundred milliseconds late.
 */
package unnamed;

import android.os.AsyncTask;

public final class UnlockDelayTask extends AsyncTask {
    private final long startTime;
    private final long durationMillis;
    private final OnUnlockedListener listener;
    /**
     * Set true in the constructor and cleared by the background loop once the time is up;
     * notifyUnlocked calls the listener only when it is false.
     */
    private boolean running;

    @Override
    public Object doInBackground(Object[] params) {
        return this.waitDuration((Void[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        this.notifyUnlocked((Void) result);
    }

    public UnlockDelayTask(long startTime, long durationMillis, OnUnlockedListener listener) {
        this.startTime = startTime;
        this.durationMillis = durationMillis;
        this.listener = listener;
        this.running = true;
    }

    protected Void waitDuration(Void ... params) {
        try {
            while (this.running) {
                // With startTime 1000 and duration 5000, the loop stops on the first check at or
                // after 6000, then sleeps once more before returning.
                if (System.currentTimeMillis() - this.startTime >= this.durationMillis) {
                    this.running = false;
                }

                Thread.sleep(300L);
            }
        } catch (InterruptedException e) {
            // On interrupt, running stays true so the listener is not called, and the thread's
            // interrupt status is restored.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    protected void notifyUnlocked(Void param) {
        super.onPostExecute(param);
        // Only a wait that ran to the end triggers the listener.
        if (!this.running) {
            this.listener.onUnlocked();
        }

    }

    public interface OnUnlockedListener {
        void onUnlocked();
    }
}
