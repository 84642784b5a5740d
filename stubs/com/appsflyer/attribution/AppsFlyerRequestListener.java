// Stand-in for AppsFlyer's AppsFlyerRequestListener, not the real library.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
