/*
 * Reads the sticky battery-changed broadcast on each call and turns it into a BatteryStatus with a
 * charge percentage and a short plug label. Passing a null receiver to registerReceiver only
 * returns the last sticky intent and subscribes nothing, so nothing needs unregistering. If no
 * broadcast is available, the status has level 0 and a null plug label. Holder keeps one shared
 * reader.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.annotation.NonNull;

final class BatteryStatusReader {

    /**
     * One filter, matching only ACTION_BATTERY_CHANGED, reused for every read.
     */
    private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    static final class BatteryStatus {

        private float level;

        private String plugType;

        BatteryStatus(float level, String plugType) {
            this.level = level;
            this.plugType = plugType;
        }

        /**
         * Returns the battery level as a percentage, or 0 if it could not be read.
         */
        final float getLevel() {
            return level;
        }

        /**
         * PlugType is the power source where the device is currently being charged.
         * Returns <code>null</code> if unable to get it.
         * Otherwise could return:
         * wireless: WIRELESS
         * usb: USB
         * ac: AC_ADAPTER
         * no: NO_PLUG
         * other: anything else
         */
        final String getPlugType() {
            return plugType;
        }

        /**
         * Leaves level at 0 and plugType at null, the same values as an unreadable battery.
         */
        BatteryStatus() {
        }
    }

    @NonNull
    final BatteryStatus readBatteryStatus(Context context) {
        // These defaults are returned unchanged when registerReceiver yields no intent.
        float level = 0;
        String plugType = null;

        try {
            Intent batteryIntent = context.registerReceiver(null, batteryFilter);

            if (batteryIntent != null) {
                int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Only the CHARGING status counts as charging. A full, discharging or missing (-1)
                // status reports "no" even if a charger is attached.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);

                if (isCharging) {
                    int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                    switch (chargePlug) {
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            plugType = "usb";
                            break;
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            plugType = "ac";
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            plugType = "wireless";
                            break;
                        default:
                            plugType = "other";
                    }
                } else {
                    plugType = "no";
                }

                int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Either extra missing (-1) gives level 0 instead of a meaningless ratio.
                if (-1 == batteryLevel || -1 == batteryScale) {
                    level = 0;
                } else {
                    // Float multiply before divide keeps fractions. For example, level 45 on scale
                    // 200 gives 4500 / 200 = 22.5.
                    level = batteryLevel * 100.0F / batteryScale;
                }
            }
        } catch (Throwable t) {
            // Catches everything thrown while reading. Only level is reset; a plug label already
            // chosen is kept.
            level = 0;
        }

        return new BatteryStatus(level, plugType);
    }

    static final class Holder {

        /**
         * Built on first access to Holder, so class loading alone ensures a single instance
         * without locking.
         */
        static final BatteryStatusReader INSTANCE = new BatteryStatusReader();
    }
}
