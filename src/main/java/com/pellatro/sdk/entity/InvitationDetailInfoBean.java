package com.pellatro.sdk.entity;

/**
 * Asks for the statistics of the player's invitations (total amount, total people).
 */
public class InvitationDetailInfoBean extends InvitationBaseBean {
}
