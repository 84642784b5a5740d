/*
 * Carries one payment request from the game: the server and role it is for, the amount, product
 * id, item description, cpOrder, extra data and the channel to pay through. Every value except the
 * channel is a string, and nothing here checks or converts any value. Each field starts null and
 * changes only through its setter.
 */
package com.pellatro.sdk.entity;

/**
 * What the game hands over for one payment.
 */
public class PayInfoBean {

    /**
     * Only two channels exist; payChannel stays null until setPayChannel is called, so readers
     * must handle that case.
     */
    public enum PayChannel {
        GOOGLE,
        OFFICIAL
    }

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Kept as the text the game passed, for example "4.99", and never parsed here.
     */
    private String money;
    private String productId;
    private String itemDesc;
    private String cpOrder;
    private String extra;
    private PayChannel payChannel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }
}
