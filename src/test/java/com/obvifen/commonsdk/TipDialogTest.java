/*
 * Tests the three TipDialog entry points on the game's activity. Each test shows a dialog and uses
 * shown() to run the main looper and take the latest dialog. It then finds the dialog's views by
 * resource name through TipDialog.getId and checks their text and visibility.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvifen.commonsdk.tip.TipDialog;
import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tip dialog's three forms, on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    private X3DGameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
    }

    private static TextView view(Dialog dialog, String id) {
        // Views are resolved by name at run time, so a name absent from the shown layout yields
        // null rather than a compile error.
        return dialog.findViewById(TipDialog.getId(dialog.getContext(), id));
    }

    private static Dialog shown() {
        // Idles first so that a show posted to the main thread has happened before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showMsgHidesDetailsUntilAsked() {
        TipDialog.showMsg(activity, "Network error", "timeout after 10s");
        Dialog dialog = shown();
        assertEquals("Network error", view(dialog, "obvifen_content_tv").getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "obvifen_detail_show_tv").getVisibility());
        TextView detail = view(dialog, "obvifen_detail_tv");
        assertEquals(View.GONE, detail.getVisibility());

        // Each click on the show-detail view toggles the detail: the first makes it visible with
        // the detail text, the second hides it again.
        view(dialog, "obvifen_detail_show_tv").performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("timeout after 10s", detail.getText().toString());
        view(dialog, "obvifen_detail_show_tv").performClick();
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void showMsgWithTitleShowsDetailsAtOnce() {
        TipDialog.showMsgWithTitle(activity, "Server says", "maintenance until 10:00");
        Dialog dialog = shown();
        // With a title, the toggle is hidden and the detail is shown at once.
        assertEquals(View.GONE, view(dialog, "obvifen_detail_show_tv").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "obvifen_detail_tv").getVisibility());
        assertEquals("maintenance until 10:00", view(dialog, "obvifen_detail_tv").getText().toString());
    }

    @Test
    public void showNoTitleMsgShowsOnlyTheText() {
        TipDialog.showNoTitleMsg(activity, "Saved");
        Dialog dialog = shown();
        assertEquals("Saved", view(dialog, "obvifen_detail_tv").getText().toString());
        // This form's layout has no content view, so the lookup gives null.
        assertEquals(null, view(dialog, "obvifen_content_tv"));
    }
}
