package com.pellatro.sdk.entity.net;

import com.pellatro.sdk.config.SdkConfig;

/**
 * The envelope of every answer of the SDK server: {"code":"0","message":"...","data":{...}},
 * code "0" meaning success.
 */
public class BaseBean<T> {
    /**
     * The code is a string, so success is compared with the string "0", not with a number.
     */
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Keeps the server's csrf token; later requests send it (RequestParamsUtils).
     */
    public void updateCsrfToken(String csrfToken) {
        // The token is stored in static SdkConfig, so every later request shares it, not only this
        // answer.
        SdkConfig.setCsrfToken(csrfToken);
    }
}
