/*
 * Gives every channel SDK hook and activity lifecycle hook a default that only writes an info log
 * under one tag, and holds the activity that _Qdinit stores for subclasses.
 * PlatformHelper.getChannelId reads that activity through mActivity, so _Qdinit must have run
 * before it.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * The channel SDK adapter that PlatformHelper forwards to. Each default does nothing but log, so a
 * channel overrides what its SDK handles; _QdisSdkQuit answers false (no SDK quit flow) unless the
 * channel has one.
 */
public abstract class IQdSDKAbstract
{
    private static final String TAG = "IQdSDKAbstract";

    /**
     * Stays null until _Qdinit sets it.
     */
    protected Activity mActivity = null;

    /**
     * An override that skips super must set mActivity itself.
     */
    public void _Qdinit(Activity context)
    {
        Log.i(TAG, "_Qdinit");
        mActivity = context;
    }

    public void _QdopenLogin()
    {
        Log.i(TAG, "_QdopenLogin");
    }

    public void _QdSendStatistic(String key, String value)
    {
        // Only the key is logged; the value is dropped.
        Log.i(TAG, "_QdSendStatistic " + key);
    }

    /**
     * The default starts no payment and sends no result back to the game.
     */
    public void _QdopenPay(int nProductType, int payType, int nMoney, int productIndex, int serverId, int roleId,
                           String szProductId, String szProductName, String serverName, String itemDesc,
                           float roleMoney, String userName, String szCpOrder, String goodsId, String money, String extend)
    {
        Log.i(TAG, "_QdopenPay");
    }

    public void _QdsetUserInfo(int currentStep, int serverId, int roleId, String url, String extraInfo,
                               String serverName, String roleName, int roleLevel, String gameMoney)
    {
        Log.i(TAG, "_QdsetUserInfo");
    }

    public void _Qdlogout(String loginOption)
    {
        Log.i(TAG, "_Qdlogout");
    }

    public void _Qdexit()
    {
        Log.i(TAG, "_Qdexit");
    }

    public void _QdonResume()
    {
        Log.i(TAG, "_QdonResume");
    }

    public void _QdonPause()
    {
        Log.i(TAG, "_QdonPause");
    }

    public void _QdonActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the request code is logged; result code and data are ignored.
        Log.i(TAG, "_QdonActivityResult " + requestCode);
    }

    public void _QdonStop()
    {
        Log.i(TAG, "_QdonStop");
    }

    public void _QdonRestart()
    {
        Log.i(TAG, "_QdonRestart");
    }

    public void _QdonNewIntent(Intent intent)
    {
        Log.i(TAG, "_QdonNewIntent");
    }

    public void _QdonDestory()
    {
        Log.i(TAG, "_QdonDestory");
    }

    /**
     * PlatformHelper.doSdkQuit calls _Qdexit whatever this returns.
     */
    public boolean _QdisSdkQuit()
    {
        return false;
    }
}
