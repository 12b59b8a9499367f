package com.velvitra.stash.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitra.stash.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Launches the manifest's MAIN/LAUNCHER activity and plays a small script of steps:
 *   tap:ID_NAME          touch (down+up) at the centre of the view with id R.id.ID_NAME
 *   type:ID_NAME=TEXT    put TEXT into the EditText R.id.ID_NAME (or the TextField's inputText)
 *   back                 press back
 *   wait:MILLIS          let the main looper (and animations) run
 *   screenshot:FILE.png  draw the top window into a PNG (relative to -Dscreens.dir, default target/screens)
 *   texts                print the visible texts
 *   finger:good|bad      a finger on the fingerprint sensor: the enrolled one, or another
 * At the end it always prints the visible texts and writes final.png.
 * Not matched by surefire's default includes: started by AppRunner (mvn -q test-compile exec:exec@start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result: when they finish, their caller receives it. */
    private final List<Activity> forResult = new ArrayList<>();
    private final File outDir = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String q = System.getProperty("qualifiers", "");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);

        // As on a device, the manifest's content providers start with the app (the Facebook SDK's
        // init provider among them).
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("[start] launcher activity: " + launch.getComponent().getClassName()
                + "  (sdk " + android.os.Build.VERSION.SDK_INT + ")");
        // the app's own server (prod.cfg's server.server_url) is the stand-in in stubs/
        com.velvitra.stubserver.StashServer.start(com.velvitra.stubserver.StashServer.DEFAULT_PORT);
        // which, as the real one, lists a plan (sign-in waits for the plan list); the store sells none
        com.velvitra.stubserver.StashServer.state().addPlan("premium_monthly", 2, 1, 1, 0, 0);
        // the device's key store (the stand-in in stubs/) and a fingerprint sensor with one finger enrolled
        java.security.Security.addProvider(new com.velvitra.stubdevice.AndroidKeyStore());
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        start(launch);
        settle(500);

        for (String step : readSteps()) {
            System.out.println("[step] " + step);
            String cmd = step, arg = "";
            int colon = step.indexOf(':');
            if (colon > 0) { cmd = step.substring(0, colon); arg = step.substring(colon + 1); }
            switch (cmd) {
                case "tap": tap(view(arg)); break;
                case "type": {
                    int eq = arg.indexOf('=');
                    View v = view(arg.substring(0, eq));   // an EditText, or a field holding one
                    EditText e = v instanceof EditText ? (EditText) v : v.findViewById(R.id.inputText);
                    e.requestFocus();
                    e.setText(arg.substring(eq + 1));
                    break;
                }
                case "back": top().get().onBackPressed(); break;
                case "finger":   // a touch that no screen listens for does nothing
                    try { if (arg.equals("good")) sensor.authenticationSucceeds(); else sensor.authenticationFails(); }
                    catch (IllegalStateException e) { System.out.println("[finger] no screen listens to the sensor"); }
                    break;
                case "wait": settle(Long.parseLong(arg)); continue;
                case "screenshot": screenshot(arg); continue;
                case "texts": printTexts(); continue;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            settle(300);
        }
        printTexts();
        screenshot("final.png");
    }

    private List<String> readSteps() throws Exception {
        String s = System.getProperty("steps", "");
        String file = System.getProperty("steps.file", "");
        String sep = "[;\\n]";                      // -Dsteps: ';' or new lines
        if (!file.isEmpty()) {                       // a steps file: one step a line, '#' comments
            s = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            sep = "\\n";
        }
        List<String> out = new ArrayList<>();
        for (String line : s.split(sep)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) out.add(t);
        }
        return out;
    }

    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    private void start(Intent intent) throws Exception {
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null && ri == null) {   // another app or the system (permission screen, viewer)
            System.out.println("[intent] not this app's, left alone: " + intent);
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
        if (ri != null && ri.activityInfo.targetActivity != null) name = ri.activityInfo.targetActivity;  // an activity-alias
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        if (!stack.isEmpty()) top().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("[activity] " + name);
    }

    /** Runs the main looper for a while, follows startActivity() calls and finish(). */
    private void settle(long millis) throws Exception {
        // the clock and real time both move on, so answers of the server (other threads) arrive too
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the same start as logged with its request code (-1: not for a result)
            int requestCode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().requestCode;
            int depth = stack.size();
            start(next);
            if (requestCode >= 0 && stack.size() > depth) forResult.add(top().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        while (!stack.isEmpty() && top().get().isFinishing()) {
            System.out.println("[activity] finished " + top().get().getClass().getName());
            Activity done = stack.pop().pause().stop().destroy().get();
            if (stack.isEmpty()) break;
            if (forResult.remove(done)) {   // as Android does, the caller gets the result before it resumes
                shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            top().restart().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        // a caller that got its result may have started the next screen
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) settle(0);
        else if (stack.isEmpty()) System.out.println("[activity] no activity left");
    }

    private View view(String idName) {
        Activity a = top().get();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no R.id." + idName);
        View v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("R.id." + idName + " is not on screen");
        return v;
    }

    /** A real touch at the view's centre, dispatched through the window like a finger. */
    private void tap(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        Activity a = top().get();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        a.dispatchTouchEvent(down);
        a.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void printTexts() {
        Activity a = top().get();
        System.out.println("[texts] " + a.getClass().getSimpleName() + ":");
        walk(a.getWindow().getDecorView(), a);
    }

    private void walk(View v, Activity a) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) text = "(hint) " + tv.getHint();
            if (!text.isEmpty()) {
                String id = v.getId() > 0 ? safeName(a, v.getId()) : v.getClass().getSimpleName();
                System.out.println("  " + id + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), a);
        }
    }

    private static String safeName(Activity a, int id) {
        try { return a.getResources().getResourceEntryName(id); } catch (Exception e) { return "#" + id; }
    }

    private void screenshot(String name) throws Exception {
        View root = top().get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        File f = new File(outDir, name);
        f.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        System.out.println("[screenshot] " + f.getAbsolutePath() + " (" + w + "x" + h + ")");
    }
}
