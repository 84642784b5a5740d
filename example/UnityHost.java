/*
 * Runs the game activity under Robolectric and drives it from a script. run prepares a simulated
 * device, builds the activity, then passes each script line through split and step, idling the
 * main looper after every line. step carries out device actions itself and hands any other first
 * word to call, which invokes an activity or static method by reflection. After every idle slice,
 * report prints what the game did: Unity messages, toasts, notifications and started activities.
 * It also fires due alarms, ends media playback, and keeps for-result starts in pending until a
 * permit, pick or signin line answers them. started and startedFor track the one app activity
 * launched by next, whose result goes back to its requester once it finishes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import sdkserver.SdkServer;

/**
 * The start: plays Unity's and the device's part around X3DGameActivity under Robolectric.
 * Run: mvn test -Dtest=UnityHost -Dcalls=FILE [-Dobb=ZIP]. Each line of FILE is one of
 * NAME ARG... (a method of the activity, called as Unity does: by name and argument count;
 * 'quoted text' is one argument; $data is Unity's persistentDataPath), CLASS.METHOD ARG... (a static
 * method), or the device's part: tap ID, type ID TEXT, back, shot FILE.png, next, permit yes|no,
 * pick [FILE], signin [ACCOUNT], install PACKAGE, battery LEVEL, pause, resume, stop, restart,
 * destroy, idle MS. Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** How long the device's media player plays any file or video, in device time. */
    private static final int MEDIA_MS = 2000;
    /**
     * The action and extras of the platform's permission-request intent. report recognizes
     * requests by this action, and permit reads the asked names and writes one result per name
     * under the same keys.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** An activity started for result that nothing has answered yet, and the activity that waits. */
    private static class Pending {
        /**
         * The activity whose shadow receives the result in answer. report records the activity in
         * front when the request was made: the game, or the activity launched by next.
         */
        final Activity owner;
        final Intent intent;

        Pending(Activity owner, Intent intent) {
            this.owner = owner;
            this.intent = intent;
        }
    }

    private Application app;
    private ActivityController<X3DGameActivity> game;
    /**
     * The app activity launched by the last next line, or null. While it is set, report reads new
     * starts from it instead of the game, and tears it down once it is finishing.
     */
    private ActivityController<? extends Activity> started;
    /**
     * The for-result request that next matched to started, or null for a plain start. Its owner
     * gets started's result code and intent when started finishes.
     */
    private Pending startedFor;
    /**
     * Unanswered for-result starts. take searches from the end, so the latest matching request is
     * answered first.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Starts aimed at a component of this package, waiting for a next line. next launches the one
     * added last.
     */
    private final List<Intent> ownStarts = new ArrayList<>();
    /**
     * Shadows of every media player created, added by the create listener set in run. play scans
     * them for finished playback.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Notifications and players already printed, so each is reported once even though report runs
     * after every idle slice.
     */
    private final Set<Object> reported = new HashSet<>();
    /**
     * The uptime at which each playing VideoView was first seen in the started state. An entry is
     * dropped when the view leaves that state or its play time is up.
     */
    private final Map<VideoView, Long> videos = new HashMap<>();
    /**
     * How many entries of UnityPlayer.messages have been printed. report prints only the entries
     * from this index on.
     */
    private int seenMessages;
    /**
     * The toast printed last, so the same latest toast is not printed again on later slices.
     */
    private Toast lastToast;

    /**
     * An error on one line is caught inside the loop and printed, and the script goes on with the
     * next line.
     */
    @Test
    public void run() throws Exception {
        SdkServer.start(18080);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // what a phone has: an input method, an Android id, a media player
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        // A random 64-bit value in hex, so the Android id differs from one run to the next.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Every media source gets a duration of MEDIA_MS and no preparation delay, so a started
        // player completes after that much looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // With -Dobb, the zip is placed where the platform looks for the main expansion file:
        // Android/obb/PACKAGE/main.VERSION.PACKAGE.obb. For example, version 12 of
        // com.example.game gives Android/obb/com.example.game/main.12.com.example.game.obb.
        String obb = System.getProperty("obb");
        if (obb != null) {
            String pkg = app.getPackageName();
            long version = app.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
            File to = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
            // Creates the obb folder so the copy has a parent directory to write into.
            to.getParentFile().mkdirs();
            // REPLACE_EXISTING lets a second run overwrite the file left by the first.
            Files.copy(Paths.get(obb), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Written before the activity is built, so the package list exists from the game's first
        // step.
        listPackages();
        // setup takes the activity through create, start, postCreate, resume and visible, so the
        // game is running before the first script line.
        game = Robolectric.buildActivity(X3DGameActivity.class).setup();
        // 300 ms of real and device time let the work the game posts at startup run before the
        // script begins.
        idle(300);
        // The path that every $data in the script becomes.
        String data = app.getExternalFilesDir(null).getPath();
        String calls = System.getProperty("calls");
        // Without -Dcalls the script is empty, and the game only starts and idles.
        List<String> lines = calls == null ? new ArrayList<>() : Files.readAllLines(Paths.get(calls));
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    // $data is replaced before splitting, so a path containing spaces must sit
                    // inside quotes.
                    step(split(line.replace("$data", data)));
                } catch (Throwable e) {
                    // Reflective calls wrap the method's own exception; unwrapping prints the real
                    // cause.
                    if (e instanceof java.lang.reflect.InvocationTargetException) e = e.getCause();
                    System.out.println("  ! " + e);
                }
                // A zero idle still runs one slice, so the effects of each line are reported
                // before the next line runs.
                idle(0);
            }
        } finally {
            // Deleted however the loop ends. DEVICE_PACKAGES must be set, because listPackages
            // writes to the same path.
            Files.deleteIfExists(Paths.get(System.getenv("DEVICE_PACKAGES")));
        }
    }

    /**
     * Carries out one split line: w.get(0) is the command and the rest are its arguments. Any word
     * not listed here goes to call as a method name.
     */
    private void step(List<String> w) throws Exception {
        String cmd = w.get(0);
        switch (cmd) {
            case "tap": {
                // Prints performClick's result, which is true when the view had a click listener
                // to run.
                View v = find(w.get(1));
                System.out.println("  tap " + w.get(1) + ": " + v.performClick());
                return;
            }
            // With no text after the id, the field is cleared.
            case "type":
                ((TextView) find(w.get(1))).setText(w.size() > 2 ? w.get(2) : "");
                return;
            case "back": {
                // Both the down and up events go to the top window's root, so an open dialog gets
                // the back press before the activity does.
                View root = topWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
            case "shot": {
                View root = topWindow();
                // A view that was never laid out has zero size. Taking at least 1 on each side
                // keeps createBitmap from rejecting it, giving a 1x1 image.
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(w.get(1))) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + w.get(1) + " (" + b.getWidth() + "x" + b.getHeight() + ") ");
                return;
            }
            case "next": {
                if (ownStarts.isEmpty()) {
                    System.out.println("  no activity of this app was started");
                    return;
                }
                // The newest own start is launched. filterEquals compares action, data, type,
                // class and categories but not extras, and pairs the start with the for-result
                // request it came from, or gives null for a plain start.
                Intent intent = ownStarts.remove(ownStarts.size() - 1);
                startedFor = take(i -> i.filterEquals(intent));
                // The target class must be on the test classpath. Otherwise forName throws, and
                // run prints the error for this line.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Built with the intent, so getIntent in the new activity returns it.
                started = Robolectric.buildActivity(type, intent).setup();
                System.out.println("  started " + type.getSimpleName());
                return;
            }
            case "permit": {
                // the system's permission screen: the user's answer for each permission it asked
                Pending p = take(i -> REQUEST_PERMISSIONS.equals(i.getAction()));
                if (p == null) {
                    System.out.println("  no permission was requested");
                    return;
                }
                // Any word other than yes counts as a denial.
                boolean yes = w.get(1).equals("yes");
                String[] names = p.intent.getStringArrayExtra(PERMISSION_NAMES);
                // One result per asked name, all carrying the same answer.
                int[] results = new int[names.length];
                java.util.Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // The app's permission state changes as well, so later permission checks agree
                // with the answer sent back.
                if (yes) shadowOf(app).grantPermissions(names);
                else shadowOf(app).denyPermissions(names);
                answer(p, Activity.RESULT_OK, new Intent(REQUEST_PERMISSIONS)
                        .putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
                return;
            }
            case "pick": {
                // the gallery or the camera: the picture the user picks or takes, or a cancel
                Pending p = take(i -> Intent.ACTION_PICK.equals(i.getAction()) || Intent.ACTION_GET_CONTENT.equals(i.getAction())
                        || MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
                if (p == null) {
                    System.out.println("  no picture was asked for");
                } else if (w.size() < 2) {
                    // With no file named, the user cancelled.
                    answer(p, Activity.RESULT_CANCELED, null);
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(p.intent.getAction())) {
                    // A capture writes the file to the URI the app passed in EXTRA_OUTPUT and
                    // returns no data, as a camera app does.
                    Uri output = p.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(w.get(1)), out);
                    }
                    answer(p, Activity.RESULT_OK, null);
                } else {
                    // A gallery pick returns a file URI of the given path as the result data.
                    answer(p, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(w.get(1)))));
                }
                return;
            }
            case "signin": {
                // a sign-in screen (Google, Facebook, Twitter): the account the user signs in with, or a cancel
                Pending p = take(i -> i.getAction() != null && i.getAction().endsWith(".SIGN_IN"));
                // Matches any action ending in .SIGN_IN. The account name goes back in the extra
                // "account", and no account means a cancel.
                if (p == null) System.out.println("  no sign-in was asked for");
                else if (w.size() < 2) answer(p, Activity.RESULT_CANCELED, null);
                else answer(p, Activity.RESULT_OK, new Intent().putExtra("account", w.get(1)));
                return;
            }
            case "install": {
                // A minimal package record with only the names set. listPackages then rewrites the
                // list file to include it.
                PackageInfo info = new PackageInfo();
                info.packageName = w.get(1);
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = w.get(1);
                shadowOf(app.getPackageManager()).installPackage(info);
                listPackages();
                return;
            }
            case "battery":
                // A sticky broadcast also reaches receivers registered later. The scale of 100
                // makes the level a percentage, so battery 42 yields 42.
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(w.get(1))).putExtra(BatteryManager.EXTRA_SCALE, 100));
                return;
            // These lifecycle commands drive only the game's controller, never the activity
            // launched by next.
            case "pause": game.pause(); return;
            case "resume": game.resume(); return;
            case "stop": game.stop(); return;
            case "restart": game.restart(); return;
            case "destroy": game.destroy(); return;
            case "idle": idle(Long.parseLong(w.get(1))); return;
            // Any other first word is a method name, and the remaining words are its arguments.
            default: call(cmd, w.subList(1, w.size()));
        }
    }

    /** Takes the latest unanswered request whose intent matches. */
    private Pending take(Predicate<Intent> which) {
        // Searching from the end answers the newest match: with two waiting permission requests,
        // the second one is answered first.
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (which.test(pending.get(i).intent)) return pending.remove(i);
        }
        return null;
    }

    private void answer(Pending p, int resultCode, Intent data) {
        // receiveResult finds the owner's for-result start with this intent and delivers the
        // result to onActivityResult with that start's request code.
        shadowOf(p.owner).receiveResult(p.intent, resultCode, data);
    }

    /** The device's package list, which the pm stand-in (stubs/bin/pm) prints. */
    private void listPackages() throws Exception {
        // One package name per line, written as UTF-8 and replacing the whole file each time.
        StringBuilder out = new StringBuilder();
        for (PackageInfo p : app.getPackageManager().getInstalledPackages(0)) out.append(p.packageName).append('\n');
        Files.write(Paths.get(System.getenv("DEVICE_PACKAGES")), out.toString().getBytes("UTF-8"));
    }

    /**
     * Calls a method of the activity (of any access) by name and argument count, as Unity's
     * AndroidJavaObject.Call does; a name CLASS.METHOD calls a static method, as AndroidJavaClass.CallStatic
     * does. An argument that is a Context or an Activity is the game's activity (write "activity" in its place).
     */
    private void call(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        // Without a dot, the name is an instance method of the game activity. With a dot,
        // everything before the last dot is a class name, so a nested class needs $ in its name.
        Class<?> type = dot < 0 ? X3DGameActivity.class : Class.forName(name.substring(0, dot));
        String method = name.substring(dot + 1);
        // Walks up through the superclasses, so private and inherited methods are found. The first
        // method with the right name and argument count wins, and overloads with the same count
        // are not told apart.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != args.size()) continue;
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                // Each argument's text is converted to its parameter's type by convert.
                for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
                // Lets private and protected methods be invoked.
                m.setAccessible(true);
                // A static method gets a null receiver. An exception thrown inside arrives as
                // InvocationTargetException, which run unwraps.
                Object result = m.invoke(dot < 0 ? game.get() : null, values);
                // A byte array prints as its length and its UTF-8 text; for example, the bytes of
                // abc print as "3 bytes: abc".
                if (result instanceof byte[]) result = ((byte[]) result).length + " bytes: " + new String((byte[]) result, "UTF-8");
                if (result instanceof Object[]) result = java.util.Arrays.toString((Object[]) result);
                // Void methods print nothing, and a null result prints as "= null".
                if (m.getReturnType() != void.class) System.out.println("  = " + result);
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private Object convert(Class<?> type, String s) {
        // Any parameter type the activity fits, such as Context, Activity or Object, receives the
        // game activity whatever text was written.
        if (type.isAssignableFrom(X3DGameActivity.class)) return game.get();
        // A number that fails to parse throws, and run prints that as the line's error.
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        // parseBoolean gives true only for "true" in any letter case, and false for any other
        // text.
        if (type == boolean.class) return Boolean.parseBoolean(s);
        // Any other type, String included, gets the text unchanged.
        return s;
    }

    /** Lets the main looper and the network run for ms milliseconds of real and device time, then reports. */
    private void idle(long ms) throws Exception {
        // Device time advances in slices of at most 50 ms. Each slice is followed by 50 ms of real
        // sleep when ms > 0, so network threads get time to answer. For example, idle 120 runs
        // about three slices, until the real clock passes 120 ms. idle 0 runs one 1 ms slice with
        // no sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, Math.max(ms, 1))));
            if (ms > 0) Thread.sleep(50);
            // Reporting after every slice prints events in roughly the order they happened.
            report();
        } while (System.currentTimeMillis() < end);
    }

    private void report() throws Exception {
        // Each message is a receiver, a method and a text. Only the messages added since the last
        // report are printed.
        while (seenMessages < UnityPlayer.messages.size()) {
            String[] m = UnityPlayer.messages.get(seenMessages++);
            System.out.println("  game <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        // Only the latest toast is checked, so when two toasts appear within one slice, only the
        // second is printed.
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        alarms();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notes).getAllNotifications()) {
            if (reported.add(n)) {
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        play();
        // Starts are read from the activity in front: the one launched by next if there is one,
        // otherwise the game.
        Activity owner = started != null ? started.get() : game.get();
        List<Intent> starts = new ArrayList<>();
        // Inserting each intent at index 0 reverses the order in which the shadow hands them out.
        for (Intent i; (i = shadowOf(owner).getNextStartedActivity()) != null; ) starts.add(0, i);
        // Inserting every for-result start at the old size reverses their order in the same way,
        // so pending keeps the same order as starts.
        int at = pending.size();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(owner).getNextStartedActivityForResult()) != null; ) {
            pending.add(at, new Pending(owner, r.intent));
        }
        for (Intent i : starts) {
            // Starts aimed at this package wait in ownStarts for a next line. A permission request
            // is shown by the names it asks for, and any other start is printed through describe.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) ownStarts.add(i);
            else if (!REQUEST_PERMISSIONS.equals(i.getAction())) System.out.println("  started " + describe(i));
            else System.out.println("  asks for " + String.join(", ", i.getStringArrayExtra(PERMISSION_NAMES)));
        }
        // A finishing started activity sends its result code and intent to the request that
        // launched it, then is driven down to destroyed. The code prints as -1 for RESULT_OK and 0
        // for RESULT_CANCELED.
        if (started != null && started.get().isFinishing()) {
            Activity a = started.get();
            System.out.println("  " + a.getClass().getSimpleName() + " finished: " + shadowOf(a).getResultCode());
            if (startedFor != null) answer(startedFor, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            started.pause().stop().destroy();
            started = null;
            startedFor = null;
        }
    }

    /** The device's alarms: each one that has fallen due goes off. */
    private void alarms() {
        // Checked on every report, so an alarm goes off within one idle slice of falling due.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // RTC alarms are due by the wall clock; the others are due by elapsed realtime, which
            // follows the looper clock that idle advances.
            boolean wall = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            if (a.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(a);
        }
    }

    /** The device's media player: any file plays for MEDIA_MS of device time, then ends. */
    private void play() {
        for (ShadowMediaPlayer p : players) {
            // reported.add returns false for a player that was already printed, so each completion
            // prints once.
            if (p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED && reported.add(p)) {
                System.out.println("  media: a player played its file to its end (" + MEDIA_MS + " ms)");
            }
        }
        // Uptime follows the looper clock, so a video's play time advances only while idle runs.
        long now = SystemClock.uptimeMillis();
        // Every root window is searched, dialogs and popups included.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            for (VideoView v : videoViews(WindowManagerGlobal.getInstance().getRootView(name), new ArrayList<>())) {
                ShadowVideoView s = shadowOf(v);
                // A video that leaves the started state loses its timestamp, so a restart counts
                // MEDIA_MS again. Otherwise, computeIfAbsent stamps the time it was first seen
                // playing. For example, a video first seen at 1000 ms completes on the first slice
                // at or after 3000 ms.
                if (s.getCurrentVideoState() != ShadowVideoView.START) {
                    videos.remove(v);
                } else if (now - videos.computeIfAbsent(v, k -> now) >= MEDIA_MS) {
                    videos.remove(v);
                    System.out.println("  media: video " + s.getVideoPath() + " played to its end (" + MEDIA_MS + " ms)");
                    // The view's completion listener is called directly, with null for the player
                    // argument.
                    s.getOnCompletionListener().onCompletion(null);
                }
            }
        }
    }

    /**
     * Depth-first walk that adds every VideoView under v to found, and returns found.
     */
    private static List<VideoView> videoViews(View v, List<VideoView> found) {
        if (v instanceof VideoView) found.add((VideoView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) videoViews(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** An intent that went to another app: its action, data, type, target, and what it shares. */
    private static String describe(Intent i) {
        // Starts with the action, which prints as "null" when the intent has none.
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getType() != null) s.append(' ').append(i.getType());
        if (i.getComponent() != null) s.append(' ').append(i.getComponent().flattenToShortString());
        else if (i.getPackage() != null) s.append(' ').append(i.getPackage());
        // The cast selects append(Object), so the shared URI prints through its toString.
        if (i.hasExtra(Intent.EXTRA_STREAM)) s.append(" stream=").append((Object) i.getParcelableExtra(Intent.EXTRA_STREAM));
        if (i.hasExtra(Intent.EXTRA_TEXT)) s.append(" text=").append(i.getStringExtra(Intent.EXTRA_TEXT));
        // A wrapped intent, as in a chooser, is described recursively inside brackets, for example
        // "android.intent.action.CHOOSER [android.intent.action.SEND text/plain text=hi]".
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) s.append(" [").append(describe(inner)).append(']');
        return s.toString();
    }

    /**
     * The top window: the last shown dialog or popup window that was added, else the activity's own
     * window (an activity's window lies below the windows it opens). An activity that the app started
     * lies above the game's windows.
     */
    private View topWindow() {
        // The window of the activity in front: the one launched by next, or else the game.
        View own = (started != null ? started.get() : game.get()).getWindow().getDecorView();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Looks at the newest roots first. With an activity started, the search stops at that
        // activity's window, because the roots listed before it belong to the game beneath it.
        for (int i = names.length - 1; i >= 0; i--) {
            View v = WindowManagerGlobal.getInstance().getRootView(names[i]);
            if (v == own && started != null) break;
            // Hidden roots and activity base windows are skipped, so the newest shown dialog or
            // popup wins.
            if (v != null && v.isShown() && ((WindowManager.LayoutParams) v.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return v;
        }
        return own;
    }

    private View find(String idName) {
        View root = topWindow();
        // The id name is looked up first in the app's package, then among platform ids such as an
        // alert dialog's button1.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in the top window");
        return v;
    }

    /**
     * Splits on whitespace outside single quotes. A quote toggles quoting and is dropped, so "'a
     * b'c" gives the single word "a bc".
     */
    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                // Starting a word at a quote makes '' an empty argument instead of nothing.
                if (cur == null) cur = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (cur != null) out.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }
}
