/*
 * Drives the floating window through a Robolectric game activity against the local SdkServer on
 * port 18080. Each test logs a member in by calling the register handler directly and waits for
 * the float button. It then opens the web page and calls the page's JavaScript bridge to check
 * logout, detail pages, downloads and host checks. Static state shared with the SDK
 * (FloatWebView.instance, MyWindowManager, UnityPlayer.messages) is cleared around every test so
 * that one test's window or messages cannot reach the next.
 */
package com.pellatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.sdk.config.TempInfo;
import com.pellatro.sdk.feature.base.handler.MemberLoginViewHandler;
import com.pellatro.sdk.feature.base.floatwindow.FloatWebView;
import com.pellatro.sdk.feature.base.floatwindow.FloatWindowActivityDetail;
import com.pellatro.sdk.feature.base.floatwindow.MyWindowManager;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.utils.ResUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * Base address of the float page on the local server. The first loaded URL must be this
     * followed by a query, and bridge calls pass addresses under it so they count as pages of the
     * same host.
     */
    private static final String FLOAT_URL = "http://localhost:18080/float/";
    private ActivityController<X3DGameActivity> controller;
    private X3DGameActivity activity;
    private String userName;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the activity is built, because launching the game activity
        // starts the SDK's init request against it.
        SdkServer.start(18080);
        // Cleared so that gameGot only sees callbacks sent during this test.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(X3DGameActivity.class).setup();
        activity = controller.get();
        // Init finishes off the main thread. waitFor gives up silently after about five seconds,
        // so the assert below is what reports a timeout.
        LoginTest.waitFor(() -> QdSdkManager.isInit);
        assertTrue(QdSdkManager.isInit);
    }

    @After
    public void tearDown() {
        // These statics outlive the destroyed activity. Clearing them keeps a later test from
        // finding this test's window still open.
        FloatWebView.instance = null;
        MyWindowManager.reset();
        controller.pause().stop().destroy();
    }

    /** A member registers (as the register view sends it) and is logged in by the server's answer. */
    private void login() throws Exception {
        // The nanoTime suffix makes the name new to the server, so registering cannot collide with
        // an account left by an earlier run.
        userName = "float" + System.nanoTime();
        TempInfo.memberLoginPassword = "secret1";
        Map<String, String> data = new HashMap<>();
        data.put("login_type", "1");
        data.put("plat_user_name", userName);
        data.put("password", "secret1");
        // The singleton handler is given this test's activity as its context, because the register
        // view is not used here.
        MemberLoginViewHandler.getInstance().mContext = activity;
        MemberLoginViewHandler.getInstance().register(data);
        // Login success is observed only through the float button appearing.
        LoginTest.waitFor(() -> floatButton() != null);
    }

    private View floatButton() {
        // The button is looked up by resource name. The result is null while the button is not on
        // screen, which the tests use to tell shown from hidden.
        return activity.findViewById(ResUtil.getId(activity, "pellatro_float_button"));
    }

    private WebView pageView() {
        return FloatWebView.instance.findViewById(ResUtil.getId(activity, "obvifen_float_webview_page"));
    }

    /** The bridge of the open page, once its client has seen a page of the given address start. */
    private FloatWebView.JSInterface bridge(String pageUrl) {
        WebView webView = pageView();
        // Reporting a page start to the WebViewClient sets the page the bridge judges. A different
        // host here makes the bridge ignore calls, as bridgeIgnoresPagesOfOtherHosts checks.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
        return (FloatWebView.JSInterface) shadowOf(webView).getJavascriptInterface("windowBridge");
    }

    /** The activity started last, the earlier ones dropped. */
    private Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // keeps only the last one. A call on an empty queue returns null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    private boolean gameGot(String method) {
        return !LoginTest.messages(method).isEmpty();
    }

    @Test
    public void floatButtonAfterLoginOpensPageAndChangeUserLogsOut() throws Exception {
        assertNull(floatButton());
        login();
        assertNotNull(floatButton());

        floatButton().performClick();
        assertTrue(FloatWebView.instance.isShowing());
        String url = shadowOf(pageView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(FLOAT_URL + "?"));
        assertTrue(url, url.contains("floatwin_module=1") && url.contains("plat_user_name=" + userName) && url.contains("sign="));
        // Opening the page takes the float button off screen.
        assertNull(floatButton());

        bridge(FLOAT_URL + "user").changeUser();
        // Idling runs whatever the bridge call queued on the main thread before the window and
        // LogoutCallback are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FloatWebView.instance);
        assertTrue(gameGot("LogoutCallback"));
        assertNull(floatButton());
    }

    @Test
    public void customBrowserOpensDetailPage() throws Exception {
        login();
        // Opens the float page directly, without the button, so that pageView has a WebView to
        // attach the bridge to.
        MyWindowManager.floatWindow.openWebEdit("1");
        bridge(FLOAT_URL).openCustomBrowser("http://localhost:18080/float/news");
        Intent started = lastStarted();
        assertEquals(FloatWindowActivityDetail.class.getName(), started.getComponent().getClassName());

        // The started intent is replayed into a new detail activity, whose first content child is
        // the WebView that should load the address passed to the bridge.
        FloatWindowActivityDetail detail = Robolectric.buildActivity(FloatWindowActivityDetail.class, started).setup().get();
        ViewGroup content = detail.findViewById(android.R.id.content);
        assertEquals("http://localhost:18080/float/news", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void bridgeIgnoresPagesOfOtherHosts() throws Exception {
        login();
        MyWindowManager.floatWindow.openWebEdit("1");
        FloatWebView.JSInterface bridge = bridge("http://other.example:18080/float/");
        // Drains starts from login and page opening, so the null check below only sees starts
        // caused by the two bridge calls.
        lastStarted();
        bridge.openCustomBrowser("http://other.example/phish");
        bridge.changeUser();
        assertNull(lastStarted());
        assertNotNull(FloatWebView.instance);
        assertFalse(gameGot("LogoutCallback"));
    }

    @Test
    public void finishedApkDownloadStartsInstall() throws Exception {
        login();
        MyWindowManager.floatWindow.openWebEdit("1");
        bridge(FLOAT_URL).downloadfile("http://localhost:18080/float/game.apk", "apk");

        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Takes the id of the most recently enqueued request, which is the download the bridge
        // just asked for.
        long id = shadowDm.getRequestCount() - 1;
        shadowOf(shadowDm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and then broadcasting DOWNLOAD_COMPLETE with its id plays
        // out the system's completion. The test expects the SDK to answer by starting an install
        // intent for the APK MIME type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = lastStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void bindPhoneFromGameOpensPage() throws Exception {
        login();
        // SendStatistic with Open_Web_Bind_Phone is the game-side entry point. It is expected to
        // open the float page with floatwin_module=3.
        activity.SendStatistic("Open_Web_Bind_Phone", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(pageView()).getLastLoadedUrl().contains("floatwin_module=3"));
    }
}
