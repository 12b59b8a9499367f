package com.velvitra.stash.run;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.velvitra.stash.R;
import com.velvitra.stubserver.BiCollector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the manifest's MAIN/LAUNCHER activity and plays a small script of steps:
 *   tap:ID_NAME          touch (down+up) at the centre of the view with id R.id.ID_NAME
 *   tap:TEXT             or of the view showing TEXT (a button, a dialog's button, a menu item, a list row),
 *                        or described by it (an icon button: the toolbar's "More options")
 *   hold:ID_NAME|TEXT    a long press: the finger stays down for a second
 *   type:ID_NAME=TEXT    put TEXT into the EditText R.id.ID_NAME (or the TextField's inputText)
 *   back                 press back (a dialog or popup on top gets it)
 *   wait:MILLIS          let the main looper (and animations) run
 *   screenshot:FILE.png  draw the screen, its topmost window last, into a PNG (relative to -Dscreens.dir,
 *                        default target/screens)
 *   texts                print the visible texts of the topmost window (a dialog or popup, else the screen)
 *   finger:good|bad      a finger on the fingerprint sensor: the enrolled one, or another
 * This app's services that the code starts run as on a device.
 * Where only the system answers, a step plays its part:
 *   allow                the permission dialog: grant what the screen asked for
 *   pick:FILE[,FILE...]  the picker (the intent left alone): these files of this machine, put in the
 *                        device's Pictures folder, are chosen
 *   camera[:FILE]        the camera app (the capture left alone) takes a photo or a video: FILE of this machine
 *                        (by default a JPEG it draws, or a small MP4 of a header alone) is written to the output
 *                        the app gave, else to the device's DCIM folder and handed back, RESULT_OK
 *   send:FILE[,FILE...]  another app shares these files of this machine (put in the device's Download folder):
 *                        SEND or SEND_MULTIPLE with their types opens the screen that takes it
 *   link[:URL]           a link tapped in another app (by default the last one the app shared): the screen
 *                        that takes it opens
 *   away:MILLIS          press home (the device runs the app's jobs that are due), MILLIS later tap the
 *                        launcher icon: the app comes back to the front
 *   account:EMAIL        a Google account added on the device: Google sign-in lists it
 *   draw:ID_NAME=DOTS    a finger drawn through the pattern view R.id.ID_NAME's dots (0..8 row by row,
 *                        e.g. draw:patternView=0,1,2,5,8): down at the first, through each, up at the last
 *   charger:on|off       the charger plugged in or out (the jobs that wait for a charger run at the next away:)
 *   notifications        print the notifications the app posted (title: text)
 *   tapnotification:TEXT tap the notification with that title or text (its content intent is sent)
 *   boot                 a device restart as the app's receivers see it: they get BOOT_COMPLETED
 *   otheruser:NICK,NAME  another user (nickname NICK) shares a folder NAME of their own: its invite link
 *                        reaches this device (for link)
 * Work the app enqueues for a JobIntentService runs as the device's job scheduler runs it.
 * At the end it always prints the visible texts, the BI reports the collector got, and writes final.png.
 * Not matched by surefire's default includes: started by AppRunner (mvn -q test-compile exec:exec@start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ScreenSession.KeptWork.class)
public class ScreenSession {
    /**
     * Front screen first: push and peek work on the head, so the top screen is the one showing.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result: when they finish, their caller receives it. */
    private final List<Activity> forResult = new ArrayList<>();
    /** Screens started under another in one batch: Android creates them when they come to the front. */
    private final List<ActivityController<? extends Activity>> notCreated = new ArrayList<>();
    /** The last intent left alone (a picker) and the screen that started it, for pick:. */
    private Intent leftAlone;
    private Activity leftAloneBy;
    /** The last link in a text the app handed to another app (a share), for link:. */
    private String sharedLink;
    /** This app's started services by class, created at their first start as Android does. */
    private final Map<String, android.app.Service> services = new HashMap<>();
    /**
     * One counter for all services, so the first start gets 1 and each later start of any service
     * one more.
     */
    private int startId;
    /** When the device last ran each periodic job (elapsed realtime), by job id. */
    private final Map<Integer, Long> jobRuns = new HashMap<>();
    private final File outDir = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, a window takes the size it asks for (a dialog is not the whole screen)
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        String q = System.getProperty("qualifiers", "");
        // -Dqualifiers overrides the @Config qualifiers; empty keeps them.
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);

        // As on a device, the manifest's content providers start with the app (the Facebook SDK's
        // init provider among them).
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA).providers) {
            // Created in the manifest's order, before the launcher activity, so code the providers
            // set up is ready when it starts.
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher activity there is nothing to start; the run fails here.
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("[start] launcher activity: " + launch.getComponent().getClassName()
                + "  (sdk " + android.os.Build.VERSION.SDK_INT + ")");
        // the app's own server (prod.cfg's server.server_url) is the stand-in in stubs/
        com.velvitra.stubserver.StashServer.start(com.velvitra.stubserver.StashServer.DEFAULT_PORT);
        // which, as the real one, lists the plans (sign-in waits for the list; the Upgrade screen shows a
        // month, a quarter and a year) and the current product that the app's config names (the credit-card trial: a
        // month's trial offer), and the store lists their products (a catalogue: nothing is bought)
        com.velvitra.stubserver.StashServer.state().addPlan("stash_premium_monthly", 2, 1, 1, 0, 0);
        com.velvitra.stubserver.StashServer.state().addPlan("stash_premium_quarterly", 3, 1, 2, 0, 0);
        com.velvitra.stubserver.StashServer.state().addPlan("stash_premium_annual", 5, 1, 3, 0, 0);
        com.velvitra.stubserver.StashServer.state().addPlan(app.getString(R.string.remote_key_premium_current_sku_default), 2, 1, 1, 7, 1);
        // Store prices are in micros: $4.99 is 4_990_000.
        StandInStore.addProduct("stash_premium_monthly", "$4.99", 4_990_000L, "USD");
        StandInStore.addProduct("stash_premium_quarterly", "$11.99", 11_990_000L, "USD");
        StandInStore.addProduct("stash_premium_annual", "$29.99", 29_990_000L, "USD");
        // The current product costs what the monthly one does.
        StandInStore.addProduct(app.getString(R.string.remote_key_premium_current_sku_default), "$4.99", 4_990_000L, "USD");
        // the BI collector (psafebi.cfg) is the stand-in in stubs/ too
        BiCollector.start(BiCollector.DEFAULT_PORT);
        // as on a device: the active network is the Wi-Fi, named as Android names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() returns this field, so code that compares the name sees "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // the device's key store (the stand-in in stubs/) and a fingerprint sensor with one finger enrolled
        java.security.Security.addProvider(new com.velvitra.stubdevice.AndroidKeyStore());
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled finger, so the app sees enrolled fingerprints and finger:good has one to
        // match.
        sensor.setDefaultFingerprints(1);
        // -1: the launcher is not started for a result.
        open(Collections.singletonList(launch), Collections.singletonList(-1));
        // Lets the launcher's start-up work and any screens it opens run before the first step.
        settle(500);

        for (String step : readSteps()) {
            System.out.println("[step] " + step);
            // A step without ':' is a command alone with an empty argument.
            String cmd = step, arg = "";
            int colon = step.indexOf(':');
            // Split at the first colon only, so an argument may hold colons (a URL). A step that
            // starts with ':' keeps its whole text as the command and is unknown.
            if (colon > 0) { cmd = step.substring(0, colon); arg = step.substring(colon + 1); }
            switch (cmd) {
                // A 50 ms touch, well under a long press; hold: keeps the finger down for a full
                // second.
                case "tap": tap(view(arg), 50); break;
                case "hold": tap(view(arg), 1000); break;
                case "allow": allow(); break;
                // Paths are split on ',', so a path holding a comma cannot be given.
                case "pick": pick(arg.split(",")); break;
                case "camera": camera(arg); break;
                case "send": send(arg.split(",")); break;
                case "away": away(Long.parseLong(arg)); break;
                case "account": account(arg); break;
                case "draw": draw(arg); break;
                case "charger": charger(arg.equals("on")); break;
                // Steps that only read or wait skip the 300 ms settle below.
                case "notifications": printNotifications(); continue;
                case "tapnotification": tapNotification(arg); break;
                case "boot": boot(); break;
                // Limit 2: the folder name may contain commas, the nickname may not.
                case "otheruser": otherUser(arg.split(",", 2)); break;
                case "link":   // the link tapped in another app: the system opens the screen that takes it
                    open(Collections.singletonList(new Intent(Intent.ACTION_VIEW, Uri.parse(arg.isEmpty() ? sharedLink : arg))
                            .addCategory(Intent.CATEGORY_BROWSABLE)), Collections.singletonList(-1));
                    break;
                case "type": {
                    // The argument needs an '='; the text is everything after the first one, so it
                    // may contain '=' itself.
                    int eq = arg.indexOf('=');
                    View v = view(arg.substring(0, eq));   // an EditText, or a field holding one
                    EditText e = v instanceof EditText ? (EditText) v : v.findViewById(R.id.inputText);
                    // Focus first, as a user's tap would give it, so focus listeners run before
                    // the text changes.
                    e.requestFocus();
                    e.setText(arg.substring(eq + 1));
                    break;
                }
                case "back": back(); break;
                case "finger":   // a touch that no screen listens for does nothing
                    // The shadow throws IllegalStateException when no screen has a scan pending;
                    // that is reported, not a failure.
                    try { if (arg.equals("good")) sensor.authenticationSucceeds(); else sensor.authenticationFails(); }
                    catch (IllegalStateException e) { System.out.println("[finger] no screen listens to the sensor"); }
                    // as on a device, a recognised finger ends the scan: a later touch reaches no closed screen
                    if (arg.equals("good")) ReflectionHelpers.setStaticField(ShadowFingerprintManager.class, "pendingCallback", null);
                    break;
                case "wait": settle(Long.parseLong(arg)); continue;
                case "screenshot": screenshot(arg); continue;
                case "texts": printTexts(); continue;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            // Every acting step settles 300 ms, so the screens it starts or finishes are followed
            // before the next step.
            settle(300);
        }
        printTexts();
        for (String path : new String[]{"/bi/profile", "/bi/state", "/bi/action", "/bi/appbox"}) {
            System.out.println("[bi] " + path + ": " + BiCollector.received(path).size() + " report(s)");
        }
        screenshot("final.png");
    }

    /**
     * A steps file takes precedence over -Dsteps. In the file only new lines separate steps, so
     * ';' stays in a step. Lines are trimmed, which also drops the '\r' of CRLF files; empty lines
     * and '#' lines are skipped.
     */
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

    /**
     * Null when no screen is left; callers that call get() on it need a screen.
     */
    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    /** This app's screen for the intent, not yet created; null for another app's or the system's. */
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An intent with an explicit component is always taken as this app's, resolved or not.
        if (intent.getComponent() == null && ri == null) {   // another app or the system (permission screen, viewer)
            System.out.println("[intent] not this app's, left alone: " + intent);
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);   // a chooser's share
            CharSequence text = (shared != null ? shared : intent).getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                System.out.println("[intent] its text: " + text);
                java.util.regex.Matcher link = java.util.regex.Pattern.compile("https?://\\S+").matcher(text);
                while (link.find()) sharedLink = link.group();
            }
            leftAlone = intent;
            // Null when no screen is open; that screen receives the pick: or camera answer.
            leftAloneBy = stack.isEmpty() ? null : top().get();
            return null;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
        // An alias names no class of its own; the target activity is built.
        if (ri != null && ri.activityInfo.targetActivity != null) name = ri.activityInfo.targetActivity;  // an activity-alias
        System.out.println("[activity] " + name);
        // Built, not created: open() runs the lifecycle in Android's order.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
    }

    /**
     * Stacks the screens started together oldest first, as Android does: the top one is paused, the
     * newest is created, started and resumed, then the old top stops; the others wait below uncreated.
     */
    private void open(List<Intent> intents, List<Integer> requestCodes) throws Exception {
        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        for (int i = 0; i < intents.size(); i++) {
            ActivityController<? extends Activity> c = start(intents.get(i));
            if (c == null) continue;
            // Only request codes >= 0 are for a result; finishTop delivers the result to the
            // screen below these.
            if (requestCodes.get(i) >= 0) forResult.add(c.get());
            started.add(c);
        }
        // When every intent was left alone, the current top keeps running unpaused.
        if (started.isEmpty()) return;
        ActivityController<? extends Activity> old = top();
        if (old != null) old.pause();
        // The intents come oldest first, so the newest ends on top.
        for (ActivityController<? extends Activity> c : started) stack.push(c);
        // All but the newest stay uncreated until they come to the front.
        notCreated.addAll(started.subList(0, started.size() - 1));
        if (top().create().get().isFinishing()) {   // finished in onCreate: destroyed unstarted, the old top comes back
            System.out.println("[activity] finished " + stack.pop().destroy().get().getClass().getName());
            if (old != null) old.resume();
            return;
        }
        top().start().postCreate(null).resume().visible();
        // The old top stops only after the new one is visible, as on a device.
        if (old != null) old.stop();
    }

    /**
     * The top screen finished: it pauses, the one below comes back (a caller gets the result before it
     * resumes), then it stops and goes. Screens that finished while below (stopped) go on the way.
     */
    private void finishTop() {
        // The finished screen pauses before the one below comes back.
        ActivityController<? extends Activity> done = stack.pop().pause();
        Activity finished = done.get();
        System.out.println("[activity] finished " + finished.getClass().getName());
        // `finished` ends as the last one popped, so only that screen's result is delivered.
        while (!stack.isEmpty() && top().get().isFinishing()) {
            finished = stack.pop().destroy().get();   // its result, if any, goes to the screen that comes back
            System.out.println("[activity] finished " + finished.getClass().getName());
        }
        // An uncreated screen gets its whole setup (create to resume) instead of a restart.
        if (!stack.isEmpty() && notCreated.remove(top())) top().setup();
        else if (!stack.isEmpty()) {
            top().restart();
            // The result arrives between restart and resume, so onActivityResult runs before
            // onResume.
            if (forResult.remove(finished)) {
                shadowOf(top().get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            top().resume();
        }
        // The finished screen stops and is destroyed only after the one below has resumed.
        done.stop().destroy();
    }

    /** Runs the main looper for a while, follows startActivity() calls and finish(). */
    private void settle(long millis) throws Exception {
        // the clock and real time both move on, so answers of the server (other threads) arrive too
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        while (true) {
            // Enqueued work runs first, so screens it starts are collected in this round.
            runWork();
            // Robolectric hands the started screens back newest first, each with its request code (-1: not for a result)
            List<Intent> intents = new ArrayList<>();
            List<Integer> requestCodes = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Inserting at 0 turns Robolectric's newest-first order into the oldest-first
                // order open() expects; one intent and one request code are taken per turn, so the
                // two lists stay paired.
                intents.add(0, next);
                requestCodes.add(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().requestCode);
            }
            // Services start before the new screens open.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) startService(s);
            // Each round either opens screens or finishes one; the loop ends when there is
            // neither.
            if (!intents.isEmpty()) open(intents, requestCodes);          // new screens first, as Android does
            else if (!stack.isEmpty() && top().get().isFinishing()) finishTop();
            else break;
            // After a change the new screens' own posted work runs before the next check; with
            // wait:0 only tasks already due run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        if (stack.isEmpty()) System.out.println("[activity] no activity left");
    }

    /** As Android: the service is created at its first start (again once it stopped itself), then gets the intent. */
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) { System.out.println("[service] not this app's, left alone: " + intent); return; }
        String name = intent.getComponent().getClassName();
        android.app.Service service = services.get(name);
        // A service that stopped itself is destroyed and built anew at its next start, as Android
        // creates it again.
        if (service != null && shadowOf(service).isStoppedBySelf()) service.onDestroy();
        if (service == null || shadowOf(service).isStoppedBySelf()) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().get();
            services.put(name, service);
            System.out.println("[service] " + name);
        }
        // Flags 0: a plain start, not a redelivery or retry.
        service.onStartCommand(intent, 0, ++startId);
    }

    /** The windows of the top screen, bottom to top: its own, then its dialogs and popups as they opened. */
    private List<View> windows() {
        Window screen = top().get().getWindow();
        List<View> windows = new ArrayList<>(Collections.singletonList(screen.getDecorView()));
        // Starts with the screen's tokens; each window found adds its own, so a popup over a
        // dialog is found only when it comes after that dialog in the global list.
        Set<IBinder> tokens = new HashSet<>(Arrays.asList(screen.getAttributes().token, screen.getDecorView().getWindowToken()));
        for (View w : WindowInspector.getGlobalWindowViews()) {   // a dialog's token is its screen's, a popup's its window's
            if (!windows.contains(w) && w.isShown() && tokens.contains(((WindowManager.LayoutParams) w.getLayoutParams()).token)) {
                windows.add(w);
                tokens.add(w.getWindowToken());
            }
        }
        return windows;
    }

    /** The topmost window of the top screen: its last dialog or popup, else its own. */
    private View window() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** In the topmost window: the view R.id.ARG, else the one that shows (or is described by) the text ARG. */
    private View view(String arg) {
        Activity a = top().get();
        // 0 when no id of that name exists, and then only the text is searched. A text that is
        // also an id name is taken as the id.
        int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
        View w = window(), v = id != 0 ? w.findViewById(id) : null;
        if (v == null) v = withText(w, arg);
        if (v == null) throw new IllegalArgumentException("neither R.id." + arg + " nor the text \"" + arg + "\" is on screen");
        return v;
    }

    /**
     * Depth first, parents before children; hidden views and everything under them are skipped,
     * and the first match wins.
     */
    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;   // an icon button (the overflow's "More options")
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A real touch at the view's centre, dispatched through its window like a finger, held for MILLIS. */
    private void tap(View v, long millis) {
        // immediate = true: the scroll is done at once, not animated, so the position read next is
        // final.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);   // a list or scroll view brings it into sight first
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Window coordinates, since the events go through the root view: a 100x40 view at (20,
        // 100) is touched at (70, 120).
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        // Both events share the down time; the up's event time is millis later, so hold: reads as
        // a second-long press.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        // The looper runs while the finger is down, so a long-press callback can fire before the
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        v.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Back goes to the topmost window: a dialog or popup over the screen, else the screen. */
    private void back() {
        View w = window();
        // The screen's own window gets onBackPressed directly; a dialog or popup gets a down then
        // an up key event.
        if (w == top().get().getWindow().getDecorView()) { top().get().onBackPressed(); return; }
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The system's permission dialog, answered "Allow": the screen gets what it asked for last. */
    private void allow() {
        Activity a = top().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Fails when the top screen never asked for a permission.
        if (asked == null) throw new IllegalStateException("no permission asked for");
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        // Android ignores a new permission request while this is still set.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);   // answered: the screen may ask again
        top().pause();   // the dialog covers the screen
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);   // all PERMISSION_GRANTED (0)
        top().resume();
    }

    /** The picker left alone hands back these files of this machine, put in the device's Pictures folder. */
    private void pick(String[] paths) throws Exception {
        // Fails when no picker intent was left alone.
        if (leftAlone == null) throw new IllegalStateException("no intent left alone to answer");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ClipData chosen = null;
        for (String path : paths) {
            File onDevice = new File(dir, new File(path).getName());
            // Files keep their names and replace what is there: two paths with the same name end
            // as one device file, and both items point at it.
            Files.copy(Paths.get(path), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(onDevice));
            if (chosen == null) chosen = new ClipData("picked", new String[]{"*/*"}, item);
            else chosen.addItem(item);
        }
        // as Android's picker: one file is the data, several are the clip
        Intent result = paths.length == 1 ? new Intent().setData(chosen.getItemAt(0).getUri()) : new Intent();
        if (paths.length > 1) result.setClipData(chosen);
        shadowOf(leftAloneBy).receiveResult(leftAlone, Activity.RESULT_OK, result);
        // Cleared, so a second pick: needs a new picker intent.
        leftAlone = null;
    }

    /**
     * Home: the screen pauses and stops, the device runs the app's jobs that fall due, and MILLIS later
     * the launcher icon brings the app back to the front.
     */
    private void away(long millis) throws Exception {
        // Only the top screen goes to the background and returns; screens below keep their state.
        top().pause().stop();
        // Jobs run as the app leaves, before the clock moves on by MILLIS.
        runDueJobs();
        runWork();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // No settle here: the step's 300 ms settle afterwards follows what the return starts.
        top().restart().resume();
    }

    /** As the device's job scheduler: each periodic job once an interval, one that waits for a charger only while charging. */
    private void runDueJobs() throws Exception {
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            Long last = jobRuns.get(job.getId());
            long now = SystemClock.elapsedRealtime();
            // Only periodic jobs run, a charger job only while charging, and a job at most once
            // per interval by this runner's record. Example: a job with a 15-minute interval that
            // ran on one away: is skipped by an away: 10 minutes later. A job never run here runs
            // at once.
            if (!job.isPeriodic() || (job.isRequireCharging() && !RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class).isCharging()) || (last != null && now - last < job.getIntervalMillis())) continue;
            jobRuns.put(job.getId(), now);
            // A new service instance for each run, started directly rather than bound.
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            if (!service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null))) continue;
            // Waits at most 500 x 10 ms, 5 s of real time, for jobFinished.
            for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) Thread.sleep(10);   // it works on its own thread
        }
    }

    /**
     * The camera app left alone takes a photo or a video (FILE, by default a JPEG it draws or a small MP4 of a
     * header alone: no encoder here) and writes it to the app's EXTRA_OUTPUT, else to the device's DCIM folder
     * and hands that back.
     */
    private void camera(String path) throws Exception {
        // Only an image or video capture (actions ending in "_CAPTURE") can be answered.
        if (leftAlone == null || !String.valueOf(leftAlone.getAction()).endsWith("_CAPTURE")) throw new IllegalStateException("no capture asked for");
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(leftAlone.getAction());
        ByteArrayOutputStream taken = new ByteArrayOutputStream();
        // A given FILE is written as it is, whatever kind was asked for.
        if (!path.isEmpty()) taken.write(Files.readAllBytes(Paths.get(path)));
        else if (video) taken.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        else {
            BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setPaint(new java.awt.GradientPaint(0, 0, java.awt.Color.ORANGE, 640, 480, java.awt.Color.BLUE));
            g.fillRect(0, 0, 640, 480);
            ImageIO.write(img, "jpg", taken);
        }
        Uri given = leftAlone.getParcelableExtra(MediaStore.EXTRA_OUTPUT), out = given;
        if (out == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            // The default file is named by the time, ending .mp4 or .jpg; a given FILE keeps its
            // name.
            out = Uri.fromFile(new File(dir, path.isEmpty() ? (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg") : new File(path).getName()));
        }
        try (OutputStream os = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) { taken.writeTo(os); }
        System.out.println("[camera] " + taken.size() + " bytes to " + out);
        // With EXTRA_OUTPUT the result carries no data, since the app already knows where it
        // wrote; otherwise the data is the written file.
        shadowOf(leftAloneBy).receiveResult(leftAlone, Activity.RESULT_OK, given != null ? null : new Intent().setData(out));
        leftAlone = null;
    }

    /** Another app shares these files of this machine (in the device's Download folder): SEND or SEND_MULTIPLE with their types. */
    private void send(String[] paths) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        ArrayList<Uri> uris = new ArrayList<>();
        Set<String> types = new HashSet<>();
        for (String path : paths) {
            File onDevice = new File(dir, new File(path).getName());
            Files.copy(Paths.get(path), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
            uris.add(Uri.fromFile(onDevice));
            // The extension is lowercased before lookup; an unknown one counts as
            // application/octet-stream.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(onDevice.getName()).toLowerCase());
            types.add(type != null ? type : "application/octet-stream");
        }
        String type = types.size() == 1 ? types.iterator().next() : "*/*";
        // One file is SEND with a single stream; several are SEND_MULTIPLE with the list.
        Intent share = paths.length == 1 ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving screen open the file URIs.
        open(Collections.singletonList(share.setType(type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)), Collections.singletonList(-1));
    }

    /** A Google account added on the device (Settings, Accounts): Google sign-in lists it. */
    private void account(String email) {
        // "com.google" is the account type Google sign-in lists.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    /**
     * A finger drawn through the dots of the pattern view ID in "ID=DOTS" (a 3x3 grid of cells of the view's
     * size, ids 0..8 row by row): down at the first dot's centre, a move through each, up at the last.
     */
    private void draw(String arg) {
        View v = view(arg.substring(0, arg.indexOf('=')));
        String[] dots = arg.substring(arg.indexOf('=') + 1).split(",");
        // Cells are square, a third of the shorter side, and the grid is centred. Example: a
        // 300x360 view has 100-pixel cells and a 30-pixel top margin, so dot 5 (row 1, column 2)
        // is at (250, 180) in the view.
        int cell = Math.min(v.getWidth(), v.getHeight()) / 3;
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        long t0 = SystemClock.uptimeMillis();
        // One pass more than there are dots: the last pass repeats the last dot as the up, so a
        // single dot is a down and an up at one place.
        for (int i = 0; i <= dots.length; i++) {
            int dot = Integer.parseInt(dots[Math.min(i, dots.length - 1)].trim());
            float x = xy[0] + (v.getWidth() - cell * 3) / 2 + cell * (dot % 3) + cell / 2f;
            float y = xy[1] + (v.getHeight() - cell * 3) / 2 + cell * (dot / 3) + cell / 2f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the first down time, so they form one gesture.
            MotionEvent e = MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            // 100 ms of looper clock between events.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The charger plugged in or out: the battery's state, its sticky broadcast and the power broadcast, as a device has them. */
    private void charger(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(BatteryManager.class)).setIsCharging(on);
        // Sticky, so a later registerReceiver with a null receiver still reads the plugged state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, on ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, on ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(on ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /** The notifications the device shows: title and text of each. */
    private void printNotifications() {
        for (StatusBarNotification s : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println("[notification] " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** A tap on the notification with that title or text: its content intent is sent, and an auto-cancel one goes. */
    private void tapNotification(String text) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification s : manager.getActiveNotifications()) {
            Notification n = s.getNotification();
            // Exact match on the title or the text; the first matching notification is tapped.
            if (!text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && !text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) continue;
            n.contentIntent.send();
            // Only an auto-cancel notification is removed; others stay posted.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(s.getTag(), s.getId());
            return;
        }
        throw new IllegalArgumentException("no notification \"" + text + "\"");
    }

    /** A device restart as the app's receivers see it: each one the manifest registers for BOOT_COMPLETED gets it, a new instance. */
    private void boot() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0)) {
            System.out.println("[boot] " + r.activityInfo.name);
            ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(RuntimeEnvironment.getApplication(), boot);
        }
    }

    /** As the device's job scheduler: a job with enqueued work (a JobIntentService's) is bound, started, and given its work. */
    private void runWork() throws Exception {
        // Each job that has work gets a new service instance in every runWork call.
        for (Map.Entry<Integer, Deque<JobWorkItem>> e : KeptWork.work.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            // The job must still be pending, or its service cannot be found.
            JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(e.getKey());
            android.app.Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
            System.out.println("[job] " + job.getService().getClassName() + ": " + e.getValue().size() + " work item(s)");
            boolean[] done = {false};
            IJobCallback callback = (IJobCallback) java.lang.reflect.Proxy.newProxyInstance(IJobCallback.class.getClassLoader(), new Class<?>[]{IJobCallback.class}, (p, m, a) -> {
                // Every other callback (work completed, job finished) is acknowledged: true where
                // a boolean is returned, else null.
                if (!m.getName().equals("dequeueWork")) return m.getReturnType() == boolean.class ? true : null;
                // Locked together with enqueue. done is set on the call that finds the queue
                // empty, so the call after the last item ends the wait.
                synchronized (KeptWork.work) { done[0] = e.getValue().isEmpty(); return e.getValue().poll(); }   // none left: the job ends
            });
            Binder binder = new Binder();
            // The callback is attached locally, so the service's asInterface gets the proxy itself
            // without a transaction.
            binder.attachInterface(callback, IJobCallback.class.getName());
            IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService()))).startJob(new JobParameters(binder, null, job.getId(),
                    job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null));
            // At most 500 rounds of 10 ms looper time plus 10 ms sleep: about 5 s of real time.
            for (int i = 0; i < 500 && !done[0]; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10); }   // it works on its own thread
        }
    }

    /** Another user, on a device of their own, shares a folder of their own with this one: the invite's link reaches this device, for link. */
    private void otherUser(String[] nicknameAndFolder) {
        // Replaces the last shared link, so a later link: with no URL opens this invite.
        sharedLink = com.velvitra.stubserver.StashServer.state().shareFolderOfOtherUser(nicknameAndFolder[0], nicknameAndFolder[1]);
        System.out.println("[otheruser] " + nicknameAndFolder[0] + " shares \"" + nicknameAndFolder[1] + "\": " + sharedLink);
    }

    private void printTexts() {
        Activity a = top().get();
        View w = window();
        System.out.println("[texts] " + a.getClass().getSimpleName() + (w == a.getWindow().getDecorView() ? ":" : ", the window over it:"));
        walk(w, a);
    }

    private void walk(View v, Activity a) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            // An empty field shows its hint instead.
            if (text.isEmpty() && tv.getHint() != null) text = "(hint) " + tv.getHint();
            if (!text.isEmpty()) {
                // View.NO_ID is -1, so views without an id print their class name.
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
        // Ids with no resource entry (made at run time) print as "#" and the number.
        try { return a.getResources().getResourceEntryName(id); } catch (Exception e) { return "#" + id; }
    }

    private void screenshot(String name) throws Exception {
        // the screen, then each window over it (dialogs, popups) where it stands, the topmost last
        View root = top().get().getWindow().getDecorView();
        // The image has the size of the screen's own window; windows over it are drawn where they
        // stand inside it.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View window : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dimming window darkens what is already drawn by its dimAmount before it draws
            // itself.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(lp.dimAmount, 0, 0, 0));
            int[] xy = new int[2];
            // The on-screen position puts a centred dialog where it shows.
            window.getLocationOnScreen(xy);
            canvas.save();
            canvas.translate(xy[0], xy[1]);
            window.draw(canvas);
            canvas.restore();
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // Stride w: the pixels are copied row by row in the ARGB order both image types use.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        File f = new File(outDir, name);
        // Creates the folders, including any that NAME itself names.
        f.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        System.out.println("[screenshot] " + f.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /** The device's job scheduler keeps the work enqueued for a job until the job runs (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and concurrent: enqueue can run on the app's threads while runWork iterates on
         * the main one. Each job's queue is guarded by locking this map.
         */
        static final Map<Integer, Deque<JobWorkItem>> work = new java.util.concurrent.ConcurrentHashMap<>();

        @Override @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) { work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item); }
            // The parent's enqueue still runs, so getPendingJob finds the job.
            return super.enqueue(job, item);
        }
    }
}
