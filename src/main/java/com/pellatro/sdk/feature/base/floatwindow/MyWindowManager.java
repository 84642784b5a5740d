package com.pellatro.sdk.feature.base.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.ResUtil;

import java.util.Map;

/**
 * Keeps the float button: a small view laid over the game activity's content after login. A tap
 * on it opens the float window's web page (FloatWebView); closing the page shows the button again.
 */
public class MyWindowManager
{
    private static final String TAG = MyWindowManager.class.getSimpleName();

    /** Manifest meta-data holding the float window's web address. */
    private static final String FLOAT_URL_KEY = "pellatro_float_url";

    /**
     * A single button for the whole process; it belongs to the context it was created with.
     */
    public static FloatWindow floatWindow;

    /**
     * Creates the float button for this activity (not shown yet), so its openWebEdit can open the
     * pages; an existing button of the same activity is kept.
     */
    public static void createfloatWindow(Context context)
    {
        // Compares references: another activity instance, even of the same class, gets a new
        // button after the old one is removed.
        if (floatWindow == null || floatWindow.getContext() != context)
        {
            dismissFloatWindow();
            floatWindow = new FloatWindow(context);
        }
    }

    /**
     * Shows the button over the activity's content, when the init config allows a float window;
     * the page's bridge may call this off the UI thread, so the view is added on it.
     */
    public static void showFloatWindow(final Context context)
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Created here as well, so showing works even when createfloatWindow was not
                // called first.
                createfloatWindow(context);
                // The parent check keeps a second show from adding the same view again, which
                // addView would reject with an exception.
                if (SdkConfig.isShowFloatWindow() && floatWindow.getParent() == null)
                {
                    // The activity's content frame is a FrameLayout, so FrameLayout params apply.
                    ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
                    // 48 dp in pixels; for example, at density 2.0 this is 96 px.
                    int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
                    content.addView(floatWindow, params);
                }
            }
        });
    }

    /**
     * Only detaches the view; floatWindow stays set, so a later show reuses the same button.
     */
    public static void dismissFloatWindow()
    {
        if (floatWindow != null && floatWindow.getParent() != null)
        {
            ((ViewGroup) floatWindow.getParent()).removeView(floatWindow);
        }
    }

    /**
     * Also drops the reference, so the next create builds a new button.
     */
    public static void reset()
    {
        dismissFloatWindow();
        floatWindow = null;
    }

    private static String getFloatUrl(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no such key.
            return info.metaData.getString(FLOAT_URL_KEY);
        } catch (PackageManager.NameNotFoundException e)
        {
            // Turns the checked lookup failure into an unchecked exception, as in
            // SdkConfig.getServerUrl.
            throw new IllegalStateException(e);
        }
    }

    public static class FloatWindow extends ImageView implements View.OnClickListener
    {
        public FloatWindow(Context context)
        {
            super(context);
            // The id and the drawable are looked up by name at run time through ResUtil.
            setId(ResUtil.getId(context, "pellatro_float_button"));
            setImageResource(ResUtil.getDrawableId(context, "pellatro_float_button"));
            setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            openWebEdit("1");
        }

        /**
         * Opens the float window's web page for the module type ("1" the float button's page,
         * "2" the official pay page, "3" phone binding) with the signed login parameters as its
         * query string; the button is hidden while the page is open.
         */
        public void openWebEdit(String type)
        {
            Map<String, String> params = RequestParamsUtils.getFloatWindowParams(type);
            StringBuilder query = new StringBuilder();
            // A null map gives an empty query string.
            if (params != null)
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    if (query.length() > 0)
                    {
                        query.append('&');
                    }
                    // Keys and values are joined as given, without encoding; for {a=1, b=null} the
                    // query is a=1&b=. The order is the returned map's iteration order.
                    query.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
                }
            }
            String url = getFloatUrl(getContext());
            Log.d(TAG, "openWebEdit " + type + " " + url);
            // Hidden before the page opens; closing the page shows the button again.
            dismissFloatWindow();
            // The query is passed separately from the address, not appended to it here.
            new FloatWebView(getContext(), url, query.toString()).show();
        }
    }
}
