package com.pellatro.sdk.entity;

/**
 * Asks for the player's own invitation code.
 */
public class InvitationCodeInfoBean extends InvitationBaseBean {
}
