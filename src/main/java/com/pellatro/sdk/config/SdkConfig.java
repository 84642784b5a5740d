/*
 * Keeps the SDK's settings in static fields: what the game supplies at init, what the server's
 * init config returns, the csrf token from server answers, and the server address read from the
 * manifest. Setters replace a value as a whole. Getters return the stored objects themselves, so
 * an array or map handed out is the same one held here. Strings start empty, except the server
 * address, which stays null until getServerUrl first reads it. The two maps start null until they
 * are set.
 */
package com.pellatro.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The SDK's settings: what the game passed to init, and what the server's init config answered.
 */
public class SdkConfig {
    private static String gGameId = "";
    private static String gLoginKey = "";
    private static String gGameName = "";
    private static String gChannelId = "";
    /**
     * False until setDebugState(true) is called.
     */
    private static boolean debugState = false;
    private static boolean isReportPayEvent = false;
    private static String language = "";
    /**
     * Written through setCsrfToken, which BaseBean.updateCsrfToken calls; empty until then.
     */
    private static String csrfToken = "";

    private static boolean showFloatWindow = false;
    private static String[] thirdPartyLogin = new String[0];
    private static String pre_register_pid = "";
    private static String andReviewUrl = "";
    private static String contact_us_url = "";
    /**
     * Null until setAdjust_config is called, and the same holds for report_config, so callers must
     * check for null.
     */
    private static HashMap<String, String> adjust_config;
    private static HashMap<String, Object> report_config;
    private static String serverUrl;

    /**
     * The SDK server's address, the manifest meta-data pellatro_server_url (read once).
     */
    public static String getServerUrl(Context context) {
        // The value is cached after the first non-null read. A missing meta-data key yields null,
        // which leaves the cache unset, so the next call reads the manifest again.
        if (serverUrl == null) {
            try {
                serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("pellatro_server_url");
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup failure is rethrown as an unchecked exception, so this path never
                // returns a null address.
                throw new IllegalStateException(e);
            }
        }
        return serverUrl;
    }

    public static String getgGameId() {
        return gGameId;
    }

    public static void setgGameId(String gameId) {
        gGameId = gameId;
    }

    public static String getgLoginKey() {
        return gLoginKey;
    }

    public static void setgLoginKey(String loginKey) {
        gLoginKey = loginKey;
    }

    public static void setgGameName(String gameName) {
        gGameName = gameName;
    }

    public static String getgChannelId() {
        return gChannelId;
    }

    public static void setgChannelId(String channelId) {
        gChannelId = channelId;
    }

    public static boolean isDebugState() {
        return debugState;
    }

    public static void setDebugState(boolean debug) {
        debugState = debug;
    }

    public static boolean isOpenReportPayEvent() {
        return isReportPayEvent;
    }

    public static void setIsReportPayEvent(boolean reportPayEvent) {
        isReportPayEvent = reportPayEvent;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String token) {
        csrfToken = token;
    }

    public static boolean isShowFloatWindow() {
        return showFloatWindow;
    }

    public static void setShowFloatWindow(boolean show) {
        showFloatWindow = show;
    }

    public static String[] getThirdPartyLogin() {
        return thirdPartyLogin;
    }

    public static void setThirdPartyLogin(String[] otherLogin) {
        // Null becomes an empty array, so getThirdPartyLogin never returns null and callers can
        // iterate without a check.
        thirdPartyLogin = otherLogin == null ? new String[0] : otherLogin;
    }

    public static String getPre_register_pid() {
        return pre_register_pid;
    }

    public static void setPre_register_pid(String pid) {
        pre_register_pid = pid;
    }

    public static String getAndReviewUrl() {
        return andReviewUrl;
    }

    public static void setAndReviewUrl(String url) {
        andReviewUrl = url;
    }

    public static void setContact_us_url(String url) {
        contact_us_url = url;
    }

    /**
     * Returns the stored map itself, so changes made through it change the settings.
     */
    public static HashMap<String, String> getAdjust_config() {
        return adjust_config;
    }

    public static void setAdjust_config(HashMap<String, String> config) {
        adjust_config = config;
    }

    public static HashMap<String, Object> getReport_config() {
        return report_config;
    }

    public static void setReport_config(HashMap<String, Object> config) {
        report_config = config;
    }
}
