/*
 * Drives the activity's Load_Admob and Show_Admob platform functions and reads what comes back
 * through UnityPlayer.messages, whose entries hold target, method and message at indexes 0, 1 and
 * 2. A shown ad is a dialog that answers "1" only when left to finish, and a slot must be loaded
 * again before each show.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Load_Admob / Show_Admob answer the script's callback for each slot. */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private X3DGameActivity activity;

    private static List<String> answers(String callback) {
        List<String> found = new ArrayList<>();
        // Locked while iterating, since answers may be added from other threads.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(callback)) found.add(m[2]);
            }
        }
        return found;
    }

    private List<String> call(String func, int slot, String callback) {
        // The slot goes in as a JSON string, so slot 12 gives {"ad_num":"12"}; idling afterwards
        // lets posted answers arrive before they are read.
        activity.CallPlatformFunc(func, "{\"ad_num\":\"" + slot + "\"}", callback);
        shadowOf(Looper.getMainLooper()).idle();
        return answers(callback);
    }

    @Before
    public void setUp() {
        // The message list is static, so it is cleared before the activity is built to keep
        // earlier tests' answers out.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
    }

    @Test
    public void everySlotLoadsAndOnlyAnAdShownToItsEndEarnsTheReward() {
        for (int slot = 1; slot <= 13; slot++) {
            assertEquals("load slot " + slot, "1", call("Load_Admob", slot, "onLoad" + slot).get(0));
        }
        call("Show_Admob", 12, "onShow");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the clock 5 s lets the ad run to its end, which answers "1" and dismisses the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("1", answers("onShow").get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // an ad shows once; the slot must load again
        assertEquals("0", call("Show_Admob", 12, "onShow").get(1));

        // closed before its end: no reward
        call("Load_Admob", 12, "onLoad");
        call("Show_Admob", 12, "onShow");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third onShow answer is "0", and the size check shows no other answer followed the
        // close.
        assertEquals("0", answers("onShow").get(2));
        assertEquals(3, answers("onShow").size());
    }

    @Test
    public void unknownSlotAnswersNothing() {
        call("Load_Admob", 14, "onLoad");
        call("Show_Admob", 0, "onShow");
        // Slots 14 and 0 fall outside the 1 to 13 loaded above, and neither call answers.
        assertEquals(0, answers("onLoad").size() + answers("onShow").size());
    }
}
