/*
 * Converts each battery-changed broadcast into a whole percentage, kept in the package-visible
 * static sLevel. A broadcast without a level, or with a scale of zero or less, leaves the value
 * unchanged.
 */
package com.obvifen.base_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level (percent) from ACTION_BATTERY_CHANGED; -1 until the first broadcast.
 */
public class BatteryReceiver extends BroadcastReceiver
{
    static int sLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0)
        {
            // Integer division truncates: level 3 of scale 7 gives 300 / 7 = 42.
            sLevel = level * 100 / scale;
        }
    }
}
