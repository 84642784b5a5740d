package com.obvifen.x3dgame;

/**
 * A platform function the game's scripts reach through CallPlatformFunc(name, data, func_param).
 * The return value goes straight back to the script.
 */
public interface PlatformInterface
{
    /**
     * The script's data and func_param arrive unchanged, and a null return reaches the script as
     * null.
     */
    String PlatformFunc(String data, String func_param);
}
