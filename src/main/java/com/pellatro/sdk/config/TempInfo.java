package com.pellatro.sdk.config;

/**
 * The password typed for a login in progress, kept until the login's answer arrives so that the
 * account can be stored with it.
 */
public class TempInfo {
    /**
     * One password per login form: member login and phone login.
     */
    public static String memberLoginPassword = "";
    public static String phoneLoginPassword = "";
}
