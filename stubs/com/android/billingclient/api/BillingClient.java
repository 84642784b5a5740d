// Stand-in for Google Play Billing's BillingClient, not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A store with no Play Store behind it. It lists any product asked for, and answers unpaid: every
 * billing flow ends as if the user backed out (USER_CANCELED, no purchase), and it holds no
 * purchase. Only a test's own call (setNextFlowPaid, holdPurchase) gives it one. Answers reach the
 * listeners on the main thread, as the real client's do.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Purchases the store holds until they are consumed, shared by every client like an account's. */
    private static final List<Purchase> held = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean nextFlowPaid = false;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** Test hook: the next billing flow ends paid, with a purchase of its product under its account id. */
    public static void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    /** Test hook: the store holds a purchase of this product (left unconsumed earlier) and returns it. */
    public static Purchase holdPurchase(String sku, String obfuscatedAccountId, String packageName) {
        Purchase purchase = newPurchase(sku, obfuscatedAccountId, packageName);
        held.add(purchase);
        return purchase;
    }

    private static Purchase newPurchase(String sku, String obfuscatedAccountId, String packageName) {
        String token = UUID.randomUUID().toString();
        return new Purchase(sku, "GPA." + token.substring(0, 8), token, packageName,
                obfuscatedAccountId, Purchase.PurchaseState.PURCHASED);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * No purchase screen is shown, unlike the library. The result comes only from held purchases
     * and the setNextFlowPaid hook.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        final List<Purchase> purchases;
        if (owns(params.skuDetails.sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            purchases = null;
        } else if (nextFlowPaid) {
            nextFlowPaid = false;
            Purchase purchase = newPurchase(params.skuDetails.sku, params.obfuscatedAccountId, packageName);
            held.add(purchase);
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            code = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (held) {
            for (Purchase purchase : new ArrayList<>(held)) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    removed = held.remove(purchase);
                }
            }
        }
        final int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    /**
     * skuType is ignored and every held purchase comes back, unlike the library, which returns
     * only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list;
        synchronized (held) {
            list = new ArrayList<>(held);
        }
        return new Purchase.PurchasesResult(list);
    }

    private static boolean owns(String sku) {
        synchronized (held) {
            for (Purchase purchase : held) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This build checks nothing. The library's build throws when no listener is set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
