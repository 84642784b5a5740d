package com.pellatro.sdk.entity;

/**
 * Binds the player to the invitation code of another player.
 */
public class InvitationBindInfoBean extends InvitationBaseBean {
    /**
     * The other player's invitation code; null until setCode is called.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
