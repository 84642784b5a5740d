/*
 * Receives a payment's outcome: success, failure or cancellation, the last two with a message.
 */
package com.pellatro.sdk.common.callback;

public interface IQdPayCallback {
    void success();

    void fail(String error);

    void cancel(String error);
}
