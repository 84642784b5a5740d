/*
 * Tests invitation codes, phone bind status, the face switch and the face web page against the
 * local SdkServer on port 18080, through the activity's CallPlatformFunc and SendStatistic.
 * Answers reach the script asynchronously as UnityPlayer messages, so answer() waits for the n-th
 * message of a callback; login, messages and waitFor come from LoginTest. setUp clears static SDK
 * state so that each test starts logged out, with a fresh initialisation.
 */
package com.pellatro.sdk;

import static com.pellatro.sdk.LoginTest.login;
import static com.pellatro.sdk.LoginTest.messages;
import static com.pellatro.sdk.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.main.QdSdkManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import sdkserver.SdkServer;

/** Invitation codes, phone bind status and face switch, answered to the script. */
@RunWith(RobolectricTestRunner.class)
public class AccountQueriesTest {
    private X3DGameActivity activity;

    /** What the script's callback received: the answer to the n-th call of that callback. */
    static String answer(String callback, int n) throws Exception {
        // n counts from zero, so answer("onBind", 1) waits for a second onBind message and returns
        // it.
        waitFor(() -> messages(callback).size() > n);
        return messages(callback).get(n);
    }

    @Before
    public void setUp() throws Exception {
        SdkServer.start(18080);
        UnityPlayer.messages.clear();
        // User info and the init flag are static; resetting them makes the waitFor below see this
        // activity's own initialisation rather than an earlier test's.
        OnlineUserInfo.clearUserInfo();
        QdSdkManager.isInit = false;
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        waitFor(() -> QdSdkManager.isInit);
    }

    @Test
    public void invitationCodeIsBoundOnceByAnotherPlayerAndCounted() throws Exception {
        activity.OpenLogin();
        // login(null) logs in as the guest, who is the inviter here.
        login(null);
        activity.CallPlatformFunc("Get_InvationCode", "", "onCode");
        String code = answer("onCode", 0);
        // a player cannot bind their own code
        activity.CallPlatformFunc("Bind_InvitationCode", code, "onBind");
        assertEquals("0", answer("onBind", 0));

        activity.Logout("");
        // A name built from nanoTime is new to the server on each run, so this user has never
        // bound a code.
        login("invitee" + System.nanoTime());
        activity.CallPlatformFunc("Bind_InvitationCode", code, "onBind");
        assertEquals("1", answer("onBind", 1));
        activity.CallPlatformFunc("Bind_InvitationCode", code, "onBind");
        // A second bind by the same user is refused.
        assertEquals("0", answer("onBind", 2));

        // back to the guest who invited: one person counted
        activity.Logout("");
        login(null);
        activity.CallPlatformFunc("Get_Invitation_Statistic", "", "onDetail");
        JSONObject detail = new JSONObject(answer("onDetail", 0));
        // One invitee has bound the code, and no amount is counted yet.
        assertEquals("1", detail.getString("total_people"));
        assertEquals("0", detail.getString("total_amount"));
    }

    @Test
    public void phoneBindStatusAndFaceSwitchAnswerTheScript() throws Exception {
        // nobody logged in: the server knows no such user, the script hears "0"
        activity.CallPlatformFunc("Get_Face_Switch", "", "onFace");
        // This query runs before any login.
        assertEquals("0", answer("onFace", 0));

        activity.OpenLogin();
        login(null);
        activity.CallPlatformFunc("Get_Phone_Bind_Status", "", "onPhone");
        assertEquals("0", answer("onPhone", 0));
        activity.CallPlatformFunc("Get_Face_Switch", "", "onFace");
        JSONObject face = new JSONObject(answer("onFace", 1));
        assertEquals("0", face.getString("face_status"));
        assertEquals("1", face.getString("btn_status"));
        assertEquals("0", face.getString("num"));

        // the face page itself: the server's page for the online user, in a web view
        activity.SendStatistic("Open_Face_Web_View", "");
        // Idling lets the posted dialog open; the first child of its content view is the WebView
        // whose last loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        Uri page = Uri.parse(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals("/face/", page.getPath());
        // The uid query parameter must be the online user's id.
        assertEquals(OnlineUserInfo.userId, page.getQueryParameter("uid"));
    }
}
