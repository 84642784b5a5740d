// Stand-in for Google Mobile Ads' InitializationStatus, not the real library.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
