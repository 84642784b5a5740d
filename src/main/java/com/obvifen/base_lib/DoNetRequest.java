/*
 * Sends GET requests on one shared background thread, in the order they were submitted, so callers
 * never wait on the network. init must run before DoGetRequest, which uses the executor init
 * creates. Each request reads the whole response body and discards it, then logs the status code.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fire-and-forget GET requests (reports), sent one after another off the calling thread.
 */
public class DoNetRequest
{
    private static final String TAG = "DoNetRequest";
    /**
     * Created once, by init; it stays null until init runs.
     */
    private static ExecutorService sExecutor = null;

    public static void init(Context context)
    {
        // Repeated init calls keep the first executor, so requests from every caller share one
        // thread.
        if (sExecutor == null)
        {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** The answer is only logged; a failure is logged and dropped. */
    public static void DoGetRequest(final String url)
    {
        sExecutor.execute(new Runnable()
        {
            public void run()
            {
                HttpURLConnection conn = null;
                try
                {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for reading. A server that does not
                    // answer holds up the single thread, and every request queued behind it.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    // For status 400 and above, the body is on the error stream, and
                    // getInputStream would throw.
                    InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (is != null)
                    {
                        byte[] buf = new byte[1024];
                        // The body is drained and dropped; only the status code reaches the log.
                        while (is.read(buf) != -1) { }
                        is.close();
                    }
                    Log.d(TAG, "DoGetRequest " + url + " -> " + code);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "DoGetRequest " + url + " failed: " + e);
                }
                finally
                {
                    // Runs after success and failure alike.
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }
}
