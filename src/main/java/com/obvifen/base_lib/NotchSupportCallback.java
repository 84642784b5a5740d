package com.obvifen.base_lib;

/**
 * Receives the length of the display cutout (notch) in pixels, 0 when the screen has none.
 */
public interface NotchSupportCallback {
    /**
     * Called at most once per notchsupport call, on the UI thread, and never below Android P.
     */
    void cutoutLengthAndroidP(float length);
}
