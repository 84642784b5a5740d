/*
 * Upgrades a temporary account to a social-login member by sending signed common and extra
 * parameters. A "0" reply is posted on EventBus for FbAndGgUpgradeViewHandler, and any other reply
 * toasts the server message.
 */
package com.pellatro.sdk.net.bl;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.entity.net.SocialLoginInBean;
import com.pellatro.sdk.feature.base.handler.FbAndGgUpgradeViewHandler;
import com.pellatro.sdk.net.BaseRequest;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 临时登陆->社交登陆升级
 */
public class SocialUpgrade extends BaseRequest {

    @Override
    public void onNext(Object obj) {
        SocialLoginInBean socialLoginInBean = (SocialLoginInBean) obj;
        String code = socialLoginInBean.getCode();
        //状态码异常
        if (!code.equals("0")) {
            ToastUtils.showWhenDebug("状态码异常");
            ToastUtils.show(socialLoginInBean.getMessage());
        } else {
            // Only success replies reach the upgrade handler, and failures stop at the toast.
            EventBus.getDefault().post(new FbAndGgUpgradeViewHandler.SocialLoginEventWrap(socialLoginInBean));
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> params = new HashMap<>();
        params.putAll(RequestParamsUtils.getBaseCommonParams());
        // Extra parameters override common ones with the same key, and the sign added next covers
        // both.
        params.putAll(extraParams);
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }

    @Override
    protected String getURLAction() {
        return "/api/user/becomeMember";
    }
}
