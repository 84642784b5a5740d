package com.obvifen.x3dgame;

import android.util.Log;

import java.util.HashMap;

/**
 * Registry of the platform functions the game's scripts call by name, and the way back to the
 * scripts (CallScriptFunc).
 */
public class PlatformInterfaceManager
{
    private static final String TAG = "PlatformInterfaceManager";
    private static PlatformInterfaceManager sInstance = null;

    private final HashMap<String, PlatformInterface> mFuncs = new HashMap<String, PlatformInterface>();

    /**
     * Synchronized so that two first callers cannot create two registries.
     */
    public static synchronized PlatformInterfaceManager Instance()
    {
        if (sInstance == null)
        {
            sInstance = new PlatformInterfaceManager();
        }
        return sInstance;
    }

    /** A later registration under the same name replaces the earlier one. */
    public synchronized void RegistPlatformFunc(String name, PlatformInterface func)
    {
        mFuncs.put(name, func);
    }

    /** Returns the function's result, or null when no function has that name. */
    public String CallPlatformFunc(String name, String data, String func_param)
    {
        PlatformInterface func;
        // Only the lookup is locked. The function runs outside the lock, so a slow or re-entrant
        // function does not block registration.
        synchronized (this)
        {
            func = mFuncs.get(name);
        }
        if (func == null)
        {
            Log.e(TAG, "CallPlatformFunc: no platform function " + name);
            return null;
        }
        return func.PlatformFunc(data, func_param);
    }

    /** Calls the script function `func` with `data`. */
    public void CallScriptFunc(String func, String data)
    {
        Log.i(TAG, "CallScriptFunc " + func + " : " + data);
        // Before SendMsgToUnity.init this call is dropped, so early callbacks never reach the
        // script.
        SendMsgToUnity.send(func, data);
    }
}
