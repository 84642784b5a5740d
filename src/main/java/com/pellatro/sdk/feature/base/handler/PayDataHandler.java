package com.pellatro.sdk.feature.base.handler;

import android.content.Context;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.entity.net.PurchaseBean;
import com.pellatro.sdk.feature.base.pay.GooglePay;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.android.billingclient.api.Purchase;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sends PayManager's maps to the SDK server and carries the answers on: a created order goes to
 * the Google billing flow, a purchase the server has taken is consumed and reported.
 */
public class PayDataHandler {

    private static PayDataHandler sInstance;
    private Context mContext;

    public static PayDataHandler getInstance() {
        if (null == sInstance) {
            sInstance = new PayDataHandler();
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to get one.
     */
    private PayDataHandler() {
    }

    /**
     * Runs on every PayManager.doInit: keeps the latest context and listens for the answers once.
     */
    public void init(Context context) {
        mContext = context;
        // EventBus throws if the same subscriber registers twice. The check lets init run on every
        // doInit.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * @param data 请求参数
     * @param type "doPellatroPurchase"：订单生成
     */
    public void obtainData(Map<String, String> data, String type) {
        // Any other type sends nothing and calls no callback.
        if ("doPellatroPurchase".equals(type)) {
            RequestHelper.doPellatroPurchase(data, new RequestHelper.ResultListener() {
                // 订单已生成，查询商品并进入Google支付
                @Override
                public void onSuccess(JsonObject order) {
                    // The order must hold product_id and order_id. mContext is the one from the
                    // latest init.
                    GooglePay.getInstance(mContext).querySkuDetailsAndPurchase(order.get("product_id").getAsString(),
                            order.get("order_id").getAsString());
                }

                @Override
                public void onFail(String message) {
                    ToastUtils.show(message);
                    CallbackManager.getInstance().pellatroPayFail(message);
                }
            });
        }
    }

    /**
     * 向服务器同步Google订单
     *
     * @param isNewPurchase false为查询到的未处理订单，按重发处理
     */
    public void obtainData(Map<String, String> data, Purchase purchase, boolean isNewPurchase) {
        // The third argument is the inverse of isNewPurchase: true marks a resend of a pending
        // purchase.
        RequestHelper.doPellatroCallback(data, purchase, !isNewPurchase);
    }

    /**
     * 服务器已确认订单，消耗商品并上报支付
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallbackEvent(CallbackEventWrap wrap) {
        // Received only after init has registered this instance.
        PurchaseBean.DetailData data = wrap.purchaseBean.getData();
        // The token and money figures come from the server's answer, not from the Google Purchase.
        GooglePay.getInstance(mContext).doConsumePurchase(data.getPurchaceToken(), data.getProductId(),
                data.getCharge_cp_order(), data.getCharge_money(), data.getCharge_currency());
    }

    public static class CallbackEventWrap {
        /**
         * Package-private, so only this package reads it; others build the wrap through the public
         * constructor.
         */
        final PurchaseBean purchaseBean;

        public CallbackEventWrap(PurchaseBean purchaseBean) {
            this.purchaseBean = purchaseBean;
        }
    }
}
