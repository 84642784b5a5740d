/*
 * Receives the result of phone binding: the bound phone, or an error message.
 */
package com.pellatro.sdk.common.callback;

public interface IQdBindPhoneCallback {
    void success(String bindPhone);

    void fail(String errorMsg);
}
