/*
 * Plain holder for one account: the login answer's user id, name, token, times and game id, the
 * account type code, and the typed password and phone. Every field starts null and changes only
 * through its setter; nothing is checked or derived. AccountType maps each login kind to its
 * string code, and accountType holds such a code as a plain string rather than as the enum.
 */
package com.pellatro.sdk.entity;

/**
 * One account of the player as the SDK knows it: what a login answered, plus the password and
 * phone the player typed, so that AccountUtils can keep it and log in again with it.
 */
public class AccountBean {

    /**
     * Login types as the server names them in "login_type".
     */
    public enum AccountType {
        /**
         * Codes run from "0" to "5" in declaration order. Compare getType() with the stored
         * string; for example, PHONE.getType() is "2".
         */
        VISITOR("0"),
        MEMBER("1"),
        PHONE("2"),
        FACEBOOK("3"),
        GOOGLE("4"),
        TWITTER("5");

        private final String type;

        AccountType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String userName;
    private String userPassword;
    private String userId;
    private String userToken;
    private String loginTime;
    private String gameId;
    private String createTime;
    /**
     * Holds an AccountType code string such as "1" for MEMBER, not the enum.
     * OnlineUserInfo.setUserInfo copies it into both loginType and accountType.
     */
    private String accountType;
    private String phoneNumber;
    private String phoneAreaCode;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }
}
