// Stand-in for AppsFlyer's AppsFlyerLib, not the real library.
// Events are not sent anywhere: each one is kept in `events` (name, values), printed with its
// values, and reported to the listener as delivered.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        events.add(new Object[]{eventName, eventValues});
        System.out.println("  analytics: appsflyer " + eventName + " "
                + (eventValues == null ? "{}" : new TreeMap<>(eventValues)));
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
