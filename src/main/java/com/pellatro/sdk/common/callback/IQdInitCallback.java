/*
 * Called when SDK init succeeds; it has no failure method.
 */
package com.pellatro.sdk.common.callback;

public interface IQdInitCallback {
    void success();
}
