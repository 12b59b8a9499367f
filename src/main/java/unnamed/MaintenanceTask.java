/*
 * Contract for maintenance work, where shouldRun decides whether execute runs.
 */
package unnamed;

import android.content.Context;

public interface MaintenanceTask {
    public boolean shouldRun(Context context);
    public void execute(Context context);
}
