package com.pellatro.sdk.feature.base.handler;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.main.ViewManager;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The answer of a member, phone or social login (or registration): the account, already holding
 * its type and what the player typed, takes the server's user data and logs in. A failed
 * automatic login (oneClick) shows the login view.
 */
class LoginListener implements RequestHelper.ResultListener {
    private final AccountBean account;
    private final boolean oneClick;
    private final boolean register;

    LoginListener(AccountBean account, boolean oneClick, boolean register) {
        this.account = account;
        this.oneClick = oneClick;
        this.register = register;
    }

    @Override
    public void onSuccess(JsonObject data) {
        account.setUserName(string(data, "plat_user_name"));
        account.setUserId(string(data, "uid"));
        account.setUserToken(string(data, "token"));
        account.setLoginTime(string(data, "login_time"));
        account.setCreateTime(string(data, "ctime"));
        account.setGameId(string(data, "game_id"));
        // Registration success is reported before loginSuccess, so the game hears of the
        // registration first.
        if (register) {
            CallbackManager.getInstance().pellatroRegisterSuccess();
        }
        AccountUtils.getInstance().loginSuccess(account);
    }

    @Override
    public void onFail(String message) {
        ToastUtils.show(message);
        CallbackManager.getInstance().pellatroLoginFail(message);
        // Only the automatic login falls back to the login view. A login the player started gets
        // only the toast and the fail callback.
        if (oneClick) {
            ViewManager.getInstance().showLoginView();
        }
    }

    /**
     * A missing or JSON-null member becomes "", so the setters never receive null. For example,
     * {"uid":null} gives a uid of "".
     */
    private static String string(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
