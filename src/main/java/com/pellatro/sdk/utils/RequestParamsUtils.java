/*
 * Builds the parameter maps shared by the SDK's server requests. getBaseCommonParams gathers game,
 * channel, time, language, CSRF token and device fields from SdkConfig and InfoConfig.
 * getFloatWindowParams extends those with the online user's login and role data and signs the
 * result.
 */
package com.pellatro.sdk.utils;

import com.pellatro.sdk.config.InfoConfig;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.config.SdkConfig;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RequestParamsUtils {
    /**
     * 获取所有请求的公共参数
     */
    public static Map<String, String> getBaseCommonParams() {
        // A new map is made on each call, so callers can add and sign their own keys without
        // affecting others, and values are read from the config classes at call time.
        Map<String, String> params = new HashMap<>();
        params.put("game_id", SdkConfig.getgGameId());
        params.put("channel_id", SdkConfig.getgChannelId());
        params.put("time", System.currentTimeMillis() + "");
        params.put("lang", SdkConfig.getLanguage());
        // This is the short standard-time name of the default zone, and the float-window request
        // URL-encodes it before signing.
        params.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        params.put("csrftoken", SdkConfig.getCsrfToken());
        params.put("sdk_version", "1.0.1.6");
        params.put("adid", InfoConfig.adid);
        params.put("sdkdevid", InfoConfig.pellatroId);
        params.put("system_version", InfoConfig.systemVersion);
        params.put("device_type", InfoConfig.deviceType);
        params.put("app_ver", InfoConfig.appVer);
        params.put("package_name", InfoConfig.packageName);
        params.put("network_type", InfoConfig.networkType);
        params.put("system_type", "android");
        params.put("android_id", InfoConfig.androidId);
        params.put("oaid",  InfoConfig.OAID);
        return params;
    }

    /**
     * Replaces the value under KEY in place with its URL-encoded form and returns the same map.
     * KEY must map to a non-null value, because URLEncoder.encode throws on null.
     */
    static public Map<String, String> setEncode(Map<String, String> src, String KEY) {
        String string = src.get(KEY);
        src.put(KEY, URLEncoder.encode(string));
        return src;
    }

    public static Map<String, String> getFloatWindowParams(String type) {
        // Returns null when isStringValid rejects the login key, so callers must check for null
        // before using the map.
        if (!StringUtils.isStringValid(SdkConfig.getgLoginKey())) {
            Logger.e("sdk params LoginKey is null");
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.putAll(setEncode(getBaseCommonParams(), "timezone"));
        //基础登录属性
        params.put("login_type", OnlineUserInfo.loginType);
        params.put("plat_user_name", OnlineUserInfo.userName);
        params.put("password", OnlineUserInfo.userPassword);
        params.put("role_id", OnlineUserInfo.getRoleId());
        params.put("role_name", OnlineUserInfo.getRoleName());
        params.put("server_id", OnlineUserInfo.getServerId());
        params.put("server_name", OnlineUserInfo.getServerName());
        params.put("role_level", OnlineUserInfo.getRoleLevel());
        params.put("role_ctime", OnlineUserInfo.getCreateTime());
        params.put("floatwin_module", type);
        // Signed after the timezone is encoded and all user fields are added, so the signature
        // covers every one of those values.
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        return params;
    }
}
