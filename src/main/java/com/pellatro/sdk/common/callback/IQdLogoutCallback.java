/*
 * Called when logout succeeds; it has no failure method.
 */
package com.pellatro.sdk.common.callback;

public interface IQdLogoutCallback {
    void success();
}
