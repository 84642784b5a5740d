/*
 * Drives Google Play Billing for one-time (INAPP) products through one static BillingClient.
 * doInit() builds the client with this singleton as its purchase listener and connects, then
 * re-reports purchases Play still holds; querySkuDetailsAndPurchase() looks up one product and
 * launches the billing flow, tagging it with the game order. The outcome arrives in
 * onPurchasesUpdated(), which forwards purchases to PayManager and success or failure to
 * CallbackManager. doConsumePurchase() consumes a purchase and optionally reports revenue. A
 * pre-registration gift is tracked through a "gift.txt" marker: queryGiftSkus() writes it,
 * queryCachedSkus() re-reports the gift only while it exists, and a successful consume of the gift
 * deletes it.
 */
package com.pellatro.sdk.feature.base.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.PayInfoBean;
import com.pellatro.sdk.feature.base.firebase.FirebaseHelper;
import com.pellatro.sdk.utils.ResUtil;
import com.pellatro.sdk.utils.StorageUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.pellatro.sdk.utils.log.QdJvLog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class GooglePay implements PurchasesUpdatedListener {

    /**
     * Set by getInstance() and cleared by reset(); doInit() hands it to the BillingClient as the
     * purchase listener.
     */
    public static GooglePay sInstance;
    private Context context;
    private Dialog dialog;
    /**
     * Static, so it outlives reset(); doInit() builds it only while it is null.
     */
    private static BillingClient mBillingClient;


    /**
     * The context is used only when the instance is first created; later calls ignore the
     * argument.
     */
    public static GooglePay getInstance(Context mContext) {
        if (null == sInstance) {
            sInstance = new GooglePay(mContext);
        }

        return sInstance;
    }

    private GooglePay(Context context) {
        this.context = context;
    }

    /**
     * Clears only the instance; the static BillingClient and its connection are kept.
     */
    public static void reset() {
        sInstance = null;
    }

    public void doInit() {
        //创建BillingClient
        if (null == mBillingClient) {
            // enablePendingPurchases lets purchases in PENDING state reach onPurchasesUpdated, and
            // the listener is the singleton, so every purchase result is routed there.
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(sInstance)
                    .build();
        }
        //如果没连接Google Play，建立连接
        if (!mBillingClient.isReady()) {
            // Connecting is asynchronous, so cached purchases are only queried after setup returns
            // OK; a failed setup leaves the client not ready and the next doInit() tries again.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ToastUtils.showWhenDebug("billingclient is ready.");
                        //建立连接后，查看是否有未处理商品，进行回调
                        queryCachedSkus();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect here; isReady() becomes false, so the next doInit() starts a
                    // new connection.
                    ToastUtils.showWhenDebug("billing service disconnected");
                }
            });
        } else {
            //如果连接了Google Play，查看是否有未处理商品，进行回调
            queryCachedSkus();
        }
    }

    /**
     * 向Google查询邮箱下的未处理商品
     */
    public void queryCachedSkus() {
        // Returns only INAPP purchases Play still holds, i.e. ones not yet consumed, read without
        // a network round trip.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (null != purchasesResult) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            //有未处理商品的时候，进行回调操作
            if (purchasesList != null && purchasesList.size() != 0) {
                ToastUtils.showWhenDebug("存在缓存的商品");
                // Each held purchase is sent to the server with isNewPurchase false. The
                // pre-registration product is the exception: it is re-sent only when gift.txt
                // exists. For example, with a gift purchase and no marker file, the gift is
                // skipped and only the other purchases are reported.
                for (Purchase purchase : purchasesList) {
                    //通过配置檢查是否订购了预先注册訪問的道具
                    if (purchase.getSku().equals(SdkConfig.getPre_register_pid())) {
                        ToastUtils.showWhenDebug("存在缓存的奖品");
                        //通过手机中的存储文件檢查玩家是否已领取过奖品，防止重复领取
                        if (StorageUtils.doQueryFileDir(context, "gift.txt")) {
                            //仅奖品商品不完成，保证奖品能在游戏中被领取
                            PayManager.getInstance().doPellatroCallback(purchase, false);
                        }
                    } else {
                        PayManager.getInstance().doPellatroCallback(purchase, false);

                    }
                }
            } else {
                ToastUtils.showWhenDebug("不存在缓存商品");
            }
        }
    }

    /**
     * Dismisses the dialog from the latest querySkuDetailsAndPurchase(); each call replaces the
     * field.
     */
    public void dimissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 查询商品项，然后再付款
     *
     * @param productId 订单对应商品Id
     * @param order     订单号(同cp_order)
     */
    public void querySkuDetailsAndPurchase(final String productId, final String order) {
        // The waiting dialog is dismissed only when a non-null product list comes back; with a
        // null list it stays until the user cancels it.
        dialog = showWaitingDialog(context);
        //查询商品，productId就是你在Google Play创建的商品id
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        SkuDetailsParams.Builder skuDetailsParamsBuild = SkuDetailsParams.newBuilder();
        /*
         * 这里就是SkuDetails的类型标记。
         * 如果是消耗型商品，输入“inapp”，
         * 如果是订阅型商品，等于“subs”。
         */
        String type = BillingClient.SkuType.INAPP;
        // Queries exactly one product id as INAPP, so at most one SkuDetails is expected.
        skuDetailsParamsBuild.setSkusList(productIdList).setType(type);

        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuild.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                ToastUtils.showWhenDebug("querySkuDetails response");
                // A null list produces neither a purchase nor a callback.
                if (null != skuDetailsList) {
                    dimissDialog();
                    // Only the first result is used, matching the single id in the query.
                    if (skuDetailsList.size() > 0) {
                        /*
                         * 调用doPurchase，完成商品购买
                         * params1：在Google Play里检索到的商品SkuDetails
                         * params2：游戏服务器自己的订单号
                         */
                        doPurchase(skuDetailsList.get(0), order);
                    } else {
                        ToastUtils.showWhenDebug("不存在此商品");
                        // An empty list means Play does not know this product id; the caller gets
                        // a failure with the localized message.
                        CallbackManager.getInstance().pellatroPayFail(context.getString(R.string.pellatro_google_pay_noexist));
                    }
                }
            }
        });
    }

    /**
     * 调用谷歌内购接口，进入支付流程
     *
     * @param skuDetails 查询到的道具数据，可获取价格等信息描述
     * @param order      游戏服务器自己的订单号
     */
    private void doPurchase(SkuDetails skuDetails, String order) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                //BillingFlowParams内部定义了SkuDetails对象，也就是说所有的商品信息，都在它的定义内
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(order)
                .build();
        // The context must be an Activity or this cast throws ClassCastException; the purchase
        // outcome arrives through onPurchasesUpdated, not this result.
        BillingResult billingResult = mBillingClient.launchBillingFlow((Activity) context, billingFlowParams);
        billingResult.getResponseCode();//获取支付流程的结果码
    }

    /**
     * 每次购买结果更新后回调，可以通过这个接口，处理商品购买后的结果
     * billingResult 流程结果信息
     * purchases 商品购买的对象
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        billingResult.getResponseCode();

        // Every purchase, including pending ones, is sent to the server with isNewPurchase true,
        // but the success callback fires only for PURCHASED. For example, a PENDING purchase
        // reaches the server now, and the success callback waits until its state changes.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                //在此处进行实际付款后的回调操作
                ToastUtils.showWhenDebug("请求后台发货");
                //向服务器发起购买请求
                PayManager.getInstance().doPellatroCallback(purchase, true);
                //订单状态为已购买时，回调告诉cp完成；待处理的订单在状态更新后再回调
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    CallbackManager.getInstance().pellatroPaySuccess();
                } else {
                    ToastUtils.showWhenDebug("purchase is pending");
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ToastUtils.showWhenDebug("user canceled pay");
            ToastUtils.show(context.getString(R.string.pellatro_google_pay_cancel));
            // PAY_STATUS_CANCEL is used for cancel and PAY_STATUS_FAILED for the other failures,
            // matching the branches below.
            FirebaseHelper.getInstance().setPredictEvent(FirebaseHelper.PAY_STATUS_CANCEL, null);
            CallbackManager.getInstance().adjuicePayCancel(context.getString(R.string.pellatro_google_pay_cancel));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            ToastUtils.showWhenDebug("item already owned");
            ToastUtils.show(context.getString(R.string.pellatro_google_pay_owned));
            FirebaseHelper.getInstance().setPredictEvent(FirebaseHelper.PAY_STATUS_FAILED, null);
            CallbackManager.getInstance().pellatroPayFail(context.getString(R.string.pellatro_google_pay_owned));
        } else {
            // Covers every other response code, including OK with a null purchase list, and
            // reports it as a generic failure.
            ToastUtils.showWhenDebug("purchase meet exception");
            ToastUtils.show(context.getString(R.string.pellatro_google_pay_error));
            FirebaseHelper.getInstance().setPredictEvent(FirebaseHelper.PAY_STATUS_FAILED, null);
            CallbackManager.getInstance().pellatroPayFail(context.getString(R.string.pellatro_google_pay_error));
        }
    }

    /**
     * 实现consumeAsync的回调
     *
     * @param purchaseToken google返回商品的购买凭证
     * @param productId     google返回商品ID
     */
    public void doConsumePurchase(String purchaseToken, String productId, String cpOrderID, String price, String currency) {
        // Consuming by token removes the purchase from what queryPurchases returns, so it is no
        // longer re-reported.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ToastUtils.showWhenDebug("start consume");
        //执行这个回调后，会将目前的商品从购买列表中移除，也就是说，你只需要调用一次。
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only an OK consume has side effects; any other code is ignored here and the
                // purchase stays in Play's list for a later queryCachedSkus().
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ToastUtils.showWhenDebug("consume success");
                    //如果商品是预先注册，则删除记录文件
                    if (productId.equals(SdkConfig.getPre_register_pid())) {
                        StorageUtils.doDeleteFileDir(context, "gift.txt");
                    }

                    // Revenue reporting is controlled by SdkConfig; when it is off, only a log
                    // line is written.
                    if (SdkConfig.isOpenReportPayEvent()) {
                        afterPayEventReport(cpOrderID, price, currency);
                    } else {
                        Log.d("LOG_TAG", "afterPay-report is closed");
                    }
                }
            }
        });
    }

    /**
     * 支付成功上报
     *
     * @param cpOrderID 订单号
     * @param price     订单价格
     * @param currency  订单价格对应的货币
     */
    private void afterPayEventReport(String cpOrderID, String price, String currency) {
        try {
            // The price string is parsed as a double, e.g. "4.99", and the currency must be an ISO
            // 4217 code such as "USD". A bad number or code throws, which is caught below, so
            // nothing is reported for that order.
            QdSdkManager.getInstance().afterPayEventReport(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency), cpOrderID);
            QdJvLog.info("google pay", "afterPayEventReport, cpOrderID:" + cpOrderID + ",money:" + price + ", currency:" + currency);
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * 向Google查询邮箱下是否有预先注册奖品
     */
    public void queryGiftSkus(final PayInfoBean payInfoBean) {
        //从已订购的道具数据中筛选奖品
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // When the purchase result is null, no gift callback is made at all.
        if (null != purchasesResult) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            //有未处理商品的时候，进行回调操作
            boolean hasGift = false;
            if (purchasesList != null && purchasesList.size() != 0) {
                for (Purchase purchase : purchasesList) {
                    //通过配置檢查是否订购了预先注册訪問的道具
                    if (purchase.getSku().equals(SdkConfig.getPre_register_pid())) {
                        // Marks the gift before reporting it, so a later queryCachedSkus() keeps
                        // re-reporting it until a consume deletes the marker.
                        hasGift = true;
                        ToastUtils.showWhenDebug("存在奖品，进行回调");
                        StorageUtils.doSaveFileDir(context, "ture", "gift.txt");
                        PayManager.getInstance().doPellatroCallback(purchase, false);
                    }
                }
            } else {
                ToastUtils.showWhenDebug("不存在缓存商品");
            }

            // Fires for every non-null query result, with false when the list is empty or holds no
            // gift.
            CallbackManager.getInstance().getGiftResultCallback().OnResult(hasGift);
        }
    }


    /**
     * Inflates the waiting layout by resource name and starts the spinner animation. It then shows
     * a full-screen, cancelable dialog at once; the caller dismisses it.
     */
    public static Dialog showWaitingDialog(Context mContext) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogLayout = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_waiting_dialog"), null);
        LinearLayout layout = dialogLayout.findViewById(ResUtil.getId(mContext, "obvifen_waiting_dialog_layout"));

        ImageView img = dialogLayout.findViewById(ResUtil.getId(mContext, "obvifen_waiting_img"));
        Animation animation = AnimationUtils.loadAnimation(mContext, ResUtil.getAnimId(mContext, "obvifen_waiting_anim"));
        img.startAnimation(animation);
        Dialog dialog = new Dialog(mContext, ResUtil.getStyleId(mContext, "obvifen_waiting_dialog"));
        dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
