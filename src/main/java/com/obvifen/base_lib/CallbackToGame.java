package com.obvifen.base_lib;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to the game: method `method` of the Unity game object GameMain.
 */
public class CallbackToGame
{
    private static final String RECEIVER = "GameMain";

    public static void send(String method, String msg)
    {
        QLog.Log("CallbackToGame", method + " : " + msg);
        // Unity calls the method named on the GameMain object, with msg as its one string
        // argument.
        UnityPlayer.UnitySendMessage(RECEIVER, method, msg);
    }
}
