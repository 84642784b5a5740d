package com.pellatro.sdk.utils;

/**
 * Told when the wait for the SDK's init has ended (QdSdkManager.isInit says how).
 */
public interface initCallback {
    /**
     * Called on the main thread, once, after the waiting dialog closes.
     */
    void checkEnd();
}
