/*
 * Checks in-app payment and the pre-registration gift against the local SdkServer. BillingClient's
 * static hooks (setNextFlowPaid, holdPurchase) shape what the store returns, and
 * FirebaseAnalytics.events records what was reported. Each test logs in through LoginTest's view
 * helpers, calls game entry points on X3DGameActivity, and then inspects the server's orders, the
 * store's held purchases and the recorded events. tearDown consumes whatever the store still holds
 * and resets the paid-flow flag and the float window statics, because all of these are static.
 */
package com.pellatro.sdk;

import static com.pellatro.sdk.LoginTest.messages;
import static com.pellatro.sdk.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvifen.x3dgame.X3DGameActivity;
import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.entity.PayInfoBean;
import com.pellatro.sdk.feature.base.floatwindow.FloatWebView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import sdkserver.SdkServer;

/** Pay and the pre-registration gift. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private X3DGameActivity activity;
    private BillingClient store;

    @Before
    public void setUp() throws Exception {
        SdkServer.start(18080);
        UnityPlayer.messages.clear();
        // isInit is static and true after any earlier test. The reset makes the wait below wait
        // for this activity's own init.
        QdSdkManager.isInit = false;
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        waitFor(() -> QdSdkManager.isInit);
        // a client of the stand-in store, to see what it holds
        store = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
    }

    @After
    public void tearDown() {
        // Consuming every held purchase keeps one test's purchases out of the next test's held()
        // checks.
        for (Purchase p : held()) {
            store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, t) -> { });
        }
        // Returns the store to the default unpaid outcome, which the cancel test relies on.
        BillingClient.setNextFlowPaid(false);
        FloatWebView.instance = null;
        MyWindowManager.reset();
    }

    private List<Purchase> held() {
        // Lists the in-app purchases the store still holds, that is, those not yet consumed.
        return store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Opens the login view and logs in (LoginTest.login). */
    private void login(String name) throws Exception {
        activity.OpenLogin();
        LoginTest.login(name);
    }

    /** OpenPay as Unity calls it; the SDK reads the cp order, product and money from its 13th-15th arguments. */
    private void openPay(String cpOrder, String productId, String money) {
        activity.OpenPay(1, 1, 1, 1, 7, 77, "S1", "u", "S1 name", "60 gems", 4.99f, "Hero", cpOrder, productId, money, "");
    }

    private static SdkServer.Order order(String cpOrder) {
        // Scans under the map's lock and returns the first order whose cp_order matches, or null
        // when the server never created one.
        synchronized (SdkServer.orders) {
            for (SdkServer.Order o : SdkServer.orders.values()) {
                if (cpOrder.equals(o.cp_order)) return o;
            }
        }
        return null;
    }

    /** The transaction id of each Firebase event of that name. */
    private static boolean firebaseEvent(String name, String transactionId) {
        // True when any recorded event has this name and a Bundle at index 1 whose transaction_id
        // equals the given cp order. The name is at index 0.
        synchronized (FirebaseAnalytics.events) {
            for (Object[] e : FirebaseAnalytics.events) {
                if (name.equals(e[0]) && transactionId.equals(((Bundle) e[1]).getString("transaction_id"))) return true;
            }
        }
        return false;
    }

    @Test
    public void memberPayCreatesOrderAndEndsUnpaidWithCancelToast() throws Exception {
        login("payer" + System.nanoTime());
        String cp = "cp" + System.nanoTime();
        openPay(cp, "gem_60", "4.99");
        String cancel = activity.getString(R.string.pellatro_google_pay_cancel);
        // With no paid flow set, the store flow ends unpaid, and the cancel toast is the only sign
        // that it finished.
        waitFor(() -> cancel.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(cancel, ShadowToast.getTextOfLatestToast());
        assertTrue(firebaseEvent("begin_checkout", cp));
        SdkServer.Order order = order(cp);
        assertEquals("gem_60", order.product_id);
        assertEquals("4.99", order.money);
        // The order stays "created" because no purchase reached the server. The begin_checkout
        // event was still sent with the cp order as transaction id.
        assertEquals("created", order.status);
        assertTrue(held().isEmpty());
        assertTrue(!firebaseEvent("purchase", cp));
    }

    @Test
    public void paidPurchaseIsSentToServerConsumedAndReported() throws Exception {
        login("payer" + System.nanoTime());
        // Makes the next billing flow return a paid purchase instead of a cancel.
        BillingClient.setNextFlowPaid(true);
        String cp = "cp" + System.nanoTime();
        openPay(cp, "gem_300", "19.99");
        // The purchase event is awaited because it comes after the server marks the order paid and
        // the purchase is consumed, as the checks below expect.
        waitFor(() -> firebaseEvent("purchase", cp));

        SdkServer.Order order = order(cp);
        assertEquals("paid", order.status);
        assertTrue(!order.purchase_token.isEmpty());
        assertTrue(held().isEmpty());
        assertTrue(firebaseEvent("purchase", cp));
    }

    @Test
    public void visitorIsRefused() throws Exception {
        login(null);
        String cp = "cp" + System.nanoTime();
        openPay(cp, "gem_60", "4.99");
        // One idle is enough because the refusal shows as a toast, and no order reaches the server
        // for this cp order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pellatro_visitor_forbid_pay), ShadowToast.getTextOfLatestToast());
        assertNull(order(cp));
    }

    @Test
    public void heldPurchaseOfUnknownOrderIsRefusedAndKept() throws Exception {
        login("payer" + System.nanoTime());
        // Puts a purchase straight into the store under an order id the server has no record of.
        Purchase stray = BillingClient.holdPurchase("gem_stray", "PO-unknown", activity.getPackageName());
        // entering a server sets billing up, which sends the purchases the store still holds
        activity.SendStatistic("Enter_Server",
                "{\"role_id\":\"7\",\"role_name\":\"Hero\",\"server_id\":\"1\",\"server_name\":\"S1\",\"role_level\":\"3\"}");
        // The server's "no such order" text appears as a toast once billing has sent the held
        // purchase.
        waitFor(() -> "no such order".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no such order", ShadowToast.getTextOfLatestToast());
        // A refused purchase is not consumed: the stray is still the first held purchase.
        assertEquals(stray.getPurchaseToken(), held().get(0).getPurchaseToken());
    }

    @Test
    public void officialChannelOpensPayPageInFloatWindow() throws Exception {
        login("payer" + System.nanoTime());
        PayInfoBean bean = new PayInfoBean();
        bean.setRoleId("7");
        bean.setServerId("1");
        bean.setPayChannel(PayInfoBean.PayChannel.OFFICIAL);
        // The official pay channel does not use the store. The test expects it to open the float
        // page with floatwin_module=2 and the role id.
        QdSdkManager.getInstance().pay(bean, null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = FloatWebView.instance.findViewById(ResUtil.getId(activity, "obvifen_float_webview_page"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("floatwin_module=2") && url.contains("role_id=7"));
    }

    @Test
    public void registerGiftAnswersZeroThenOneForHeldGift() throws Exception {
        login("gifted" + System.nanoTime());
        // The third argument names the callback, so the answer arrives in UnityPlayer.messages
        // under onGift.
        activity.CallPlatformFunc("Google_Register_Gift", "", "onGift");
        waitFor(() -> messages("onGift").size() == 1);
        // The answer is "0" while no pre-registration purchase is held.
        assertEquals("0", messages("onGift").get(0));

        Purchase gift = BillingClient.holdPurchase(SdkServer.PRE_REGISTER_PID, null, activity.getPackageName());
        activity.CallPlatformFunc("Google_Register_Gift", "", "onGift");
        // Waits for both the second answer and the store being empty, since consuming the gift is
        // the last step.
        waitFor(() -> messages("onGift").size() == 2 && held().isEmpty());
        assertEquals("1", messages("onGift").get(1));
        // the server took the gift, then it was consumed
        assertTrue(SdkServer.gifts.containsKey(gift.getPurchaseToken()));
        assertTrue(held().isEmpty());
    }
}
