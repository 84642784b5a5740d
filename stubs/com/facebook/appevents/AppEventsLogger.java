// Stand-in for Facebook app events' AppEventsLogger, not the real library.
// Events are not sent anywhere: each one is kept in `events` (name, parameters) for whoever looks,
// and printed with its parameters;
// a purchase is kept as "purchase" with its amount and currency added to the parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Object[]{eventName, parameters});
        Map<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        System.out.println("  analytics: facebook " + eventName + " " + values);
    }

    /**
     * The purchase is kept under the name "purchase", unlike the library, which logs
     * fb_mobile_purchase.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle bundle = new Bundle(parameters);
        bundle.putString("amount", purchaseAmount.toString());
        bundle.putString("purchase_currency", currency.getCurrencyCode());
        logEvent("purchase", bundle);
    }
}
