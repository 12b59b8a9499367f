/*
 * Stores and reads whether face recognition is enabled.
 */
package unnamed;

import android.content.Context;

public class FaceRecognitionSettings {
    public static void setFaceRecognitionEnabled(Context context, boolean recognitionEnabled) {
        // The flag is written to two stores under different keys, but isFaceRecognitionEnabled
        // reads only the shared-preferences copy, which defaults to false.
        SettingsStore.putValue(context, "facial_recogniton", recognitionEnabled);
        SharedPreferencesHelper.getInstance(context).putBoolean("face_recognition_enabled", recognitionEnabled);
    }

    public static boolean isFaceRecognitionEnabled(Context context) {
        return SharedPreferencesHelper.getInstance(context).getBoolean("face_recognition_enabled", false);
    }
}
