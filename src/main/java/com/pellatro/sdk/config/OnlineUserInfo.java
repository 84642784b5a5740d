/*
 * Holds, in static fields shared by the whole process, the account from the last successful login
 * and the role and server the game reported later. setUserInfo fills the account fields from a
 * bean. The role setters fill the rest one at a time. clearUserInfo sets every string back to
 * empty and the enter flag to false.
 */
package com.pellatro.sdk.config;

import com.pellatro.sdk.entity.AccountBean;

/**
 * The account logged in now and the role the game last reported; empty when nobody is logged in.
 */
public class OnlineUserInfo {
    public static String userName = "";
    public static String userId = "";
    public static String userPassword = "";
    public static String loginType = "";
    public static String accountType = "";

    private static String createTime = "";
    private static String roleId = "";
    private static String roleName = "";
    private static String roleLevel = "";
    private static String serverId = "";
    private static String serverName = "";
    /**
     * False until setIsEnterService(true) is called; clearUserInfo sets it back to false.
     */
    private static boolean isEnterService = false;

    /**
     * Takes the account of a successful login.
     */
    public static void setUserInfo(AccountBean bean) {
        // A null bean throws NullPointerException here, before any field changes; null values from
        // the bean are stored as null, not as empty strings.
        userName = bean.getUserName();
        userId = bean.getUserId();
        userPassword = bean.getUserPassword();
        // loginType and accountType both take the bean's account type code.
        loginType = bean.getAccountType();
        accountType = bean.getAccountType();
        createTime = bean.getCreateTime();
    }

    /**
     * Also clears the role and server fields, which setUserInfo never touches, so a login after
     * this starts with no role.
     */
    public static void clearUserInfo() {
        userName = "";
        userId = "";
        userPassword = "";
        loginType = "";
        accountType = "";
        createTime = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
        serverId = "";
        serverName = "";
        isEnterService = false;
    }

    public static String getCreateTime() {
        return createTime;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static void setRoleId(String id) {
        roleId = id;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static void setRoleName(String name) {
        roleName = name;
    }

    public static String getRoleLevel() {
        return roleLevel;
    }

    public static void setRoleLevel(String level) {
        roleLevel = level;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void setServerId(String id) {
        serverId = id;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String name) {
        serverName = name;
    }

    public static boolean getIsEnterService() {
        return isEnterService;
    }

    public static void setIsEnterService(boolean enter) {
        isEnterService = enter;
    }
}
