// Stand-in for Google Play Billing's SkuDetails, not the real library.
package com.android.billingclient.api;

/**
 * A product as the stand-in's store lists it: only its id and type, no price.
 */
public class SkuDetails {

    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
