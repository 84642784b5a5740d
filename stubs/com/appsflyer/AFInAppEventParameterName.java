// Stand-in for AppsFlyer's AFInAppEventParameterName, not the real library.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REGSITRATION_METHOD = "af_registration_method";
    public static final String ORDER_ID = "af_order_id";
    public static final String PRICE = "af_price";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
