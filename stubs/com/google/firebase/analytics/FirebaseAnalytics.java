// Stand-in for Firebase Analytics, not the real library.
// Events are not sent anywhere: each one is kept in `events` (name, parameters) for whoever looks,
// and printed with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private static FirebaseAnalytics sInstance;

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Names and parameters are not checked; the real SDK drops events with invalid names, such as
     * ones over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        System.out.println("  analytics: firebase " + name + " " + values);
    }
}
