/*
 * Logs in as a visitor, reusing the locally stored visitor name and password when one exists and
 * otherwise sending both as empty strings. apply reads the raw reply first and saves any returned
 * password in SharedPreferences. onNext then posts a "0" reply on EventBus for
 * ExperienceViewHandler, or toasts the server message for any other code.
 */
package com.pellatro.sdk.net.bl;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.entity.net.VisitorLoginBean;
import com.pellatro.sdk.feature.base.handler.ExperienceViewHandler;
import com.pellatro.sdk.net.BaseRequest;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.SharedPreferencesUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLoginIn extends BaseRequest {

    private final static String TAG = VisitorLoginIn.class.getSimpleName();

    @Override
    public void onNext(Object obj) {
        VisitorLoginBean visitorLoginIn = (VisitorLoginBean) obj;
        String code = visitorLoginIn.getCode();
        //状态码异常
        if (!code.equals("0")) {
            ToastUtils.showWhenDebug("状态码异常");
            ToastUtils.show(visitorLoginIn.getMessage());
        } else {
            EventBus.getDefault().post(new ExperienceViewHandler.ExperienceEventWrap(visitorLoginIn));
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> params = new HashMap<>();
        params.putAll(RequestParamsUtils.getBaseCommonParams());
        params.put("login_type", "0");
        // When selectVisitorAccount returns null, both credential keys are still sent as empty
        // strings, so the signed key set is the same either way.
        AccountBean userAccount = AccountUtils.getInstance().selectVisitorAccount();
        if (userAccount != null) {
            ToastUtils.showWhenDebug("本地存在账号");
            params.put("plat_user_name", userAccount.getUserName());
            params.put("password", userAccount.getUserPassword());
        } else {
            params.put("plat_user_name", "");
            params.put("password", "");
        }
        // Signed last so that the credentials are part of the signature input.
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }

    @Override
    protected String getURLAction() {
        return "api/visitor/login";
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        String string = responseBody.string();
        // The body carries the visitor password, so only its length is logged
        Logger.d("后台返回的原始数据 responseBody length = " + string.length());
        // Only the password read below is inside the try, so a body that is not JSON or has no
        // "data" object throws out of apply.
        JSONObject tmp = new JSONObject(string).getJSONObject("data");
        try {
            //将用户密码存入本地
            if (tmp.has("password")) {
                String pwd = tmp.getString("password");
                SharedPreferencesUtils.put(SharedPreferencesUtils.PellatroInfo.VISITOR_PASSWORD, pwd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // string() consumed the body, so a new one with the original content type is returned for
        // parsing.
        return ResponseBody.create(responseBody.contentType(), string);
    }
}
