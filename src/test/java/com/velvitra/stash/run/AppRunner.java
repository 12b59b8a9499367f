package com.velvitra.stash.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Start the app": not a unit test. Runs {@link ScreenSession} (a Robolectric-run class that surefire's
 * default includes don't match) through JUnitCore, so that the launcher activity runs in Robolectric.
 * Steps come from the arguments or from -Dsteps (separated by ';' or new lines), or -Dsteps.file.
 */
public final class AppRunner {
    public static void main(String[] args) {
        // Arguments replace -Dsteps, joined with ';', which readSteps splits on; a -Dsteps.file
        // still takes precedence over both.
        if (args.length > 0) System.setProperty("steps", String.join(";", args));
        Result r = new JUnitCore().run(ScreenSession.class);
        for (Failure f : r.getFailures()) {
            System.err.println("FAILED: " + f.getTestHeader());
            f.getException().printStackTrace();
        }
        // 0 only when the session ran without a failure, so a script can check the exit code.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
