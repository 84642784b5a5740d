/*
 * Drives the permission flow of X3DGameActivity: explanation dialogs, system requests and the
 * follow-ups after a denial. That flow keeps its state in the "PermissionDialog" preferences:
 * count_items, all_items, a flag per permission and a ".NeverEver" marker. Launching runs a batch
 * chain of storage, camera and microphone; each step shows its explanation only after the previous
 * request has been answered. confirm clicks through an explanation after checking its title, and
 * answer feeds a result back, granting on the application shadow first when it is a grant. Dialog
 * texts are compared by looking up string resource names through ResUtil, so the assertions follow
 * the resource text.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runtime permissions, the batch chain started at launch, denials and the counters. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private X3DGameActivity activity;

    /**
     * Assigns the field so every helper works on the most recently launched activity.
     */
    private X3DGameActivity launch() {
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        return activity;
    }

    private String text(String name) {
        return activity.getString(ResUtil.getString(activity, name));
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog posted by the last step is showing before the latest one is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the explanation dialog on top and returns the request it sent. */
    private ShadowActivity.PermissionsRequest confirm(String titleName) {
        AlertDialog explanation = dialog();
        // Checking the title makes sure the expected step of the chain is on top, not a leftover
        // dialog.
        assertEquals(text(titleName), shadowOf(explanation).getTitle().toString());
        click(explanation, AlertDialog.BUTTON_POSITIVE);
        // If the click sent no new request, this returns the previous request; the settings test
        // uses assertSame to detect exactly that.
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void answer(int code, String permission, int result) {
        // The grant goes in before the callback so that permission checks made inside the callback
        // already see it; a denial changes nothing here.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // Called directly with a single permission and result, as the system would deliver them.
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started activity with this action, if any (permission requests start activities too). */
    private Intent started(String action) {
        Intent next;
        // Drains recorded starts until the action matches, skipping the activities that permission
        // requests also record.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE).getString(key, "");
    }

    private static void setPref(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void launchRunsTheBatchChainStorageCameraMicrophone() {
        launch();
        // The test expects count_items to be "3" after launch; later tests see it at "2" after a
        // return from settings and, when set to "0", the switch-off button appears.
        assertEquals("3", pref("count_items"));
        ShadowActivity.PermissionsRequest request = confirm("permission.READ_EXTERNAL_STORAGE.title");
        assertEquals(PermissionCallback.BATCH_READ_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(READ, request.requestedPermissions[0]);

        answer(request.requestCode, READ, PackageManager.PERMISSION_GRANTED);
        request = confirm("permission.CAMERA.title");
        assertEquals(PermissionCallback.BATCH_CAMERA, request.requestCode);

        answer(request.requestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        request = confirm("permission.RECORD_AUDIO.title");
        assertEquals(PermissionCallback.BATCH_RECORD_AUDIO, request.requestCode);

        // Kept so that, after the last answer, the test can show that no new dialog appeared and
        // the chain has ended.
        AlertDialog last = dialog();
        answer(request.requestCode, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        assertSame(last, dialog());
        // With the chain finished, each permission's flag reads "NO".
        assertEquals("NO", pref("permission.READ_EXTERNAL_STORAGE"));
        assertEquals("NO", pref("permission.CAMERA"));
        assertEquals("NO", pref("permission.RECORD_AUDIO"));
    }

    @Test
    public void neverAskDenialLeadsToSettingsAndTheChainResumes() {
        // The controller is kept so the activity can be paused and resumed, as when the user comes
        // back from the settings page.
        ActivityController<X3DGameActivity> controller = Robolectric.buildActivity(X3DGameActivity.class).setup();
        activity = controller.get();
        // With no rationale set (the shadow's default is false), the denial is treated as "never
        // ask again" and the NeverEver marker is stored.
        answer(confirm("permission.READ_EXTERNAL_STORAGE.title").requestCode, READ, PackageManager.PERMISSION_DENIED);
        assertEquals("YES", pref("permission.READ_EXTERNAL_STORAGE.NeverEver"));

        AlertDialog alert = dialog();
        assertEquals(text("permission.SetingNotice.title"), shadowOf(alert).getTitle().toString());
        assertEquals(text("permission.denied.alert"), shadowOf(alert).getMessage().toString());
        assertEquals(text("x3dgame_choice_setting"), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // While the counter is not used up, the negative button stays hidden, so the only way out
        // is the settings page.
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        click(alert, AlertDialog.BUTTON_POSITIVE);
        Intent settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Going to settings sets this static flag; the resume below must clear it.
        assertTrue(ChoiceDialog.resumeFromChoiceDialog);

        // back from the settings page: the chain starts again; the never-asked permission now
        // goes straight to the settings notice instead of a system request
        controller.pause().resume();
        assertFalse(ChoiceDialog.resumeFromChoiceDialog);
        assertEquals("2", pref("count_items"));
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        // Confirming the explanation sends no new system request, since the same request object is
        // still the last one.
        assertSame(before, confirm("permission.READ_EXTERNAL_STORAGE.title"));
        AlertDialog notice = dialog();
        assertEquals(text("permission.SetingNotice.title"), shadowOf(notice).getTitle().toString());
        assertEquals(text("permission.READ_EXTERNAL_STORAGE.denied"), shadowOf(notice).getMessage().toString());
    }

    @Test
    public void plainDenialAsksAgainWithTheDenialText() {
        launch();
        // With a rationale allowed, a denial counts as a plain one: the request is asked again
        // with the denial text and the NeverEver marker stays unset.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        answer(confirm("permission.READ_EXTERNAL_STORAGE.title").requestCode, READ, PackageManager.PERMISSION_DENIED);
        AlertDialog again = dialog();
        assertEquals(text("permission.denied.desc"), shadowOf(again).getMessage().toString());
        assertEquals(PermissionCallback.BATCH_READ_EXTERNAL_STORAGE, confirm("permission.denied.title").requestCode);
        assertEquals("", pref("permission.READ_EXTERNAL_STORAGE.NeverEver"));
    }

    @Test
    public void cameraStorageAsksCameraAgainAfterAPlainDenialThenStorage() {
        launch();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Runs camera first, then storage. After a plain camera denial the retry uses the
        // CAMERA_STORAGE code, and once camera is granted the chain moves on to the write-storage
        // step.
        PermissionHelper.checkCameraStoragePermission(activity);
        answer(confirm("permission.CAMERA.title").requestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = confirm("permission.denied.title");
        assertEquals(PermissionCallback.CAMERA_STORAGE, again.requestCode);
        answer(again.requestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals(PermissionCallback.BATCH_WRITE_EXTERNAL_STORAGE, confirm("permission.WRITE_EXTERNAL_STORAGE.title").requestCode);
    }

    @Test
    public void statusWithUpCallExplainsAndRequestsANeverAskedPermission() {
        launch();
        // With up-call true, an ungranted camera permission reports DENIED and also puts up the
        // camera explanation, requesting with the CAMERA code.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionHelper.getPermissionStatus(activity, Manifest.permission.CAMERA, true));
        assertEquals(PermissionCallback.CAMERA, confirm("permission.CAMERA.title").requestCode);
    }

    @Test
    public void overseaCameraExplainsRequestsAndSendsDenialToSettings() {
        launch();
        // With the oversea mode on, openCamera explains and requests directly; a denial without
        // rationale goes straight to the settings notice with the camera denial text.
        activity.setOverSea(true);
        activity.openCamera();
        ShadowActivity.PermissionsRequest request = confirm("permission.CAMERA.title");
        assertEquals(PermissionCallback.CAMERA, request.requestCode);
        answer(request.requestCode, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        AlertDialog notice = dialog();
        assertEquals(text("permission.SetingNotice.title"), shadowOf(notice).getTitle().toString());
        assertEquals(text("permission.CAMERA.denied"), shadowOf(notice).getMessage().toString());
        assertEquals("YES", pref("permission.CAMERA.NeverEver"));
    }

    @Test
    public void usedUpCounterLetsTheUserSwitchTheBatchDialogOff() {
        // Set before launch so that the very first denial already finds the counter used up.
        setPref("count_items", "0");
        launch();
        answer(confirm("permission.READ_EXTERNAL_STORAGE.title").requestCode, READ, PackageManager.PERMISSION_DENIED);
        AlertDialog alert = dialog();
        assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The negative button stores all_items as "NO" and opens no settings page.
        click(alert, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("NO", pref("all_items"));
        assertNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // the next launch keeps quiet
        AlertDialog previous = dialog();
        launch();
        assertSame(previous, dialog());
        assertNotNull(previous);
    }
}
