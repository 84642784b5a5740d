/*
 * Exercises X3DGameActivity through the methods the game calls, then inspects what the shadowed
 * Android side holds: alarms, notifications, clipboard text, started activities, dialogs and the
 * views inside them. Each test gets a fresh activity from setUp. Many calls post their work to the
 * main looper, so a test runs idle() between a call and reading its outcome. The find helper then
 * digs the created WebView, VideoView, EditText or Button out of a window's view tree.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.VideoView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Notifications, clipboard, UI and custom keyboard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUiTest {
    /**
     * Rebuilt by setUp before every test, so no dialog or keyboard state carries from one test to
     * the next.
     */
    private X3DGameActivity activity;

    @Before
    public void setUp() {
        // UnityPlayer.messages is static and outlives a single test, so it is emptied before the
        // new activity can add to it.
        UnityPlayer.messages.clear();
        // setup() takes the activity through its creation lifecycle to a resumed, visible state,
        // so anything started in onCreate or onResume has already run.
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
    }

    private static void idle() {
        // Robolectric keeps the main looper paused; this runs every task queued so far, which is
        // what lets posted UI work such as dialogs, text updates and dismissals take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the root itself if it matches, otherwise the first match in
     * child order, or null if the tree has none; for example decor view, then content frame, then
     * the VideoView.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void scheduledNotificationShowsAfterTheDelay() throws Exception {
        // The shadow records alarms instead of firing them, so the test can read the trigger time
        // and fire the PendingIntent itself.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Read before scheduling so the expected trigger time is measured from the same moment the
        // code under test uses.
        long now = System.currentTimeMillis();
        activity.scheduleNotification(7, 2, "Energy full", "Come back and play", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The test expects the delay argument 2 to become 2 × 60 000 = 120 000 ms ahead; the 1000
        // ms tolerance absorbs the time between reading now and scheduling.
        assertEquals(now + 120_000, alarm.triggerAtTime, 1000);

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // Sending the alarm's PendingIntent plays the part of the alarm going off; idle lets the
        // resulting broadcast build and post the notification.
        alarm.operation.send();
        idle();
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void unscheduleCancelsThePendingNotification() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        activity.scheduleNotification(1, 1, "a", "b", 0);
        // Unscheduling by the same id 1 must remove the alarm, so no alarm remains queued
        // afterwards.
        activity.unscheduleNotification(1);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void clipboardCopyAndRead() {
        activity.copyToClipBoard("invite-42");
        idle();
        assertEquals("invite-42", activity.getTextFormClipBoard());
    }

    @Test
    public void emptyClipboardToastsAndAnswersNull() {
        // A freshly built activity has nothing on the clipboard: the getter must answer null and
        // show this toast text.
        assertNull(activity.getTextFormClipBoard());
        assertEquals("The clipboard is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBowserShowsThePageInWebViewHelper() {
        // The method name is used as it stands. The call only records an intent; Robolectric does
        // not launch it, so the test builds WebViewHelper from that intent to check the loaded
        // URL.
        activity.OpenBowser("http://localhost:18080/notice");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), started.getComponent().getClassName());
        WebViewHelper page = Robolectric.buildActivity(WebViewHelper.class, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals("http://localhost:18080/notice", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void openVideoPlaysUntilTheEnd() {
        // While the VideoSystemPlayer dialog plays, getVideoState reports 1; after completion it
        // must report 0 and the dialog must be gone.
        activity.openvideo("/sdcard/intro.mp4");
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof VideoSystemPlayer);
        assertEquals(1, activity.getVideoState());
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());

        // Nothing actually plays under Robolectric, so the registered completion listener is
        // invoked directly, with a null player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertFalse(player.isShowing());
        assertEquals(0, activity.getVideoState());
    }

    @Test
    public void updateAlertOpensTheLinkAndCanBePutOff() {
        activity.popUpdateAlertView("Update", "Version 2 is out", "Update now", "Later", "http://localhost:18080/app.apk");
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2 is out", shadowOf(alert).getMessage().toString());
        // The positive button must start an ACTION_VIEW intent carrying the link given as the last
        // argument.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/app.apk", view.getDataString());
        // The negative button is the path that puts the update off; the alert must no longer be
        // showing after it.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void progressShowsUntilClosed() {
        activity.showProgress("Loading");
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        // closeProgress must dismiss the same ProgressDialog instance that showProgress put up.
        activity.closeProgress();
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void splashVideoPlaysTheRawVideoAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns on the OpenSplashVideo meta-data flag before a second activity is built, because
        // the test expects the flag to be read while that activity is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("OpenSplashVideo", true);
        // Clears Robolectric's record of shown dialogs so only dialogs from the new activity are
        // searched.
        ShadowDialog.reset();
        Robolectric.buildActivity(X3DGameActivity.class).setup();
        VideoView video = null;
        Dialog splash = null;
        // Every shown dialog is checked; if several hold a VideoView, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            VideoView v = d.getWindow() == null ? null : find(d.getWindow().getDecorView(), VideoView.class);
            if (v != null) { video = v; splash = d; }
        }
        assertNotNull(video);
        int raw = app.getResources().getIdentifier("videosplash", "raw", app.getPackageName());
        assertTrue(raw != 0);
        assertEquals("android.resource://" + app.getPackageName() + "/" + raw, shadowOf(video).getVideoPath());
        assertTrue(splash.isShowing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void softInputKeyboardEditsAndCloses() throws Exception {
        // Unity calls the protected showSoftInput by name.
        Method show = X3DGameActivity.class.getDeclaredMethod("showSoftInput", String.class, int.class, boolean.class,
                boolean.class, boolean.class, boolean.class, String.class, int.class);
        // The method is protected, so reflection needs access turned on before invoke.
        show.setAccessible(true);
        // Opens the keyboard with initial text "Hero" and hint "Your name"; the remaining flags
        // and numbers are left at false and 0.
        show.invoke(activity, "Hero", 0, false, false, false, false, "Your name", 0);
        idle();
        assertTrue(activity.qdkeyboardIsActive());
        assertEquals("Hero", activity.qdkeyboardGetText());

        View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText edit = find(keyboard, EditText.class);
        assertEquals("Your name", edit.getHint().toString());
        // No idle is needed before the read: typing into the EditText must show up in
        // qdkeyboardGetText at once.
        edit.setText("Heroine");
        assertEquals("Heroine", activity.qdkeyboardGetText());
        // Setting text from the game side goes through the looper, hence the idle before checking
        // the field.
        activity.qdkeyboardSetText("Knight");
        idle();
        assertEquals("Knight", edit.getText().toString());

        // The first Button found in the keyboard dialog closes it: the keyboard becomes inactive,
        // its height drops to 0 and the last text is kept.
        find(keyboard, Button.class).performClick();
        idle();
        assertFalse(activity.qdkeyboardIsActive());
        assertEquals(0, activity.qdKeyboardGetHeight());
        assertEquals("Knight", activity.qdkeyboardGetText());

        // After closing, the keyboard can still be switched on and off again through
        // qdkeyboardSetActive.
        activity.qdkeyboardSetActive(true);
        idle();
        assertTrue(activity.qdkeyboardIsActive());
        activity.qdkeyboardSetActive(false);
        idle();
        assertFalse(activity.qdkeyboardIsActive());
    }
}
