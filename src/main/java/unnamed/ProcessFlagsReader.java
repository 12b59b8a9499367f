/*
 * Reads the flags field of a running-process info through reflection. When the field is missing or
 * unreadable, it prints the stack trace and returns -1.
 */
package unnamed;

import android.app.ActivityManager;

import java.lang.reflect.Field;

public class ProcessFlagsReader {
    public static int getProcessFlags(ActivityManager.RunningAppProcessInfo processInfo) {
        Class infoClass = processInfo.getClass();
        int i = -1;
        try {
            Field flagsField = infoClass.getField("flags");
            Object target = processInfo;
            int value = flagsField.getInt(target);
            i = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
