package com.pellatro.sdk.feature.base.handler;

import android.content.Context;

import com.pellatro.sdk.config.TempInfo;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.net.RequestHelper;

import java.util.Map;

/**
 * Member accounts (user name and password): login and registration.
 */
public class MemberLoginViewHandler {

    private static MemberLoginViewHandler sInstance;
    public Context mContext;

    public static MemberLoginViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MemberLoginViewHandler();
        }
        return sInstance;
    }

    /**
     * @param data     login_type "1", plat_user_name, password (also in TempInfo.memberLoginPassword)
     * @param oneClick true for the automatic login with the latest account
     */
    public void obtainData(Map<String, String> data, boolean oneClick) {
        // The password comes from TempInfo rather than from data, so TempInfo.memberLoginPassword
        // must be set before this call.
        RequestHelper.doPellatroLogin(data, new LoginListener(account(), oneClick, false));
    }

    public void register(Map<String, String> data) {
        // Registration is never a one-click login. On success it reports the registration and then
        // logs in.
        RequestHelper.doPellatroRegister(data, new LoginListener(account(), false, true));
    }

    /**
     * A new bean for each request, so every listener fills its own account.
     */
    private AccountBean account() {
        AccountBean bean = new AccountBean();
        bean.setAccountType(AccountBean.AccountType.MEMBER.getType());
        bean.setUserPassword(TempInfo.memberLoginPassword);
        return bean;
    }
}
