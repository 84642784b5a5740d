/*
 * Checks that launching X3DGameActivity initialises the SDK from the local server's config, and
 * that an init the server refuses leaves the SDK uninitialised. The server records every request
 * and report, which the tests read to check the init signature and the last report sent.
 */
package com.pellatro.sdk;

import static com.pellatro.sdk.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.config.InfoConfig;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.utils.CountryCodeUtils;
import com.pellatro.sdk.utils.RequestUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import sdkserver.SdkServer;

/** Launching the game initialises the SDK against its server. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Before
    public void setUp() {
        SdkServer.start(18080);
        // isInit is static, so it is cleared to make the waits below depend on this test's own
        // init.
        QdSdkManager.isInit = false;
    }

    @Test
    public void launchInitialisesSdkWithServerConfig() throws Exception {
        // Earlier reports stay in the list, so only growth past this count shows the launch sent
        // one.
        int before = SdkServer.reports.size();
        Robolectric.buildActivity(X3DGameActivity.class).setup();
        waitFor(() -> QdSdkManager.isInit && SdkServer.reports.size() > before);

        assertTrue(QdSdkManager.isInit);
        assertEquals("com.obvifen.x3dgame", InfoConfig.packageName);
        // the server's config is applied: float window, pre-register gift, report config, ranked codes
        assertTrue(SdkConfig.isShowFloatWindow());
        assertEquals("pellatro.preregister.gift", SdkConfig.getPre_register_pid());
        assertTrue(SdkConfig.getReport_config().containsKey("nextday_login"));
        assertEquals("886", CountryCodeUtils.countryCodeBeans.get(0).getCode());
        // The newest report carries ac = "active".
        assertEquals("active", SdkServer.reports.get(SdkServer.reports.size() - 1).get("ac"));

        // the init request was signed with the game's key over its sorted parameters
        Map<String, String> init = null;
        // A copy is iterated while the server may still record requests. If several init requests
        // exist, the last one is kept.
        for (Map<String, String> r : new java.util.ArrayList<>(SdkServer.requests)) {
            if ("api/init/config".equals(r.get("action"))) init = r;
        }
        Map<String, String> params = new HashMap<>(init);
        params.remove("action");
        // The sign is recomputed with the game's login key over the recorded parameters minus
        // action, and must equal the sign that was sent.
        assertEquals(RequestUtils.buildSign(params, SdkConfig.getgLoginKey()), init.get("sign"));
    }

    @Test
    public void refusedInitLeavesSdkUninitialisedAndLoginSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        waitFor(() -> QdSdkManager.isInit);
        // an init the server refuses (no game id) does not mark the SDK initialised
        QdSdkManager.isInit = false;
        QdSdkManager.getInstance().init(false, activity, "", "key", "game", "", false, null);
        // Waits until the server has recorded the request with an empty game_id before checking
        // that isInit stayed false.
        waitFor(() -> new java.util.ArrayList<>(SdkServer.requests).stream().anyMatch(r -> "".equals(r.get("game_id"))));
        assertFalse(QdSdkManager.isInit);

        QdSdkManager.getInstance().login();
        // Advancing the looper clock by eleven seconds lets delayed main-thread work run, after
        // which login has shown the init-failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.pellatro_init_result), ShadowToast.getTextOfLatestToast());
    }
}
