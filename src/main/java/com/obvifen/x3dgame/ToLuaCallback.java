package com.obvifen.x3dgame;

/**
 * Script callback names of the requests whose results come back later through the SDK's single
 * invitation callback.
 */
public class ToLuaCallback
{
    /**
     * Each holds the script callback name for its pending request; empty until set.
     */
    public static String getInvationCodeCallback = "";
    public static String bindInvitationCodeCallback = "";
    public static String getInvitationStatisticCallback = "";
}
