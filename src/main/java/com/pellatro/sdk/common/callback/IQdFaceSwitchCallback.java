/*
 * Receives the face switch result as two status strings and a number, or a failure message.
 */
package com.pellatro.sdk.common.callback;

public interface IQdFaceSwitchCallback {
    void success(String facestatus, String btn_status, int num);

    void fail(String result);
}
