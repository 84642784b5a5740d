/*
 * Tests the game activity's shell: launch and lifecycle messages, the platform functions reached
 * through CallPlatformFunc, brightness, clipboard, language storage, restart and the exit paths.
 * Results are read from the static UnityPlayer.messages list, from the shadows of dialogs, alarms,
 * toasts and the process, or from the activity's own getters. Static state that outlives a test is
 * reset before each activity is built: the message list, PlatformInterfaceDelegation.exit_flag and
 * the helper's language; exit_flag is reset again afterwards. Several tests replace
 * PlatformHelper.sSdk with an empty IQdSDKAbstract so that exitDialog takes its own dialog or
 * script paths.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.obvifen.base_lib.Unity3DHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Launch, platform functions, language, exit. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest
{
    private ActivityController<X3DGameActivity> controller;
    private X3DGameActivity activity;

    @Before
    public void setUp()
    {
        UnityPlayer.messages.clear();
        PlatformInterfaceDelegation.exit_flag = false;
        // The language is set before the activity is built, so the activity starts with English
        // texts and getLocalLanguage gives "en".
        Unity3DHelper.setLanguage("en");
        // The controller is kept so the lifecycle test can drive pause, stop, restart and resume.
        controller = Robolectric.buildActivity(X3DGameActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown()
    {
        PlatformInterfaceDelegation.exit_flag = false;
    }

    private static List<String> methods()
    {
        List<String> out = new ArrayList<String>();
        synchronized (UnityPlayer.messages)
        {
            // Collects the method name, index 1 of each entry, in the order the messages were
            // sent.
            for (String[] m : UnityPlayer.messages) out.add(m[1]);
        }
        return out;
    }

    private static String[] last(String method)
    {
        String[] found = null;
        synchronized (UnityPlayer.messages)
        {
            // Keeps overwriting, so the most recent entry for the method wins; null when none was
            // sent.
            for (String[] m : UnityPlayer.messages) if (m[1].equals(method)) found = m;
        }
        return found;
    }

    private String call(String name, String data, String param)
    {
        return activity.CallPlatformFunc(name, data, param);
    }

    // Launch shows the splash, creates the SDK adapter, and lifecycle events reach the game.
    @Test
    public void launchShowsSplashAndLifecycleReachesGame()
    {
        assertTrue(PlatformHelper.sSdk instanceof PlatformSdk);
        DialogFragment splash = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BackgroundDialog");
        assertTrue(splash.getDialog().isShowing());
        // Index 0 is the target object, so lifecycle messages go to GameMain.
        assertEquals("GameMain", last("OnStart")[0]);
        assertTrue(methods().contains("OnResume"));

        controller.pause().stop().restart().resume();
        List<String> m = methods();
        // The slice starts at the first OnPause, so this holds only if launch itself sent none;
        // the rest must match in exactly this order.
        assertEquals(m.subList(m.indexOf("OnPause"), m.size()),
                java.util.Arrays.asList("OnPause", "OnStop", "OnRestart", "OnStart", "OnResume"));
    }

    // The functions the activity registers answer the script.
    @Test
    public void registeredPlatformFunctionsAnswer() throws Exception
    {
        assertEquals("portrait", call("GetOrientation", "", ""));
        assertEquals("1.0", call("GetVersion", "", ""));
        assertEquals("false", call("PushServiceIsWork", "", ""));
        assertEquals("0.0", call("GetNotchLength", "", ""));

        // The answer is "yes" whatever the data, as the bad-JSON test also shows.
        assertEquals("yes", call("SetDefaultLigt", "{\"defaultl\":255}", ""));
        call("SetLight", "", "");
        // SetLight applies the stored default, here 0.3 after the value 255; ResetLight then
        // writes -1, the window value that leaves brightness to the system.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        call("ResetLight", "", "");
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.example.ime/.SoftKeyboard");
        // Only the package part before "/" of the default input method id is returned.
        assertEquals("com.example.ime", call("GetInputMethod", "", ""));

        // CheckIllegalApp runs the device's pm (stubs/bin/pm) and reports each fragment it finds
        Path packages = Paths.get(System.getenv("DEVICE_PACKAGES"));
        // The file is written before the call and removed after it, so the package list exists
        // only while the call runs.
        Files.write(packages, "com.obvifen.x3dgame\ncom.cheat.engine\n".getBytes());
        // The data is '#'-separated fragments; "nothere" matches no listed package while "cheat"
        // matches com.cheat.engine, so only "cheat" is reported.
        call("CheckIllegalApp", "nothere#cheat", "");
        Files.delete(packages);
        assertEquals("cheat", last("CatchIllegalApp")[2]);

        assertNull(call("CloseSplashDialog", "", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted dismissal, after which the tag finds no fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("BackgroundDialog"));
        // A second close finds nothing to close.
        assertNull(call("CloseSplashDialog", "", ""));
        // An unregistered name answers null.
        assertNull(call("NoSuchFunction", "", ""));
    }

    // A script thread reading an empty clipboard gets null; the toast goes to the UI thread.
    @Test
    public void emptyClipboardFromScriptThreadAnswersNull() throws Exception
    {
        // got starts as "unset", so null afterwards proves the method ran and returned null; a
        // RuntimeException is stored instead of ending the thread unseen.
        final Object[] got = {"unset"};
        Thread script = new Thread(() -> {
            try { got[0] = activity.getTextFormClipBoard(); } catch (RuntimeException e) { got[0] = e; }
        });
        script.start();
        // join ensures the thread has finished and its write to got is visible before the check.
        script.join();
        assertNull(got[0]);
        // The toast is posted from the script thread to the main looper, so it exists only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The clipboard is empty", ShadowToast.getTextOfLatestToast());
    }

    // Bad JSON keeps the stored default brightness.
    @Test
    public void setDefaultLightKeepsOldValueOnBadJson()
    {
        assertEquals("yes", call("SetDefaultLigt", "not json", ""));
        call("SetLight", "", "");
        // Unparseable data leaves the earlier default in place, so SetLight applies 0.15.
        assertEquals(0.15f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    // SetLanguage switches the texts now and is kept for the next run; restartApp relaunches.
    @Test
    public void setLanguageSwitchesTextsAndRestartRelaunches()
    {
        assertEquals("en", activity.getLocalLanguage());
        assertEquals("true", call("SetLanguage", "tw", ""));
        assertEquals("tw", activity.getLocalLanguage());
        // The language persists in the unity3dhelper preferences under "language" for the next
        // launch.
        assertEquals("tw", activity.getSharedPreferences("unity3dhelper", Context.MODE_PRIVATE)
                .getString("language", null));
        // An SDK with no quit of its own makes exitDialog show the activity's own confirmation,
        // whose message is then checked in the tw language.
        PlatformHelper.sSdk = new IQdSDKAbstract() {};
        activity.exitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is looked up by resource name with the _tw suffix, so it follows the
        // resources rather than a copied string.
        assertEquals(activity.getString(activity.getResources().getIdentifier(
                "x3dgameactivity_ifsurequit_tw", "string", activity.getPackageName())),
                shadowOf(dialog).getMessage().toString());

        activity.restartApp();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // restartApp schedules an alarm whose PendingIntent relaunches X3DGameActivity, then
        // finishes the activity and kills the process; the shadows record both instead of acting
        // on them.
        assertEquals("com.obvifen.x3dgame.X3DGameActivity", shadowOf(shadowOf(am).getNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // An unknown language falls back to the system's.
    @Test
    public void unknownLanguageFallsBackToSystem()
    {
        activity.saveLanguage("fr");
        Unity3DHelper.setLanguage("fr");
        // fr is stored and set, yet the result is the system language, which is English in this
        // test environment.
        assertEquals("en", activity.getLocalLanguage());
    }

    // Back runs the channel SDK's quit (its logout reaches the game), then QuitGame.
    @Test
    public void backKeyRunsSdkQuitThenQuitGame()
    {
        // Cleared again so that methods() holds only what the back key causes.
        UnityPlayer.messages.clear();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly these two messages, in this order: the SDK quit's logout, then QuitGame.
        assertEquals(java.util.Arrays.asList("LogoutCallback", "QuitGame"), methods());
        assertEquals("quit", last("QuitGame")[2]);
        // The activity stays open, since ending the game is left to the script.
        assertFalse(activity.isFinishing());
    }

    // Without an SDK quit, the confirmation dialog asks; cancel keeps the game, sure quits.
    @Test
    public void exitDialogAsksWithoutSdkQuit()
    {
        PlatformHelper.sSdk = new IQdSDKAbstract() {};
        activity.exitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses the dialog without sending any QuitGame message.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(last("QuitGame"));

        activity.exitDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends QuitGame with the message "quit".
        assertEquals("quit", last("QuitGame")[2]);
    }

    // With the exit flag set the script decides.
    @Test
    public void exitFlagHandsExitToScript()
    {
        PlatformHelper.sSdk = new IQdSDKAbstract() {};
        PlatformInterfaceDelegation.exit_flag = true;
        activity.exitDialog();
        // With the flag set, exit_game is sent instead of a dialog, and QuitGame is not sent.
        assertNotNull(last("exit_game"));
        assertNull(last("QuitGame"));
    }
}
