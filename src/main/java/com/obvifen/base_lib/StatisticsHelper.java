/*
 * Sends a usage event as an HTTP GET. On first use it reads plat_url and ditch_name from the
 * statistics.json asset, then appends the event code, those values and device details from
 * Unity3DHelper as query parameters and hands the URL to DoNetRequest.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper
{
    private static Context sContext;
    private static String TAG = "StatisticsHelper";
    private static String statisticsURL; //统计接口下载地址
    private static String ditchName; // 游戏渠道名

    private static boolean isInit = false;

    private static void Init(Context context)
    {
        sContext = context;

        // Reads as many bytes as available() reports in one read and decodes them with the
        // platform default charset. A missing asset, a read error or a missing key sets both
        // values to null.
        try (InputStream is = context.getAssets().open("statistics.json"))
        {
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            String json = new String(buffer);

            JSONObject jsonObject = new JSONObject(json);
            statisticsURL = jsonObject.getString("plat_url");
            ditchName = jsonObject.getString("ditch_name");

            Log.d(TAG, "Load statistics.json Succ, statisticsURL : " + statisticsURL + "  ditchName : " + ditchName);
        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
            Log.d(TAG, "Load statistics.json Fail");

            statisticsURL = null;
            ditchName = null;
        }
    }

    public static void
    Statistics(String ac, Context context)
    {
        if (!isInit)
        {
            Init(context);
            // isInit is set even when loading failed, so the asset is read at most once per
            // process and a failure is never retried.
            isInit = true;
        }

        if (statisticsURL == null || "".equals(statisticsURL))
        {
            Log.d(TAG, "Statistics Fail, statisticsURL is Null");
            return;
        }

        if (ditchName == null || "".equals(ditchName))
        {
            Log.d(TAG, "Statistics Fail, ditchName is Null");
            return;
        }

        Unity3DHelper.init(context);

        // Builds
        // <plat_url>?ac=<ac>&ditch_name=<ditch_name>&client_uid=...&verion=...&static_deviceid=...&client_type=...,
        // with each value appended as it is.
        String url = statisticsURL + "?ac=" + ac;

        url += "&ditch_name=" + ditchName;
        url += "&client_uid=" + Unity3DHelper.getDeviceId();
        url += "&verion=" + Unity3DHelper.getAndroidVersion();
        url += "&static_deviceid=" + Unity3DHelper.GetSingalDeviceid();
        url += "&client_type=" + Unity3DHelper.getDeviceModelWithManu();

        Log.d(TAG, url);

        DoNetRequest.DoGetRequest(url);
    }
}
