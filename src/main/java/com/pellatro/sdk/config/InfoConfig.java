package com.pellatro.sdk.config;

/**
 * The device and app facts sent with every request; CoreManager fills them at init.
 */
public class InfoConfig {
    /**
     * Empty strings until init fills them, so any request sent earlier sends empty values.
     */
    public static String adid = "";
    public static String pellatroId = "";
    public static String systemVersion = "";
    public static String deviceType = "";
    public static String appVer = "";
    public static String packageName = "";
    public static String networkType = "";
    public static String androidId = "";
    public static String OAID = "";
}
