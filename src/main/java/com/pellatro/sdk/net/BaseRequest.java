package com.pellatro.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.utils.SharedPreferencesUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.pellatro.sdk.utils.log.QdJvLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to the SDK server: its parameters (getURLParam) are posted as a form to the
 * server's address plus getURLAction; the answer goes through apply, is parsed by gson into the
 * bean type given to request, and that bean is handed to onNext on the main thread.
 */
public abstract class BaseRequest {

    private static final String TAG = BaseRequest.class.getSimpleName();
    /**
     * One client and one Gson are shared by every request.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Gson sGson = new Gson();

    protected Map<String, String> extraParams = new HashMap<>();

    public abstract void onNext(Object obj);

    public abstract Map<String, String> getURLParam();

    protected abstract String getURLAction();

    /**
     * Sees the raw answer before it is parsed; returns the body to parse.
     */
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        return responseBody;
    }

    /**
     * The answer did not come (network error, bad answer); the default only tells the developer.
     */
    protected void onError(String error) {
        QdJvLog.error(TAG, getURLAction() + " failed: " + error);
        ToastUtils.showWhenDebug(error);
    }

    public void setExtraParams(Map<String, String> params) {
        // Replaces the map rather than merging into it.
        this.extraParams = params;
    }

    public void request(final Type beanType) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : getURLParam().entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The action is resolved as a relative reference. With a server address ending in "/",
        // "api/x" is appended to it; without that slash, the last path segment is replaced. An
        // invalid server address makes HttpUrl.get throw here, on the caller's thread.
        HttpUrl url = HttpUrl.get(SdkConfig.getServerUrl(SharedPreferencesUtils.sContext)).resolve(getURLAction());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sClient.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's thread: parsing happens here and only the result is posted to
                // the main thread.
                Object bean = null;
                String error;
                try {
                    if (!response.isSuccessful()) {
                        // For example, "HTTP 500" for any answer outside 200–299.
                        error = "HTTP " + response.code();
                    } else {
                        bean = sGson.fromJson(apply(response.body()).string(), beanType);
                        // Gson returns null for an empty body, which counts as a failure.
                        error = bean == null ? "empty answer" : null;
                    }
                } catch (Exception e) {
                    // A failure in apply or in parsing becomes the error. If the exception has no
                    // message, the error is "null".
                    error = String.valueOf(e.getMessage());
                } finally {
                    // Closed in every case so the connection is released.
                    response.close();
                }
                final Object result = bean;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of onError and onNext is called per request.
                        if (failure != null) {
                            onError(failure);
                        } else {
                            onNext(result);
                        }
                    }
                });
            }
        });
    }
}
