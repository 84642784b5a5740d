/*
 * Takes a gift result as one boolean; CallbackManager only stores it and returns it.
 */
package com.pellatro.sdk.common.callback;

public interface IQdGiftResultCallback {
    void OnResult(boolean result);
}
