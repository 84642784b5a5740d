// Stand-in for the Unity engine's UnityPlayer, not the real library.
// UnitySendMessage keeps every message the game would receive in `messages`, in order,
// so the host (example/UnityHost) and the tests can read them.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer
{
    public static Activity currentActivity;

    /** Each entry is {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg)
    {
        messages.add(new String[]{obj, method, msg});
    }
}
