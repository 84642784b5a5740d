/*
 * Logs in a visitor in two steps: obtainData only fires the request, and the answer arrives later
 * as an ExperienceEventWrap on the default EventBus. onVisitorLogin runs on the main thread,
 * builds a visitor AccountBean from it and hands it to AccountUtils.loginSuccess. The singleton
 * subscribes itself when first created, so getInstance must have run before the answer is posted,
 * or the event finds no subscriber.
 */
package com.pellatro.sdk.feature.base.handler;

import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.entity.net.VisitorLoginBean;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Visitor login: with the visitor account kept on this device, or a new one the server creates.
 */
public class ExperienceViewHandler {

    private static ExperienceViewHandler sInstance;

    /**
     * Lazy creation with no locking; registration happens only together with creation, so the
     * handler is subscribed at most once.
     */
    public static ExperienceViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ExperienceViewHandler();
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    public void obtainData() {
        RequestHelper.doPellatroVisitorLogin();
    }

    /**
     * The server's answer (VisitorLoginIn): the visitor's password is the one VisitorLoginIn kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitorLogin(ExperienceEventWrap wrap) {
        VisitorLoginBean.DetailData data = wrap.visitorLoginBean.getData();
        AccountBean bean = new AccountBean();
        bean.setAccountType(AccountBean.AccountType.VISITOR.getType());
        bean.setUserName(data.getPlat_user_name());
        // The answer does not supply the password, so the value stored in shared preferences fills
        // it.
        bean.setUserPassword(SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.VISITOR_PASSWORD));
        bean.setUserId(data.getUid());
        bean.setUserToken(data.getToken());
        bean.setLoginTime(data.getLogin_time());
        bean.setCreateTime(data.getCtime());
        bean.setGameId(data.getGame_id());
        AccountUtils.getInstance().loginSuccess(bean);
    }

    /**
     * Carries the server's visitor-login answer from the network layer to onVisitorLogin.
     */
    public static class ExperienceEventWrap {
        public final VisitorLoginBean visitorLoginBean;

        public ExperienceEventWrap(VisitorLoginBean visitorLoginBean) {
            this.visitorLoginBean = visitorLoginBean;
        }
    }
}
