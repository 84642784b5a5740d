/*
 * Builds the parameter maps for two server calls and passes them to PayDataHandler.
 * doPellatroPurchase() creates an order from a PayInfoBean plus the logged-in user.
 * doPellatroCallback() sends a Play purchase for verification, with the current role taken from
 * OnlineUserInfo rather than from the purchase. doInit() must set the handler before GooglePay
 * starts, because GooglePay can call doPellatroCallback() as soon as it is connected.
 */
package com.pellatro.sdk.feature.base.pay;

import android.content.Context;

import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.entity.PayInfoBean;
import com.pellatro.sdk.feature.base.handler.PayDataHandler;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private static PayManager sInstance;
    private PayDataHandler mViewHandler;

    public static PayManager getInstance() {
        if (null == sInstance) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * Must run before doPellatroPurchase or doPellatroCallback, because mViewHandler stays null
     * until then.
     */
    public void doInit(Context context) {
        mViewHandler = PayDataHandler.getInstance();
        mViewHandler.init(context);
        // Comes after the handler is set: when the billing client is already ready, doInit() calls
        // queryCachedSkus() synchronously, which may call doPellatroCallback() right away.
        GooglePay.getInstance(context).doInit();
    }

    private PayManager() {
    }

    /**
     * Clears only this singleton; GooglePay has its own reset().
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * 订单生成，向SDK服务器发起
     *
     * @param payInfoBean 订单生成信息
     */
    public void doPellatroPurchase(PayInfoBean payInfoBean) {
        Map<String, String> map = new HashMap<>();
        map.put("plat_user_name", OnlineUserInfo.userName);
        map.put("uid", OnlineUserInfo.userId);
        map.put("login_type", OnlineUserInfo.loginType);
        map.put("server_id", payInfoBean.getServerId());
        map.put("server_name", payInfoBean.getServerName());
        map.put("role_id", payInfoBean.getRoleId());
        map.put("role_name", payInfoBean.getRoleName());
        map.put("role_level", payInfoBean.getRoleLevel());
        map.put("money", payInfoBean.getMoney());
        map.put("product_id", payInfoBean.getProductId());
        map.put("item_desc", payInfoBean.getItemDesc());
        map.put("cp_order", payInfoBean.getCpOrder());
        map.put("ext", payInfoBean.getExtra());
        // The map is passed together with the method name as a string, unlike the callback
        // overload, which passes the Purchase and flag.
        mViewHandler.obtainData(map, "doPellatroPurchase");
    }

    /**
     * 完成订单，向数据中心发起订单同步流程
     *
     * @param purchase      在GooglePay得到的订单票据
     * @param isNewPurchase true为本次支付完成的订单，false为查询到的未处理订单
     */
    public void doPellatroCallback(Purchase purchase, boolean isNewPurchase) {
        Map<String, String> map = new HashMap<>();
        map.put("plat_user_name", OnlineUserInfo.userName);
        map.put("uid", OnlineUserInfo.userId);
        map.put("server_id", OnlineUserInfo.getServerId());
        map.put("server_name", OnlineUserInfo.getServerName());
        map.put("role_id", OnlineUserInfo.getRoleId());
        map.put("role_name", OnlineUserInfo.getRoleName());
        map.put("role_level", OnlineUserInfo.getRoleLevel());
        map.put("order", purchase.getAccountIdentifiers().getObfuscatedAccountId() + "");
        // Always appends "1" to the payload, e.g. an empty payload becomes "1" and a null one
        // becomes "null1".
        map.put("developerPayload", purchase.getDeveloperPayload() + "1");
        map.put("purchaseState", purchase.getPurchaseState() + "");
        //商品id
        map.put("productId", purchase.getSku() + "");
        //google订单号
        map.put("orderId", purchase.getOrderId() + "");
        //验证谷歌订单号
        map.put("purchaceToken", purchase.getPurchaseToken() + "");
        //包名
        map.put("packageName", purchase.getPackageName());
        // Unlike the fields above, these are not concatenated with "", so a null stays a null map
        // value, which HashMap accepts.
        map.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
        map.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());

        // isNewPurchase is true from onPurchasesUpdated and false from cached and gift queries.
        mViewHandler.obtainData(map, purchase, isNewPurchase);
    }


}
