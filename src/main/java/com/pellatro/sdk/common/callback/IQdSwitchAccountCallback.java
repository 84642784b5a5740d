/*
 * Asks the game to switch accounts; CallbackManager only stores it and returns it.
 */
package com.pellatro.sdk.common.callback;

public interface IQdSwitchAccountCallback {
    void doSwitchAccount();
}
