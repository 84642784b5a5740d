// Stand-in for the Unity engine's UnityPlayerActivity, not the real library.
// A plain Activity: the engine's player view is not there; it records the running activity
// in UnityPlayer.currentActivity as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
