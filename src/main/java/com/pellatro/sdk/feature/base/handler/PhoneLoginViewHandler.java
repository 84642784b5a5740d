package com.pellatro.sdk.feature.base.handler;

import android.content.Context;

import com.pellatro.sdk.config.TempInfo;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.net.RequestHelper;

import java.util.Map;

/**
 * Phone accounts (area code, phone number and password): login and registration.
 */
public class PhoneLoginViewHandler {

    private static PhoneLoginViewHandler sInstance;
    public Context mContext;

    public static PhoneLoginViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneLoginViewHandler();
        }
        return sInstance;
    }

    /**
     * @param data     login_type "2", phone, area_code, password (also in TempInfo.phoneLoginPassword)
     * @param oneClick true for the automatic login with the latest account
     */
    public void obtainData(Map<String, String> data, boolean oneClick) {
        // The password comes from TempInfo.phoneLoginPassword. Phone and area code are copied from
        // data, since the server's answer fills only name, id, token, times and game id.
        RequestHelper.doPellatroLogin(data, new LoginListener(account(data), oneClick, false));
    }

    public void register(Map<String, String> data) {
        // Registration is never a one-click login; on success it reports the registration and then
        // logs in.
        RequestHelper.doPellatroRegister(data, new LoginListener(account(data), false, true));
    }

    private AccountBean account(Map<String, String> data) {
        AccountBean bean = new AccountBean();
        bean.setAccountType(AccountBean.AccountType.PHONE.getType());
        bean.setUserPassword(TempInfo.phoneLoginPassword);
        bean.setPhoneNumber(data.get("phone"));
        bean.setPhoneAreaCode(data.get("area_code"));
        return bean;
    }
}
