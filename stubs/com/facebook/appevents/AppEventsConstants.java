// Stand-in for Facebook app events' AppEventsConstants, not the real library.
package com.facebook.appevents;

public class AppEventsConstants {
    /**
     * These event names differ from the library's, which start with fb_mobile_.
     */
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout";
    public static final String EVENT_PARAM_ORDER_ID = "order_id";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_VALUE_TO_SUM = "value_to_sum";
}
