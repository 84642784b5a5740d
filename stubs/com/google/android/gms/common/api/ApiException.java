// Stand-in for Google Play services' ApiException, not the real library.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * The real ApiException is built from a Status and has getStatusCode; this one has only the
     * message.
     */
    public ApiException(String message) {
        super(message);
    }
}
