/*
 * Exercises the login view end to end: a Robolectric game activity talks to the local SdkServer,
 * the tests tap the SDK's dialog buttons, and they read back what the game received through
 * UnityPlayer.messages. The static helpers are shared with the float and pay tests. waitFor pumps
 * the main looper while background requests finish, messages and loginPairs read the game's
 * callbacks, and loginView and login drive the dialog. Every setUp resets the SDK's init flag and
 * the message list; account names get nanoTime suffixes so they are new to the server.
 */
package com.pellatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.entity.CountryCodeBean;
import com.pellatro.sdk.main.QdSdkManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/** Login, logout / switch account and guest upgrade, from the login view. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private X3DGameActivity activity;

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round, which is about
     * five seconds at most. It never fails by itself, so callers assert afterwards. The final idle
     * also runs work queued after the condition first held, even when it was true on the first
     * check.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages the game received for method, in order. */
    static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        // Iterated under the list's own lock. In each entry, index 1 holds the method name and
        // index 2 the payload, and list order is arrival order.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) found.add(m[2]);
            }
        }
        return found;
    }

    /** The login pairs of the n-th LoginResult, as the game reads them: key, value, key, value... */
    static JSONArray loginPairs(int n) throws Exception {
        // n is zero based: for n = 1 this waits until at least two LoginResult messages exist and
        // reads the second. The payload is JSON whose params array alternates keys and values.
        waitFor(() -> messages("LoginResult").size() > n);
        return new JSONObject(messages("LoginResult").get(n)).getJSONArray("params");
    }

    static String value(JSONArray pairs, String key) throws Exception {
        // Steps by two over the key slots and returns the value after the first match, or null
        // when the key is absent. For example, ["uid","9","token","t"] with key token gives "t".
        for (int i = 0; i < pairs.length(); i += 2) {
            if (pairs.getString(i).equals(key)) return pairs.getString(i + 1);
        }
        return null;
    }

    /** The login view, once the game asked for the login and the SDK's waiting dialog closed. */
    static Dialog loginView() throws Exception {
        // Requiring the visitor button skips any other dialog that happens to be the latest one,
        // such as the waiting dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pellatro_login_visitor) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.pellatro_login_visitor));
        return dialog;
    }

    static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps in the login view: a guest when name is null, else a new member registers. */
    static void login(String name) throws Exception {
        // The count is taken first so that the wait below ends on a new LoginResult, not one from
        // an earlier login in the same test.
        int before = messages("LoginResult").size();
        Dialog view = loginView();
        if (name == null) {
            view.findViewById(R.id.pellatro_login_visitor).performClick();
        } else {
            // The member tab is opened first so that the account and password fields exist before
            // they are filled.
            view.findViewById(R.id.pellatro_login_member).performClick();
            fill(view, R.id.pellatro_member_account, name);
            fill(view, R.id.pellatro_member_password, "secret1");
            view.findViewById(R.id.pellatro_member_register).performClick();
        }
        waitFor(() -> messages("LoginResult").size() > before);
    }

    @Before
    public void setUp() throws Exception {
        SdkServer.start(18080);
        UnityPlayer.messages.clear();
        // isInit is static and an earlier test leaves it true. Without this reset, the wait below
        // could pass before this activity's own init had run.
        QdSdkManager.isInit = false;
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        waitFor(() -> QdSdkManager.isInit);
    }

    @Test
    public void guestTapLogsInWithSortedPairsAndKeepsTheGuestAccount() throws Exception {
        activity.OpenLogin();
        Dialog view = loginView();
        // the third-party buttons the init config's other_login names are shown
        assertEquals(View.VISIBLE, view.findViewById(R.id.pellatro_login_google).getVisibility());
        view.findViewById(R.id.pellatro_login_visitor).performClick();

        JSONArray pairs = loginPairs(0);
        // keys() collects every even slot in order, so this one string checks both which keys were
        // sent and that they are sorted.
        assertEquals("[\"ctime\",\"game_id\",\"login_time\",\"login_type\",\"plat_user_name\",\"token\",\"uid\"]",
                keys(pairs));
        assertEquals("0", value(pairs, "login_type"));
        String guest = value(pairs, "plat_user_name");
        // The uid handed to the game must match the one the server stored for this guest name.
        assertEquals(value(pairs, "uid"), SdkServer.accounts.get(guest).uid);
        assertTrue(!view.isShowing());

        // a guest is not logged in automatically: switching account shows the view, and the kept
        // guest account (with the password the server gave) logs in again
        activity.Logout("");
        // Logout brings the login view back. Tapping guest again must reuse the kept guest name,
        // checked through the second LoginResult.
        loginView().findViewById(R.id.pellatro_login_visitor).performClick();
        assertEquals(guest, value(loginPairs(1), "plat_user_name"));
    }

    @Test
    public void memberRegistersThenLogsInAgainByItselfAndLogoutShowsTheLoginView() throws Exception {
        String name = "member" + System.nanoTime();
        activity.OpenLogin();
        loginView().findViewById(R.id.pellatro_login_member).performClick();
        Dialog view = ShadowDialog.getLatestDialog();
        fill(view, R.id.pellatro_member_account, name);
        fill(view, R.id.pellatro_member_password, "secret1");
        view.findViewById(R.id.pellatro_member_register).performClick();
        // Registering also logs in, so this is the first LoginResult, with login_type 1.
        JSONArray first = loginPairs(0);
        assertEquals("1", value(first, "login_type"));
        assertEquals(name, value(first, "plat_user_name"));

        // the next login uses the latest account without the view
        activity.OpenLogin();
        JSONArray second = loginPairs(1);
        assertEquals(name, value(second, "plat_user_name"));
        // The tokens differ, so the automatic second login was a new server login and not a repeat
        // of the first answer.
        assertTrue(!value(first, "token").equals(value(second, "token")));

        // logout reaches the game and leads back to the login view
        activity.Logout("");
        // One Logout call must produce exactly one LogoutCallback.
        waitFor(() -> messages("LogoutCallback").size() == 1);
        assertEquals(1, messages("LogoutCallback").size());
        loginView();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        activity.OpenLogin();
        loginView().findViewById(R.id.pellatro_login_member).performClick();
        Dialog view = ShadowDialog.getLatestDialog();
        fill(view, R.id.pellatro_member_account, "nobody" + System.nanoTime());
        fill(view, R.id.pellatro_member_password, "secret1");
        view.findViewById(R.id.pellatro_member_login).performClick();
        // The toast carries the server's refusal text. No LoginResult reaches the game and the
        // view stays open.
        waitFor(() -> "account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("account or password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(messages("LoginResult").isEmpty());
        assertTrue(view.isShowing());
    }

    @Test
    public void phoneRegistersWithTheRankedAreaCode() throws Exception {
        activity.OpenLogin();
        loginView().findViewById(R.id.pellatro_login_phone).performClick();
        Dialog view = ShadowDialog.getLatestDialog();
        Spinner area = view.findViewById(R.id.pellatro_phone_area);
        // The area spinner starts on the first ranked code, 886, which is the same list head that
        // SdkInitTest checks after init.
        assertEquals("886", ((CountryCodeBean) area.getSelectedItem()).getCode());
        // The remainder keeps the number to at most nine digits. The expected plat_user_name is
        // "+886" followed by those digits.
        String phone = String.valueOf(System.nanoTime() % 1000000000L);
        fill(view, R.id.pellatro_phone_number, phone);
        fill(view, R.id.pellatro_phone_password, "secret1");
        view.findViewById(R.id.pellatro_phone_register).performClick();
        JSONArray pairs = loginPairs(0);
        assertEquals("2", value(pairs, "login_type"));
        assertEquals("+886" + phone, value(pairs, "plat_user_name"));
    }

    /** The device's sign-in page, started for result by the app, answers with the account chosen (null: cancel). */
    private void signIn(String action, String account) {
        // Pops the activity the SDK started for result and checks its action. It then answers with
        // RESULT_CANCELED and no data when account is null, or RESULT_OK with an "account" extra
        // otherwise.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra("account", account));
    }

    @Test
    public void socialButtonsSignInThroughTheDevicesPage() throws Exception {
        activity.OpenLogin();
        // a cancelled page logs nobody in and leaves the view up
        loginView().findViewById(R.id.pellatro_login_google).performClick();
        // The cancel case runs first: it adds no LoginResult, so the loop below can index results
        // from zero.
        signIn("com.google.android.gms.auth.SIGN_IN", null);
        assertTrue(messages("LoginResult").isEmpty());
        assertTrue(loginView().isShowing());

        String name = "alice" + System.nanoTime();
        int[] buttons = {R.id.pellatro_login_google, R.id.pellatro_login_facebook, R.id.pellatro_login_twitter};
        String[] actions = {"com.google.android.gms.auth.SIGN_IN", "com.facebook.SIGN_IN", "com.twitter.sdk.android.SIGN_IN"};
        // The login_type each sign-in button reports, in the same order as buttons and actions.
        String[] types = {"4", "3", "5"};
        for (int i = 0; i < 3; i++) {
            loginView().findViewById(buttons[i]).performClick();
            signIn(actions[i], name);
            // Index i lines up because each round adds exactly one LoginResult, and Logout at the
            // end of the round brings the view back for the next button.
            assertEquals(types[i], value(loginPairs(i), "login_type"));
            activity.Logout("");
        }
    }

    @Test
    public void twitterAccountLogsInAgainByItself() throws Exception {
        activity.OpenLogin();
        loginView().findViewById(R.id.pellatro_login_twitter).performClick();
        String name = "carol" + System.nanoTime();
        signIn("com.twitter.sdk.android.SIGN_IN", name);
        String user = value(loginPairs(0), "plat_user_name");

        // the next login signs in with the latest account, a Twitter one, without the view;
        // cancelled, it leads back to the view
        activity.OpenLogin();
        // The automatic sign-in starts its page without the view. peekNextStartedActivityForResult
        // waits for it without removing it, so signIn can still pop it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        signIn("com.twitter.sdk.android.SIGN_IN", null);
        // After the cancelled page the view is back, and signing in manually with the same account
        // must yield the same plat_user_name.
        loginView().findViewById(R.id.pellatro_login_twitter).performClick();
        signIn("com.twitter.sdk.android.SIGN_IN", name);
        assertEquals(user, value(loginPairs(1), "plat_user_name"));
    }

    @Test
    public void guestUpgradesToGoogleAccount() throws Exception {
        activity.OpenLogin();
        Dialog view = loginView();
        // no guest account kept yet: nothing to upgrade
        assertEquals(View.GONE, view.findViewById(R.id.pellatro_login_upgrade).getVisibility());
        view.findViewById(R.id.pellatro_login_visitor).performClick();
        String guest = value(loginPairs(0), "plat_user_name");

        activity.Logout("");
        view = loginView();
        view.findViewById(R.id.pellatro_login_upgrade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pellatro_upgrade_google).performClick();
        // The sign-in account name is built from the guest name only to keep it unique.
        signIn("com.google.android.gms.auth.SIGN_IN", "g" + guest);

        JSONArray pairs = loginPairs(1);
        assertEquals("4", value(pairs, "login_type"));
        // The upgrade keeps the guest's plat_user_name, while the server switches that stored
        // account's login_type to 4.
        assertEquals(guest, value(pairs, "plat_user_name"));
        assertEquals("4", SdkServer.accounts.get(guest).login_type);
    }

    private static String keys(JSONArray pairs) throws Exception {
        // Gathers the key slots into a JSON array so that their order can be compared as a single
        // string.
        JSONArray keys = new JSONArray();
        for (int i = 0; i < pairs.length(); i += 2) keys.put(pairs.getString(i));
        return keys.toString();
    }
}
