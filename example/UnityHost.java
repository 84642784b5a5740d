import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The start: plays Unity's and the device's part around X3DGameActivity under Robolectric.
 * Run: mvn test -Dtest=UnityHost -Dcalls=FILE. Each line of FILE is one of
 * NAME ARG... (a public method of the activity, called as Unity does: by name and argument count;
 * 'quoted text' is one argument), tap ID, type ID TEXT, shot FILE.png, next, permit yes|no,
 * pause, resume, stop, restart, destroy, idle MS. Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private ActivityController<X3DGameActivity> game;
    private ActivityController<? extends Activity> started;
    private int seenMessages;
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        SdkServer.start(18080);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(X3DGameActivity.class).setup();
        idle(300);
        String calls = System.getProperty("calls");
        List<String> lines = calls == null ? new ArrayList<>() : Files.readAllLines(Paths.get(calls));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(split(line));
            } catch (Throwable e) {
                if (e instanceof java.lang.reflect.InvocationTargetException) e = e.getCause();
                System.out.println("  ! " + e);
            }
            idle(0);
        }
    }

    private void step(List<String> w) throws Exception {
        String cmd = w.get(0);
        switch (cmd) {
            case "tap": {
                View v = find(w.get(1));
                System.out.println("  tap " + w.get(1) + ": " + v.performClick());
                return;
            }
            case "type":
                ((TextView) find(w.get(1))).setText(w.size() > 2 ? w.get(2) : "");
                return;
            case "shot": {
                View root = topWindow();
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(w.get(1))) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + w.get(1) + " (" + b.getWidth() + "x" + b.getHeight() + ") ");
                return;
            }
            case "next": {
                ShadowActivity.IntentForResult r = shadowOf(game.get()).getNextStartedActivityForResult();
                Intent intent = r != null ? r.intent : shadowOf(game.get()).getNextStartedActivity();
                if (intent == null || intent.getComponent() == null) {
                    System.out.println("  no activity of this app was started: " + intent);
                    return;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                started = Robolectric.buildActivity(type, intent).setup();
                System.out.println("  started " + type.getSimpleName());
                requestCode = r != null ? r.requestCode : -1;
                return;
            }
            case "permit": {
                ShadowActivity.PermissionsRequest req = shadowOf(game.get()).getLastRequestedPermission();
                if (req == null) {
                    System.out.println("  no permission was requested");
                    return;
                }
                boolean yes = w.get(1).equals("yes");
                int[] results = new int[req.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                Application app = RuntimeEnvironment.getApplication();
                if (yes) shadowOf(app).grantPermissions(req.requestedPermissions);
                else shadowOf(app).denyPermissions(req.requestedPermissions);
                game.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
                return;
            }
            case "pause": game.pause(); return;
            case "resume": game.resume(); return;
            case "stop": game.stop(); return;
            case "restart": game.restart(); return;
            case "destroy": game.destroy(); return;
            case "idle": idle(Long.parseLong(w.get(1))); return;
            default: call(cmd, w.subList(1, w.size()));
        }
    }

    private int requestCode = -1;

    /**
     * Calls a public method of the activity by name and argument count, as Unity's AndroidJavaObject.Call
     * does; a name CLASS.METHOD calls a static method, as AndroidJavaClass.CallStatic does. An argument
     * that is a Context or an Activity is the game's activity (write "activity" in its place).
     */
    private void call(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> type = dot < 0 ? X3DGameActivity.class : Class.forName(name.substring(0, dot));
        String method = name.substring(dot + 1);
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.size()) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
            Object result = m.invoke(dot < 0 ? game.get() : null, values);
            if (result instanceof byte[]) result = ((byte[]) result).length + " bytes: " + new String((byte[]) result, "UTF-8");
            if (result instanceof Object[]) result = java.util.Arrays.toString((Object[]) result);
            if (m.getReturnType() != void.class) System.out.println("  = " + result);
            return;
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private Object convert(Class<?> type, String s) {
        if (type.isAssignableFrom(X3DGameActivity.class)) return game.get();
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    /** Lets the main looper and the network run for ms milliseconds of real and device time, then reports. */
    private void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, Math.max(ms, 1))));
            if (ms > 0) Thread.sleep(50);
            report();
        } while (System.currentTimeMillis() < end);
    }

    private void report() {
        while (seenMessages < UnityPlayer.messages.size()) {
            String[] m = UnityPlayer.messages.get(seenMessages++);
            System.out.println("  game <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (started != null && started.get().isFinishing()) {
            Activity a = started.get();
            System.out.println("  " + a.getClass().getSimpleName() + " finished: " + shadowOf(a).getResultCode());
            if (requestCode >= 0) {
                shadowOf(game.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            started = null;
        }
    }

    /**
     * The top window: the last shown dialog or popup window that was added, else the activity's own
     * window (an activity's window lies below the windows it opens).
     */
    private View topWindow() {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = WindowManagerGlobal.getInstance().getRootView(names[i]);
            if (v != null && v.isShown() && ((WindowManager.LayoutParams) v.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return v;
        }
        return (started != null ? started.get() : game.get()).getWindow().getDecorView();
    }

    private View find(String idName) {
        View root = topWindow();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in the top window");
        return v;
    }

    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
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
