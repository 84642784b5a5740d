/*
 * Calls platform functions on X3DGameActivity the way the game does, then checks three kinds of
 * outcome: callbacks recorded in UnityPlayer.messages, permission requests and activity-for-result
 * intents, and files written to disk. lastMessage idles the main looper before reading the
 * callback list, so posted callbacks are seen. Permissions are granted on the application shadow
 * before the call under test; a test that skips that step sees the request path instead. Test
 * images are real PNG or JPEG files written with ImageIO into the cache directory.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Photos and voice, called on X3DGameActivity as the game does. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private X3DGameActivity activity;

    @Before
    public void setUp() {
        // The list is static, so it is cleared to keep lastMessage from finding callbacks left by
        // an earlier test.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
    }

    private void grant(String... permissions) {
        // Grants on the application shadow, so permission checks made by the activity report these
        // permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Each entry is read as {?, method, payload}. The looper is idled first so posted callbacks
     * arrive; the list's monitor is held while iterating, and the answer is null when the method
     * never appears.
     */
    private static String lastMessage(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        String found = null;
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Later matches overwrite earlier ones, so the payload of the last call to that
                // method wins.
                if (m[1].equals(method)) found = m[2];
            }
        }
        return found;
    }

    /** The next activity started for a result with this action (permission requests are started too). */
    private ShadowActivity.IntentForResult startedForResult(String action) {
        ShadowActivity.IntentForResult next;
        // Each call consumes one recorded start, so non-matching entries such as permission
        // requests are skipped and lost; null means no start with that action.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    private static File image(int w, int h, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The format follows the extension: ".png" writes PNG, anything else JPEG. The image is an
        // all-black w × h picture.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    @Test
    public void updatePhotoSavesToGalleryAndCallsBack() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = image(8, 8, "shot.png");
        // The call answers "yes" synchronously; the actual result reaches the game later through
        // the named callback.
        assertEquals("yes", activity.CallPlatformFunc("UpdatePhoto", png.getPath(), "OnPhotoSaved"));
        assertEquals("true", lastMessage("OnPhotoSaved"));
    }

    @Test
    public void updatePhotoWithoutPermissionRequestsItAndAnswersFalse() throws Exception {
        // Without the storage grant the callback reports "false" and the activity requests
        // WRITE_EXTERNAL_STORAGE with request code 4.
        activity.CallPlatformFunc("UpdatePhoto", image(8, 8, "shot.png").getPath(), "OnPhotoSaved");
        assertEquals("false", lastMessage("OnPhotoSaved"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void photoLibraryPickReachesTheGameAsAFile() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File src = image(16, 8, "picked.jpg");
        activity.openPhotoLibrary();
        ShadowActivity.IntentForResult pick = startedForResult(Intent.ACTION_PICK);
        assertEquals(1001, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Delivers a pick result pointing at the source file; the path sent to the game must hold
        // exactly the same bytes.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        String path = lastMessage("ImagePickerHelper_OnPickFinish");
        assertNotNull(path);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cameraNeedsPermissionThenWritesThePhoto() throws Exception {
        // Without the camera grant, the first call requests the permission with code 1 and starts
        // no capture.
        activity.openCamera();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, startedForResult(MediaStore.ACTION_IMAGE_CAPTURE));

        grant(Manifest.permission.CAMERA);
        activity.openCamera();
        ShadowActivity.IntentForResult take = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(1002, take.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // The capture intent carries its output URI; writing bytes there plays the part of the
        // camera app saving a photo.
        Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[]{1, 2, 3});

        // The result data is null, as camera apps may return, so the path reported must come from
        // the output URI given in the intent.
        shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, null);
        assertEquals(out.getPath(), lastMessage("ImagePickerHelper_OnPickFinish"));
    }

    @Test
    public void takePhotoStartsImagePickerWhichOpensTheGallery() {
        activity.TakePhoto("album");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), started.getComponent().getClassName());

        // The picker activity is built from the recorded intent, and it starts its own pick
        // request with code 1001.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        // A cancelled pick must send an empty path to the game and finish the picker.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", lastMessage("ImagePickerHelper_OnPickFinish"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void resizeJpegImageFitsTheTargetBox() throws Exception {
        File src = image(400, 200, "big.jpg");
        File dst = new File(src.getParentFile(), "out/small.jpg");
        // A 400×200 source into a 100×100 box keeps its aspect ratio: the scale is min(100/400,
        // 100/200) = 0.25, giving 100×50. The out directory under the cache is not created by the
        // test.
        assertTrue(activity.resizeJpegImage(src.getPath(), dst.getPath(), 80, 100, 100));
        BufferedImage result = ImageIO.read(dst);
        assertEquals(100, result.getWidth());
        assertEquals(50, result.getHeight());

        File notImage = new File(src.getParentFile(), "x.jpg");
        Files.write(notImage.toPath(), new byte[]{1, 2, 3});
        // Three bytes that are no image make the resize answer false.
        assertFalse(activity.resizeJpegImage(notImage.getPath(), dst.getPath(), 80, 100, 100));
    }

    @Test
    public void voiceRecordsToThePathAndReportsTheFile() {
        grant(Manifest.permission.RECORD_AUDIO);
        String path = new File(activity.getCacheDir(), "voice/v1.amr").getPath();
        activity.VoiceSetPath(path);
        activity.SetVoiceUseOpencoreCodec(true);
        activity.VoiceStart();
        // The test expects a volume of "0" while recording here.
        assertEquals("0", lastMessage("IflytekSoundRecorderHelper_VolumeChanged"));
        activity.VoiceStop();
        // The finish payload is the recording path, then "@", then a number the test expects to be
        // 0.
        assertEquals(path + "@0", lastMessage("IflytekSoundRecorderHelper_OnRecordFinish"));
    }

    @Test
    public void voiceWithoutPermissionRequestsMicrophone() {
        activity.VoiceSetPath(new File(activity.getCacheDir(), "v2.amr").getPath());
        activity.VoiceStart();
        // Without the microphone grant, VoiceStart requests it with code 21, and the following
        // stop reports nothing.
        assertEquals(21, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.VoiceStop();
        assertEquals(null, lastMessage("IflytekSoundRecorderHelper_OnRecordFinish"));
    }

    @Test
    public void cancelledVoiceSendsNothing() {
        grant(Manifest.permission.RECORD_AUDIO);
        activity.VoiceSetPath(new File(activity.getCacheDir(), "v3.amr").getPath());
        activity.VoiceStart();
        // Cancelling between start and stop suppresses the finish callback entirely.
        activity.VoiceCancel();
        activity.VoiceStop();
        assertEquals(null, lastMessage("IflytekSoundRecorderHelper_OnRecordFinish"));
    }

    @Test
    public void startRecordStopRecordReportsTheRecording() {
        activity.startRecord(activity.getCacheDir().getPath());
        activity.stopRecord();
        String finish = lastMessage("SoundRecorderHelper_OnRecordFinish");
        assertNotNull(finish);
        // startRecord takes a directory and names the file record_android_ followed by digits and
        // ".amr"; the payload is that name plus "@0".
        assertTrue(finish, finish.matches("record_android_\\d+\\.amr@0"));
    }

    @Test
    public void playingAgainReleasesThePreviousPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each fake media source reports 2000 ms; the create listener collects every player's
        // shadow in creation order, so index 0 is the first playRecord call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity.playRecord("r.amr", activity.getCacheDir().getPath());
        activity.playRecord("r.amr", activity.getCacheDir().getPath());
        // The first player must reach END, which is the released state, once the second call
        // starts a new player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
