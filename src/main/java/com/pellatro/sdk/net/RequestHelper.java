/*
 * Starts the SDK's server requests. Init, guest login, social upgrade and purchase callbacks use
 * their own request classes and beans. The other calls go through doPellatroRequest, which builds
 * a CommonRequest for an action path, parses the answer as BaseBean<JsonObject> and passes the
 * data to a ResultListener. Face-switch and bind-phone results go on to CallbackManager.
 */
package com.pellatro.sdk.net;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.net.BaseBean;
import com.pellatro.sdk.entity.net.InitSdkBean;
import com.pellatro.sdk.entity.net.PurchaseBean;
import com.pellatro.sdk.entity.net.SocialLoginInBean;
import com.pellatro.sdk.entity.net.VisitorLoginBean;
import com.pellatro.sdk.net.bl.InitSdk;
import com.pellatro.sdk.net.bl.Purchase;
import com.pellatro.sdk.net.bl.SocialUpgrade;
import com.pellatro.sdk.net.bl.VisitorLoginIn;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the SDK's requests. The requests of net/bl parse into their own beans; the others are
 * plain requests whose answer's data reaches a ResultListener (code "0") or its onFail.
 */
public class RequestHelper {

    /**
     * Both callbacks run on the main thread, because BaseRequest posts onNext and onError through
     * a main-looper Handler.
     */
    public interface ResultListener {
        void onSuccess(JsonObject data);

        void onFail(String message);
    }

    /**
     * The TypeToken keeps the generic argument, so gson parses the answer's data as a JsonObject
     * rather than a map.
     */
    private static final Type COMMON_BEAN = new TypeToken<BaseBean<JsonObject>>() {
    }.getType();

    public static void doPellatroInit() {
        new InitSdk().request(InitSdkBean.class);
    }

    public static void doPellatroVisitorLogin() {
        new VisitorLoginIn().request(VisitorLoginBean.class);
    }

    /**
     * The given map becomes the request's extraParams, replacing the empty default map.
     */
    public static void doPellatroSocialUpgrade(Map<String, String> data) {
        SocialUpgrade request = new SocialUpgrade();
        request.setExtraParams(data);
        request.request(SocialLoginInBean.class);
    }

    /**
     * Creates an order on the server; the answer holds order_id and product_id.
     */
    public static void doPellatroPurchase(Map<String, String> data, ResultListener listener) {
        // The listener gets the answer's data, or an empty JsonObject when the data is null.
        doPellatroRequest("api/order/create", data, listener);
    }

    /**
     * Sends a purchase that Google Play holds to the server; the answer reaches
     * PayDataHandler.CallbackEventWrap.
     */
    public static void doPellatroCallback(Map<String, String> data,
                                          com.android.billingclient.api.Purchase purchase, boolean isRetry) {
        Purchase request = new Purchase();
        request.setExtraParams(data);
        request.setGPOrderEntity(purchase);
        request.setIsRetry(isRetry);
        request.request(PurchaseBean.class);
    }

    public static void doPellatroReportData(Map<String, String> data) {
        // With a null listener a success is dropped, and a failure is only logged, with a debug
        // toast, by BaseRequest.onError.
        doPellatroRequest("api/report/data", data, null);
    }

    public static void doPellatroReportRole(Map<String, String> data) {
        doPellatroRequest("api/report/role", data, null);
    }

    public static void doPellatroFaceSwitch(Map<String, String> data) {
        doPellatroRequest("api/face/switch", data, new ResultListener() {
            @Override
            public void onSuccess(JsonObject data) {
                // Reads face_status and btn_status as strings and num as an int from the data.
                CallbackManager.getInstance().pellatroFaceSwitchSuccess(data.get("face_status").getAsString(),
                        data.get("btn_status").getAsString(), data.get("num").getAsInt());
            }

            @Override
            public void onFail(String message) {
                CallbackManager.getInstance().pellatroFaceSwitchFail(message);
            }
        });
    }

    public static void doPellatroBindPhoneStatus(Map<String, String> data) {
        doPellatroRequest("api/user/bindPhoneStatus", data, new ResultListener() {
            @Override
            public void onSuccess(JsonObject data) {
                // Passes bind_phone as a string to the game's callback.
                CallbackManager.getInstance().pellatroBindPhoneSuccess(data.get("bind_phone").getAsString());
            }

            @Override
            public void onFail(String message) {
                CallbackManager.getInstance().pellatroBindPhoneFail(message);
            }
        });
    }

    /**
     * Member (login_type 1) and phone (login_type 2) login.
     */
    public static void doPellatroLogin(Map<String, String> data, ResultListener listener) {
        doPellatroRequest("api/user/login", data, listener);
    }

    /**
     * Member (login_type 1) and phone (login_type 2) registration.
     */
    public static void doPellatroRegister(Map<String, String> data, ResultListener listener) {
        doPellatroRequest("api/user/register", data, listener);
    }

    /**
     * Login with a Facebook, Google or Twitter account (login_type 3, 4, 5).
     */
    public static void doPellatroSocialLogin(Map<String, String> data, ResultListener listener) {
        doPellatroRequest("api/user/socialLogin", data, listener);
    }

    /**
     * Invitation requests: "code" (own code), "bind" (bind to a code) and "detail" (statistics).
     */
    public static void doPellatroInvitation(String type, Map<String, String> data, ResultListener listener) {
        // The type becomes the last path segment; for example, "bind" gives "api/invitation/bind".
        doPellatroRequest("api/invitation/" + type, data, listener);
    }

    private static void doPellatroRequest(String action, Map<String, String> data, ResultListener listener) {
        // A new request object is made per call, holding its own action and listener.
        CommonRequest request = new CommonRequest(action, listener);
        request.setExtraParams(data);
        request.request(COMMON_BEAN);
    }

    private static class CommonRequest extends BaseRequest {
        private final String action;
        private final ResultListener listener;

        CommonRequest(String action, ResultListener listener) {
            this.action = action;
            this.listener = listener;
        }

        @Override
        public void onNext(Object obj) {
            // The cast holds because doPellatroRequest always requests COMMON_BEAN; BaseRequest
            // calls onNext only with a non-null bean.
            BaseBean<JsonObject> bean = (BaseBean<JsonObject>) obj;
            // Without a listener the parsed answer is ignored.
            if (listener == null) {
                return;
            }
            // The code is compared as the string "0"; any other code, including null, goes to
            // onFail with the server's message.
            if ("0".equals(bean.getCode())) {
                // Null data is replaced with an empty JsonObject, so onSuccess never gets null.
                listener.onSuccess(bean.getData() == null ? new JsonObject() : bean.getData());
            } else {
                listener.onFail(bean.getMessage());
            }
        }

        @Override
        protected void onError(String error) {
            // The default logging and debug toast run first, then the listener hears the same
            // error text.
            super.onError(error);
            if (listener != null) {
                listener.onFail(error);
            }
        }

        @Override
        public Map<String, String> getURLParam() {
            // Common params go in first and extras override the same keys; the sign is computed
            // last over the merged map, and a "sign" among the extras is overwritten.
            Map<String, String> params = new HashMap<>();
            params.putAll(RequestParamsUtils.getBaseCommonParams());
            params.putAll(extraParams);
            params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
            return params;
        }

        @Override
        protected String getURLAction() {
            // A relative path that BaseRequest resolves against the server URL.
            return action;
        }
    }
}
