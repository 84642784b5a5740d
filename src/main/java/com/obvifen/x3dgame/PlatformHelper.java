package com.obvifen.x3dgame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.base_lib.CallbackToGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the activity asks of the channel SDK, forwarded to the adapter that
 * PlatformInterfaceDelegation.Init created, and the SDK's results sent on to the game.
 */
public class PlatformHelper
{
    private static final String TAG = "PlatformHelper";

    /**
     * Set by PlatformInterfaceDelegation.Init. Every forwarding method below dereferences it, so
     * Init must run before any of them.
     */
    static IQdSDKAbstract sSdk = null;

    public static void openLogin()
    {
        sSdk._QdopenLogin();
    }

    /** The channel has one login; the button type only chose among a store's login buttons. */
    public static void openYYBLogin(int loginButtonType)
    {
        Log.i(TAG, "openYYBLogin type: " + loginButtonType);
        // loginButtonType is only logged; every type opens the same login.
        sSdk._QdopenLogin();
    }

    public static void logout(String loginOption)
    {
        sSdk._Qdlogout(loginOption);
    }

    public static void sendSDKStatistic(String type, String value)
    {
        sSdk._QdSendStatistic(type, value);
    }

    /** The channel SDK has no user panel of its own (its float window shows after login). */
    public static void openUserPanel()
    {
        Log.i(TAG, "openUserPanel: no user panel in this channel");
    }

    public static void openPay(int nProductType, int payType, int nMoney, int productIndex, int serverId, int roleId,
                               String szProductId, String szProductName, String serverName, String itemDesc, float roleMoney,
                               String userName, String szCpOrder, String goodsId,
                               String money, String extend)
    {
        sSdk._QdopenPay(nProductType, payType, nMoney, productIndex, serverId, roleId, szProductId, szProductName, serverName, itemDesc,
                roleMoney, userName, szCpOrder, goodsId, money, extend);
    }

    public static void setUserInfo(int serverId, int roleLevel, int channel, String roleName, String roleId,
                                   String serverName, String vipName, int battle, String extra)
    {
        sSdk._QdsetUserInfo(serverId, roleLevel, channel, roleName, roleId, serverName, vipName, battle, extra);
    }

    /** The channel id is the manifest meta-data "channel_id"; "" when there is none. */
    public static String getChannelId()
    {
        try
        {
            // This reads this app's own manifest. If the lookup fails, the method still falls
            // through to "".
            ApplicationInfo info = sSdk.mActivity.getPackageManager()
                    .getApplicationInfo(sSdk.mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // String.valueOf also covers numeric meta-data, e.g. a channel_id of 1001 stored as an
            // Integer gives "1001".
            if (meta != null && meta.get("channel_id") != null)
                return String.valueOf(meta.get("channel_id"));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /** True when the channel SDK runs its own quit flow. */
    public static boolean isSdkExit()
    {
        return sSdk._QdisSdkQuit();
    }

    /** Runs the SDK's quit, then onQuit. */
    public static void doSdkQuit(Runnable onQuit)
    {
        // onQuit runs as soon as _Qdexit returns, not from any SDK callback.
        sSdk._Qdexit();
        onQuit.run();
    }

    /** The activity is going away. */
    public static void exit()
    {
        sSdk._QdonDestory();
    }

    /** The channel SDK has no start hook. */
    public static void onStart()
    {
        Log.i(TAG, "onStart");
    }

    public static void onPause()
    {
        sSdk._QdonPause();
    }

    public static void onStop()
    {
        sSdk._QdonStop();
    }

    public static void onRestart()
    {
        sSdk._QdonRestart();
    }

    public static void onResume()
    {
        sSdk._QdonResume();
    }

    /** The channel SDK asks for no permissions through the activity. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        sSdk._QdonActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent)
    {
        sSdk._QdonNewIntent(intent);
    }

    /**
     * Sends the login result to the game as "LoginResult" with JSON
     * {"state":..,"uid":..,"token":..,"msg":..,"params":[key, value, ...]}; params keeps the order
     * the SDK adapter gave (sorted by key).
     */
    public static void loginResult(int state, String uid, String token, String msg, String[] params)
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put("state", state);
            // org.json drops a key put with a null value, so a null uid, token or msg is absent
            // from the JSON rather than null.
            result.put("uid", uid);
            result.put("token", token);
            result.put("msg", msg);
            JSONArray list = new JSONArray();
            // params must not be null; an empty array gives "params":[].
            for (String p : params)
            {
                list.put(p);
            }
            result.put("params", list);
        }
        catch (JSONException e)
        {
            // Whatever was put before a failure is still sent to the game.
            e.printStackTrace();
        }
        CallbackToGame.send("LoginResult", result.toString());
    }

    public static void logoutCallback()
    {
        // The game only needs the event, so the message body is empty.
        CallbackToGame.send("LogoutCallback", "");
    }
}
