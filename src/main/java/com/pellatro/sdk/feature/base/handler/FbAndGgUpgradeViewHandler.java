/*
 * Runs an upgrade in two steps that share the upgrading field. obtainData builds a half-filled
 * AccountBean with the login type and the visitor's password, then sends the upgrade request.
 * onUpgrade runs on the main thread when a SocialLoginEventWrap is posted on the EventBus; it
 * fills in the server's user data and logs in. Only one upgrade can be pending, because a second
 * obtainData replaces the bean.
 */
package com.pellatro.sdk.feature.base.handler;

import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.entity.net.SocialLoginInBean;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Upgrades the visitor account kept on this device to the Facebook or Google account just signed
 * in (SocialUpgrade); the upgraded account then logs in.
 */
public class FbAndGgUpgradeViewHandler {

    private static FbAndGgUpgradeViewHandler sInstance;
    /**
     * Set by obtainData and completed by onUpgrade; it carries the visitor password, which
     * onUpgrade does not take from the answer.
     */
    private AccountBean upgrading;

    public static FbAndGgUpgradeViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FbAndGgUpgradeViewHandler();
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    public void obtainData(String loginType, String socialId, String displayName) {
        AccountBean visitor = AccountUtils.getInstance().selectVisitorAccount();
        // With no stored visitor there is nothing to upgrade: a toast shows, no request is sent,
        // and upgrading keeps its earlier value.
        if (visitor == null) {
            ToastUtils.show("no visitor account");
            return;
        }
        upgrading = new AccountBean();
        upgrading.setAccountType(loginType);
        upgrading.setUserPassword(visitor.getUserPassword());
        Map<String, String> data = new HashMap<>();
        data.put("plat_user_name", visitor.getUserName());
        data.put("password", visitor.getUserPassword());
        data.put("login_type", loginType);
        data.put("social_id", socialId);
        data.put("display_name", displayName);
        RequestHelper.doPellatroSocialUpgrade(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgrade(SocialLoginEventWrap wrap) {
        SocialLoginInBean.DetailData data = wrap.socialLoginInBean.getData();
        // Reuses the bean obtainData prepared so its account type and password survive; onUpgrade
        // relies on obtainData having run first.
        AccountBean bean = upgrading;
        bean.setUserName(data.getPlat_user_name());
        bean.setUserId(data.getUid());
        bean.setUserToken(data.getToken());
        bean.setLoginTime(data.getLogin_time());
        bean.setCreateTime(data.getCtime());
        bean.setGameId(data.getGame_id());
        AccountUtils.getInstance().loginSuccess(bean);
    }

    public static class SocialLoginEventWrap {
        public final SocialLoginInBean socialLoginInBean;

        public SocialLoginEventWrap(SocialLoginInBean socialLoginInBean) {
            this.socialLoginInBean = socialLoginInBean;
        }
    }
}
