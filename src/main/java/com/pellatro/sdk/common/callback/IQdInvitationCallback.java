/*
 * Receives invitation results: the player's own code, the amount and people statistics, and the
 * bind outcome, each paired with a failure method.
 */
package com.pellatro.sdk.common.callback;

public interface IQdInvitationCallback {
    void getcodesuccess(String code);

    void getcodefail(String error);

    void getdetailsuccess(String totalAmount, String totalPeople);

    void getdetailfail(String error);

    void getbindsuccess(boolean success);

    void getbindfail(String error);
}
