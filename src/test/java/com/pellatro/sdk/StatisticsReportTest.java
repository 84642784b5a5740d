/*
 * Robolectric tests that drive the game activity's SendStatistic and OpenPay entry points, and the
 * SDK's registration callback, then check what arrives at the local SdkServer and in the event
 * lists of the Firebase, Facebook app events and AppsFlyer stubs. setUp starts the server, empties
 * those static lists and the remote config console values, and notes the install referrer
 * connection count. It then builds the activity and waits for SDK init. Tests read the static
 * lists and counters relative to that state, because nothing else resets them between tests. The
 * count helper tallies recorded events by name, and lastRoleReport reads the newest role report
 * the server received.
 */
package com.pellatro.sdk;

import static com.pellatro.sdk.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.android.installreferrer.api.InstallReferrerClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.feature.base.firebase.FirebaseHelper;
import com.pellatro.sdk.feature.base.installreferrer.PlayInstallReferrer;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Role reports, other statistics, and analytics events and config. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {
    private X3DGameActivity activity;
    private int connectionsBefore;

    @Before
    public void setUp() throws Exception {
        SdkServer.start(18080);
        // Resetting the flag makes the wait at the end of setUp block until this activity's own
        // init finishes, not a previous test's.
        QdSdkManager.isInit = false;
        FirebaseRemoteConfig.consoleValues.clear();
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        // The stub's counter is static and never reset, so later checks compare against this
        // snapshot rather than a fixed number.
        connectionsBefore = InstallReferrerClient.connections;
        // setup() takes the activity through create, start and resume, which is where the install
        // referrer is read once.
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        waitFor(() -> QdSdkManager.isInit);
    }

    private static int count(List<Object[]> events, String name) {
        int n = 0;
        // Each recorded event is stored as {name, values}, so e[0] is the name; calling equals on
        // name keeps a null e[0] from throwing.
        for (Object[] e : events) if (name.equals(e[0])) n++;
        return n;
    }

    private static Map<String, String> lastRoleReport() {
        // Throws IndexOutOfBoundsException on an empty list, so callers first wait until a new
        // report has arrived.
        return SdkServer.roleReports.get(SdkServer.roleReports.size() - 1);
    }

    @Test
    public void roleReportsReachServer() throws Exception {
        String role = "{\"role_id\":\"r7\",\"role_name\":\"Wukong\",\"server_id\":\"3\",\"server_name\":\"S3\",\"role_level\":\"%s\"}";
        // The server's list keeps reports from earlier tests, so growth is measured from this
        // size.
        int before = SdkServer.roleReports.size();
        activity.SendStatistic("Enter_Server", String.format(role, "12"));
        // Reports reach the server asynchronously; asserting before the list grows would read a
        // stale entry.
        waitFor(() -> SdkServer.roleReports.size() > before);
        assertEquals("enter_server", lastRoleReport().get("ac"));
        assertEquals("12", lastRoleReport().get("level"));
        assertTrue(OnlineUserInfo.getIsEnterService());

        // level 1 is a new role, any other level a level-up
        activity.SendStatistic("Level_Change_Action", String.format(role, "1"));
        // before + 1 waits for the second report of this test; a third report is awaited the same
        // way below.
        waitFor(() -> SdkServer.roleReports.size() > before + 1);
        assertEquals("create_role", lastRoleReport().get("ac"));
        activity.SendStatistic("Level_Change_Action", String.format(role, "13"));
        waitFor(() -> SdkServer.roleReports.size() > before + 2);
        assertEquals("level_up", lastRoleReport().get("ac"));
        assertEquals("Wukong", lastRoleReport().get("role_name"));
        assertEquals("13", OnlineUserInfo.getRoleLevel());
    }

    @Test
    public void languageShareScoringAndConfiguredEvents() {
        activity.SendStatistic("Set_Language", "zh-rTW");
        // The Android resource qualifier form zh-rTW is stored as the language tag zh-TW, both in
        // the config and in shared preferences.
        assertEquals("zh-TW", SdkConfig.getLanguage());
        assertEquals("zh-TW", SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE));

        // a share of a picture that is not there stops at the toast
        activity.SendStatistic("Facebook_Share", "/no/such/picture.png");
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());

        // App_Scoring ignores its empty payload and opens the store review page by URL.
        activity.SendStatistic("App_Scoring", "");
        // Pops the intent the activity started, so a later call would not see this one again.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(SdkConfig.getAndReviewUrl(), review.getDataString());

        // nextday_login goes to each channel of the server's report_config, and only once
        activity.SendStatistic("Event_name", "nextday_login");
        // The second identical call checks that a repeat of this event is not logged again to any
        // of the three channels.
        activity.SendStatistic("Event_name", "nextday_login");
        assertEquals(1, count(AppEventsLogger.events, "nextday_login"));
        assertEquals(1, count(FirebaseAnalytics.events, "nextday_login"));
        assertEquals(1, count(AppsFlyerLib.events, "nextday_login"));
        // an event the server did not configure goes nowhere
        activity.SendStatistic("Event_name", "not_configured");
        // Only the Firebase list is checked for the unconfigured event.
        assertEquals(0, count(FirebaseAnalytics.events, "not_configured"));
    }

    @Test
    public void registrationAndPayEventsReferrerAndPrediction() throws Exception {
        // Invokes the registration callback directly, with no login flow, and expects one event in
        // each of the three channels.
        CallbackManager.getInstance().pellatroRegisterSuccess();
        assertEquals(1, count(FirebaseAnalytics.events, FirebaseAnalytics.Event.SIGN_UP));
        assertEquals(1, count(AppsFlyerLib.events, "af_complete_registration"));
        assertEquals(1, count(AppEventsLogger.events, "completed_registration"));

        // the pre-pay event goes out even for the visitor whose pay is refused
        OnlineUserInfo.accountType = AccountBean.AccountType.VISITOR.getType();
        // Only the checkout analytics are asserted; the refused pay itself is not checked here.
        activity.OpenPay(1, 1, 1, 3, 1, 499, "S3", "u", "r7", "", 4.99f, "p", "cp-1", "gem", "4.99", "o");
        assertEquals(1, count(FirebaseAnalytics.events, FirebaseAnalytics.Event.BEGIN_CHECKOUT));
        assertEquals(1, count(AppsFlyerLib.events, "af_initiated_checkout"));

        // install referrer read once: the flag is down and a later setup does not connect again
        assertEquals(connectionsBefore + 1, InstallReferrerClient.connections);
        assertFalse(activity.getSharedPreferences("installReferrer", Context.MODE_PRIVATE).getBoolean("isFirstInstall", true));
        // A second setup after the first-install flag is stored false must not start another
        // connection.
        PlayInstallReferrer.getInstance().setup(activity);
        assertEquals(connectionsBefore + 1, InstallReferrerClient.connections);

        // will_pay is false in the XML defaults: no prediction event until the console says true
        assertEquals(0, count(FirebaseAnalytics.events, FirebaseHelper.PREDICTION_EVENT));
        FirebaseRemoteConfig.consoleValues.put(FirebaseHelper.REMOTE_CONFIG_PREDICT_KEY, "true");
        FirebaseHelper.getInstance().getRemoteConfig();
        // Runs what is queued on the main looper, so a config result delivered there is handled
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(FirebaseAnalytics.events, FirebaseHelper.PREDICTION_EVENT));
    }
}
