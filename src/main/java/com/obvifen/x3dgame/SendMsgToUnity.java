package com.obvifen.x3dgame;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Sends script calls to the game object that receives them on the Unity side.
 */
public class SendMsgToUnity
{
    private static final String TAG = "SendMsgToUnity";
    /** The game object in the Unity scene that receives platform messages. */
    private static final String RECEIVER = "GameMain";
    /**
     * This stays null until init; send checks it to know whether messages can go out yet.
     */
    private static String sReceiver = null;

    public static void init()
    {
        sReceiver = RECEIVER;
    }

    /** Messages sent before init are dropped, since there is no receiver yet. */
    static void send(String method, String msg)
    {
        if (sReceiver == null)
        {
            Log.e(TAG, "send before init, dropped: " + method);
            return;
        }
        // method names the script function, and msg is its single string argument.
        UnityPlayer.UnitySendMessage(sReceiver, method, msg);
    }
}
