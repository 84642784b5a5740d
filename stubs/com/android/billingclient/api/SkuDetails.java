// Stand-in for Google Play Billing's SkuDetails, not the real library.
package com.android.billingclient.api;

/**
 * A product as the stand-in's store lists it: only its id, no price.
 */
public class SkuDetails {

    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
