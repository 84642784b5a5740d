/*
 * Shows a text input with an OK button docked at the bottom of the activity window over the soft
 * keyboard, and keeps its text and active flag in fields the game reads directly. init must give
 * the single shared instance an Activity before any other call. Each open builds a new dialog;
 * closing only hides it, so SetActive(true) can show the same dialog and text again.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's text input: an input line with an OK button at the bottom of the screen, above the
 * system keyboard. The game polls GetText/IsActive/GetHeight; confirming or closing it makes it
 * inactive.
 */
public class qdKeyBoardHelper {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static qdKeyBoardHelper sInstance;

    /**
     * Must be an Activity: opening, SetText, SetActive and GetHeight all cast it.
     */
    private Context mContext;
    private Dialog mDialog;
    private EditText mEditText;
    /**
     * Never null: both the open call and SetText map null to an empty string.
     */
    private String mText = "";
    private boolean mActive = false;

    public static qdKeyBoardHelper getInstance() {
        if (sInstance == null) sInstance = new qdKeyBoardHelper();
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * @param inputType1 Unity keyboard type: 0 default, 1 ASCII, 2 numbers and punctuation, 3 URL,
     *                   4 number pad, 5 phone pad, 6 name/phone, 7 e-mail
     * @param inputType2 the keyboard's action key (EditorInfo.IME_ACTION_*); 0 gives "done"
     */
    public void qdKeyBoardOpen(final String text, final int inputType1, final boolean multiline, final boolean autoCorrect,
                               final boolean autoCapitalize, final boolean secure, final String placeHolder, final int inputType2) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Dismisses any input still showing before the dialog field is replaced, so two
                // inputs never stack.
                close();
                mText = text == null ? "" : text;
                mEditText = new EditText(mContext);
                // For example inputType1 7 with secure true gives the e-mail text class plus the
                // password variation bits.
                mEditText.setInputType(inputType(inputType1, multiline, autoCorrect, autoCapitalize, secure));
                // 0 stands for no action and becomes Done; any other value is used as the IME
                // action as it is.
                mEditText.setImeOptions(inputType2 == 0 ? EditorInfo.IME_ACTION_DONE : inputType2);
                mEditText.setHint(placeHolder);
                mEditText.setText(mText);
                // Puts the caret after the last character.
                mEditText.setSelection(mText.length());
                mEditText.setTextColor(Color.BLACK);
                mEditText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(Editable s) {
                        // Keeps mText equal to the field so GetText never has to touch the view.
                        mText = s.toString();
                    }
                });
                mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any editor action, not only Done, closes the input; returning true
                        // consumes it.
                        close();
                        return true;
                    }
                });
                Button ok = new Button(mContext);
                ok.setText(android.R.string.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        close();
                    }
                });

                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setBackgroundColor(Color.WHITE);
                // Zero width with weight 1 gives the input all the width the OK button leaves.
                layout.addView(mEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(layout);
                Window window = mDialog.getWindow();
                // A transparent window background and full-width layout make the strip span the
                // screen edge to edge.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Asks for the keyboard to open with the dialog and for the dialog window to
                // resize above it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    public void onDismiss(android.content.DialogInterface dialog) {
                        // Also runs when the user backs out of the dialog, so IsActive turns false
                        // without a call to close.
                        mActive = false;
                    }
                });
                mDialog.show();
                mEditText.requestFocus();
                // Set only after show; the dismiss listener or close clears it.
                mActive = true;
            }
        });
    }

    /**
     * Maps the Unity keyboard type to an InputType; an unknown type falls back to plain text.
     */
    private static int inputType(int type, boolean multiline, boolean autoCorrect, boolean autoCapitalize, boolean secure) {
        int result;
        switch (type) {
            case 2: result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED; break;
            case 3: result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI; break;
            case 4: result = InputType.TYPE_CLASS_NUMBER; break;
            case 5: result = InputType.TYPE_CLASS_PHONE; break;
            case 6: result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME; break;
            case 7: result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
            default: result = InputType.TYPE_CLASS_TEXT; break;
        }
        // Text flags only apply to the text class; e.g. type 4 with multiline true stays
        // TYPE_CLASS_NUMBER.
        if ((result & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (multiline) result |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (autoCorrect) result |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            if (autoCapitalize) result |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            if (secure) result |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (secure && (result & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            // Number classes get a numeric password variation when secure; the phone class ignores
            // secure.
            result |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return result;
    }

    /** Dismisses the input; the dialog is kept so that SetActive(true) can show it again. */
    private void close() {
        // Works before any open, when mDialog is still null.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when nothing was showing, so a stale true cannot stay.
        mActive = false;
    }

    public String GetText() {
        return mText;
    }

    public void SetText(final String text) {
        // Stored at once so GetText returns the new text before the UI thread updates the field.
        mText = text == null ? "" : text;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Skipping equal text avoids a needless TextWatcher round and a caret jump.
                if (mEditText != null && !mEditText.getText().toString().equals(mText)) {
                    mEditText.setText(mText);
                    mEditText.setSelection(mText.length());
                }
            }
        });
    }

    public boolean IsActive() {
        return mActive;
    }

    /** Inactive closes the input; active opens it again with the current text. */
    public void SetActive(final boolean active) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (!active) {
                    close();
                } else if (!mActive && mDialog != null) {
                    mDialog.show();
                    mEditText.requestFocus();
                    mActive = true;
                }
            }
        });
    }

    /** Height in pixels of the screen part that the keyboard (and input line) covers; 0 when closed. */
    public int GetHeight() {
        if (!mActive) return 0;
        View root = ((Activity) mContext).getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Root height minus the visible frame's bottom is the keyboard's height, e.g. 2400 minus
        // 1500 gives 900.
        int covered = root.getRootView().getHeight() - visible.bottom;
        if (mDialog != null && mDialog.isShowing()) {
            // Adds the input strip, e.g. 150 more for 1050 in all.
            covered += mDialog.getWindow().getDecorView().getHeight();
        }
        // Never returns a negative height.
        return Math.max(0, covered);
    }
}
