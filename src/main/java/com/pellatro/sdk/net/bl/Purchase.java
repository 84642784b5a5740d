/*
 * Sends a Google Play purchase notification to the server, using the common parameters plus the
 * caller's extra parameters signed with the login key. A "0" code posts the parsed bean on the
 * default EventBus for PayDataHandler, and any other code toasts the server message. apply logs
 * the raw response text before it is parsed.
 */
package com.pellatro.sdk.net.bl;

import android.util.Log;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.net.PurchaseBean;
import com.pellatro.sdk.feature.base.handler.PayDataHandler;
import com.pellatro.sdk.net.BaseRequest;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class Purchase extends BaseRequest {

    private final String RECEIVE_SUCCESS = "receive_success";
    private final String SUCCESS = "success";

    @Override
    public void onNext(Object obj) {
        PurchaseBean purchaseIn = (PurchaseBean) obj;
        String code = purchaseIn.getCode();

        if (code.equals("0")) {
            // The result reaches PayDataHandler only through EventBus, so its subscriber must be
            // registered when the reply arrives.
            EventBus.getDefault().post(new PayDataHandler.CallbackEventWrap(purchaseIn));
        } else {
            ToastUtils.showWhenDebug("状态码异常");
            ToastUtils.show(purchaseIn.getMessage());
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> params = new HashMap<>();
        params.putAll(RequestParamsUtils.getBaseCommonParams());
        // These are added after the common parameters, so an extra key with the same name replaces
        // the common value.
        params.putAll(extraParams);
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }

    @Override
    protected String getURLAction() {
        return "notify/googlePay/callback";
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        // Reading the body consumes it, so a new ResponseBody is built from the same text and
        // returned for parsing.
        String string = responseBody.string();
        Logger.d("后台返回的原始数据 responseBody = " + string);
        Log.e("cbl", "后台返回的原始数据 responseBody = " + string);
        return ResponseBody.create(MediaType.parse(string), string);
    }


    private com.android.billingclient.api.Purchase gpPurchase;
    private boolean isRetry = false;

    public void setGPOrderEntity(com.android.billingclient.api.Purchase entity) {
        this.gpPurchase = entity;
    }

    public void setIsRetry(boolean retry) {
        this.isRetry = retry;
    }
}
