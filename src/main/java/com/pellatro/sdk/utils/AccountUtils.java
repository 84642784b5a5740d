package com.pellatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.main.ViewManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, latest last, kept in the preferences; the next
 * login logs in again with the latest one.
 */
public class AccountUtils {

    private static final String FILE_NAME = "pellatro_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static AccountUtils sInstance;
    private final Gson gson = new Gson();

    public static AccountUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AccountUtils();
        }
        return sInstance;
    }

    /**
     * SharedPreferencesUtils.sContext must be set first.
     */
    private SharedPreferences preferences() {
        return SharedPreferencesUtils.sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private List<AccountBean> selectAll() {
        // The first read gets "[]", which gives an empty list. A stored "null" parses to null and
        // is handled below.
        List<AccountBean> accounts = gson.fromJson(preferences().getString(KEY_ACCOUNTS, "[]"),
                new TypeToken<List<AccountBean>>() {
                }.getType());
        return accounts == null ? new ArrayList<AccountBean>() : accounts;
    }

    /**
     * Keeps the account as the latest one, in place of any kept account of the same user name.
     */
    private void saveAccount(AccountBean bean) {
        List<AccountBean> accounts = selectAll();
        // The loop runs backwards so removing an entry does not skip the next one. Every entry
        // with the same name is removed.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getUserName().equals(bean.getUserName())) {
                accounts.remove(i);
            }
        }
        accounts.add(bean);
        preferences().edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).apply();
    }

    public AccountBean selectLatestAccount() {
        List<AccountBean> accounts = selectAll();
        // The latest account is the last one in the list.
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    public AccountBean selectVisitorAccount() {
        List<AccountBean> accounts = selectAll();
        // Searches from the end, so the most recent visitor account wins.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (AccountBean.AccountType.VISITOR.getType().equals(accounts.get(i).getAccountType())) {
                return accounts.get(i);
            }
        }
        return null;
    }

    /**
     * A login succeeded: the account is kept, remembered for the next automatic login (visitors
     * log in again from the login view), the login view closes and the game hears of it.
     */
    public void loginSuccess(AccountBean bean) {
        saveAccount(bean);
        // A visitor login leaves the stored ONE_CLICK_LOGIN value as it was.
        if (!AccountBean.AccountType.VISITOR.getType().equals(bean.getAccountType())) {
            SharedPreferencesUtils.put(SharedPreferencesUtils.PellatroInfo.ONE_CLICK_LOGIN, bean.getAccountType());
        }
        // Requires ViewManager.init to have run.
        ViewManager.getInstance().dismissDialog();
        CallbackManager.getInstance().pellatroLoginSuccess(bean);
    }
}
