/*
 * Handles the SDK start-up config request. It sends the common signed parameters to the init
 * action. On a "0" code it copies the server's country ranking, CSRF token and feature settings
 * into CountryCodeUtils and SdkConfig, reports an "active" event, marks the SDK as initialised and
 * fires the init-success callback. Any other code only toasts the server message.
 */
package com.pellatro.sdk.net.bl;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.net.InitSdkBean;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.net.BaseRequest;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.CountryCodeUtils;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitSdk extends BaseRequest {

    private final static String TAG = InitSdk.class.getSimpleName();

    @Override
    public void onNext(Object obj) {
        InitSdkBean initSdkBean = (InitSdkBean) obj;
        // The code must be non-null, since equals is called on it, and only "0" counts as success.
        String code = initSdkBean.getCode();
        //状态码异常
        if (!code.equals("0")) {
            ToastUtils.showWhenDebug("状态码异常");
            ToastUtils.show(initSdkBean.getMessage());
        } else {
            // CountryCodeUtils.init must have run first, because this ranking is merged into the
            // list it loaded.
            CountryCodeUtils.refreshCountryCodesRank(initSdkBean.getData().getTop_country_code());
            initSdkBean.updateCsrfToken(initSdkBean.getData().getCsrftoken());
            // Any status other than 1, including 0, turns the float window off.
            SdkConfig.setShowFloatWindow(initSdkBean.getData().getFloatwin_status() == 1);
            SdkConfig.setThirdPartyLogin(initSdkBean.getData().getOther_login());
            SdkConfig.setPre_register_pid(initSdkBean.getData().getPre_register_pid());
            SdkConfig.setAndReviewUrl(initSdkBean.getData().getAnd_review_url());
            SdkConfig.setContact_us_url(initSdkBean.getData().getContact_us_url());
            SdkConfig.setAdjust_config(initSdkBean.getData().getAdjust_config());
            SdkConfig.setReport_config(initSdkBean.getData().getReport_config());
            Map<String, String> params = new HashMap<>();
            params.put("ac", "active");
            RequestHelper.doPellatroReportData(params);
            // Set before the callback so that listeners already see the SDK as initialised.
            QdSdkManager.isInit = true;
            CallbackManager.getInstance().pellatroInitSuccess();
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> params = new HashMap<>();
        params.putAll(RequestParamsUtils.getBaseCommonParams());
        // The sign is computed from the map as it stands, so it has to be the last entry added.
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }

    @Override
    protected String getURLAction() {
        return "api/init/config";
    }
}
