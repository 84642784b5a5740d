// Stand-in for Google Mobile Ads' FullScreenContentCallback, not the real library.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /**
     * Only dismissal is reported here; the real callback also has shown, clicked, impression and
     * failed-to-show.
     */
    public void onAdDismissedFullScreenContent() {
    }
}
