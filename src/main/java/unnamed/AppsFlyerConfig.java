/*
 * Stores an SDK version marker string in a static field, which is set only when initSdkVersion
 * runs.
 */
package unnamed;

/**
 * Current AF SDK VERSION: 4.9.0
 */
public class AppsFlyerConfig {

    private static String sdkVersion;

    public static void initSdkVersion() {
        sdkVersion = "!SDK-VERSION-STRING!:com.appsflyer:af-android-sdk:4.9.0";
    }
}
