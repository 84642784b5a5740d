package com.obvifen.base_lib;

/**
 * Called when the user confirms a ConfirmDialog or ChoiceDialog.
 */
public interface X3DListener {
    /**
     * This takes no arguments and returns nothing, so it only reports that the user confirmed.
     */
    void x3dCallback();
}
