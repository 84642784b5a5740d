/*
 * Called when registration succeeds; it has no failure method.
 */
package com.pellatro.sdk.common.callback;

public interface IQdRegisterCallback {
    void success();
}
