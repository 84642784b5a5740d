/*
 * Robolectric tests for ShareManager on a fully set-up X3DGameActivity. One test checks that a
 * screen capture is written to external storage and announced with a media-scanner broadcast.
 * Another checks that an unmounted storage state makes the capture return false and show a toast.
 * The rest check the chooser intents that the WeChat share methods start. Each result is read from
 * the intents the activity or application started or broadcast, as recorded by their Robolectric
 * shadows.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Screen capture to the gallery and WeChat sharing. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest
{
    private X3DGameActivity activity;

    @Before
    public void setUp()
    {
        // setup() drives the activity through create, start and resume; idling the main looper
        // then runs anything those steps posted, so each test starts from a settled activity.
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The capture is saved under Screenshots and the gallery is told.
    @Test
    public void captureScreenSavesToGallery()
    {
        // The storage state is set explicitly because captureScreen checks it, and MEDIA_MOUNTED
        // lets the write go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ShareManager.captureScreen(activity));
        File shot = new File(Environment.getExternalStorageDirectory(), "Screenshots/screenshot.jpg");
        // A non-zero length shows that image bytes were written, not just an empty file created.
        assertTrue(shot.length() > 0);
        // The scan broadcast is taken as the last one recorded, so broadcasts sent earlier during
        // launch do not affect the check.
        Intent scan = shadowOf(activity).getBroadcastIntents().get(shadowOf(activity).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(shot), scan.getData());
    }

    // Without storage nothing is saved.
    @Test
    public void captureScreenFailsWithoutStorage()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(false, ShareManager.captureScreen(activity));
        assertEquals("本地存储空间不可用", ShadowToast.getTextOfLatestToast());
    }

    // An image goes to WeChat's chat share through the FileProvider; a missing file goes nowhere.
    @Test
    public void shareImageToWechatFriends() throws Exception
    {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the shadow package manager makes WeChat
        // appear installed, so the share path runs rather than the not-installed toast.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        File img = new File(activity.getFilesDir(), "share.png");
        // The file must exist, since the second call below shows that a path with no file starts
        // nothing.
        img.createNewFile();

        ShareManager.shareImage2WechatFriends(activity, img.getPath());
        // The started activity is a chooser, with the real share intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file under getFilesDir() maps to a content URI made of the provider authority plus the
        // files/ root, so share.png ends in /files/share.png.
        assertEquals("content://com.com.qdazzleh5.fileprovider/files/share.png", uri.toString());
        assertNull(ShadowToast.getLatestToast());

        ShareManager.shareImage2WechatTimeline(activity, img.getPath() + ".missing");
        // getNextStartedActivity consumes each intent it returns, so null here means the timeline
        // share with the missing path started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Text goes to WeChat (a toast tells when WeChat is missing); empty text goes nowhere.
    @Test
    public void shareTextToWechatFriends()
    {
        // Empty text is tried first, so any started activity must come from the non-empty call.
        ShareManager.shareText2WechatFriends(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShareManager.shareText2WechatFriends(activity, "join me");
        // No WeChat package is installed in this test, so the toast appears, yet the chooser is
        // still started and carries the text.
        assertEquals("尚未安装微信，请安装微信后再试", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // A share from the application context starts the chooser in a new task.
    @Test
    public void shareTextFromTheApplicationContext()
    {
        ShareManager.shareText2WechatFriends(activity.getApplicationContext(), "join me");
        // An application context is not an activity, so the started intent is recorded on the
        // application's shadow rather than the activity's.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
