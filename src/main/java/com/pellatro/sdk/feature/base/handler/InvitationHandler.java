/*
 * Sends one invitation request for the online user and routes its result to a matching success or
 * failure callback of CallbackManager. Every request carries uid and plat_user_name from
 * OnlineUserInfo, and only the bind request adds the bean's code. No state is kept between calls.
 * Unlike the login handlers, this singleton does not register with an EventBus, because answers
 * come back through the listeners.
 */
package com.pellatro.sdk.feature.base.handler;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.entity.InvitationBaseBean;
import com.pellatro.sdk.entity.InvitationBindInfoBean;
import com.pellatro.sdk.entity.InvitationCodeInfoBean;
import com.pellatro.sdk.net.RequestHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Invitation requests of the online user; the bean's type picks the request and the invitation
 * callback that answers.
 */
public class InvitationHandler {

    private static InvitationHandler sInstance;

    public static InvitationHandler getInstance() {
        if (sInstance == null) {
            sInstance = new InvitationHandler();
        }
        return sInstance;
    }

    public void obtainData(InvitationBaseBean bean) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", OnlineUserInfo.userId);
        data.put("plat_user_name", OnlineUserInfo.userName);
        // Example: an InvitationCodeInfoBean sends action "code", and on success the answer's
        // "code" member is reported as a string.
        if (bean instanceof InvitationCodeInfoBean) {
            RequestHelper.doPellatroInvitation("code", data, new RequestHelper.ResultListener() {
                @Override
                public void onSuccess(JsonObject result) {
                    // The answer must hold a "code" member, because Gson's get returns null for a
                    // missing key.
                    CallbackManager.getInstance().pellatroGetCodeSuccess(result.get("code").getAsString());
                }

                @Override
                public void onFail(String message) {
                    CallbackManager.getInstance().pellatroGetCodeFail(message);
                }
            });
        } else if (bean instanceof InvitationBindInfoBean) {
            data.put("code", ((InvitationBindInfoBean) bean).getCode());
            RequestHelper.doPellatroInvitation("bind", data, new RequestHelper.ResultListener() {
                @Override
                public void onSuccess(JsonObject result) {
                    // The bind answer's content is not read; a successful response alone reports
                    // true.
                    CallbackManager.getInstance().pellatroBindCodeSuccess(true);
                }

                @Override
                public void onFail(String message) {
                    CallbackManager.getInstance().pellatroBindCodeFail(message);
                }
            });
        } else {
            RequestHelper.doPellatroInvitation("detail", data, new RequestHelper.ResultListener() {
                @Override
                public void onSuccess(JsonObject result) {
                    // Both totals are read with getAsString, so numeric JSON values arrive in
                    // their text form.
                    CallbackManager.getInstance().pellatroGetDetailSuccess(result.get("total_amount").getAsString(),
                            result.get("total_people").getAsString());
                }

                @Override
                public void onFail(String message) {
                    CallbackManager.getInstance().pellatroGetDetailFail(message);
                }
            });
        }
    }
}
