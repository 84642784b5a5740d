/*
 * Shows a web page in a borderless, transparent dialog sized from the screen and its orientation,
 * and lets that page call back into the app through a JavaScript bridge named windowBridge. The
 * three-argument constructor builds the window and views and stores itself in the static instance
 * field. show then sets an optional splash image and calls loadWebView. loadWebView loads the URL,
 * adds the bridge, and after each page finishes injects global wrapper functions for the bridge
 * methods. Each bridge method that starts an activity, a download or a clipboard write first
 * requires isHostPage to match the current page to the base URL. The close button, onStop and the
 * page's finish call go through showFloat, which dismisses the dialog held in instance and shows
 * the floating window through MyWindowManager.
 */
package com.pellatro.sdk.feature.base.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.utils.ResUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FloatWebView extends Dialog implements View.OnClickListener
{
    public static Context gameContext = null;
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static int redpointTime = 1000 * 60 * 5;
    public static int redpointModule = 0;
    public static HashMap<String, String> mHashpackname = new HashMap<String, String>();
    private Context mContext;
    private Window mWindow;
    private DisplayMetrics mDisplayMetrics;
    private int mDialogWidth;
    private int mDialogHeight;
    private LinearLayout webview_layout;
    private ImageView webview_load;

    private WebView webveiw_page;
    /**
     * Points at the most recently constructed dialog. showFloat, changeUser and hiddenfloatwindow
     * dismiss that one, which is not necessarily this dialog, and then clear the field.
     */
    public static FloatWebView instance;
    /**
     * True until the first onPageStarted, which clears it so the block there runs only once per
     * dialog.
     */
    private boolean firenter = true;
    private LinearLayout closeout_layout;
    private String url = "";
    String requestSource = "";
    ClipboardManager clipboard;
    /**
     * Shared by all dialogs. The value "1" makes isSetPortrait true, which selects the portrait
     * loading image even on a landscape screen.
     */
    public  static String configOrientations ="0";
    private static final String DOWN_NONE = "0";

    private static final String DOWN_INSTALL = "4";

    private static final String TAG = FloatWebView.class.getName();

    private boolean isShowing = false;

    private int mOffsetY = 0;

    /**
     * Written on the UI thread in onPageStarted and read by isHostPage during bridge calls, which
     * WebView runs on a separate thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;

    public FloatWebView(Context context)
    {
        super(context);
    }

    public FloatWebView(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public FloatWebView(final Context context, String webviewurl, String requestSouce)
    {

        super(context);
        isShowing = true;

        instance = this;
        mContext = context;
        this.url = webviewurl;
        this.requestSource = requestSouce;
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mWindow = this.getWindow();

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWindow.setGravity(Gravity.START | Gravity.TOP);
        mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setDimAmount(0.0f);
        mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);
        // In portrait, the width is 86% of the screen width and the height equals it, so a 1080 px
        // wide screen gives a 928 x 928 dialog. In landscape, it is 60% of the width by 80% of the
        // height, so 2400 x 1080 gives 1440 x 864.
        if(isPortrait()) {
            mDialogWidth =  (int) (mDisplayMetrics.widthPixels * 0.86);
            mDialogHeight = mDialogWidth;
        }else{
            mDialogWidth = (int) (mDisplayMetrics.widthPixels * 0.6);
            mDialogHeight = (int) (mDisplayMetrics.heightPixels * 0.8);
        }

        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setContentView(ResUtil.getLayoutId(mContext, "pellatro_float_webview"));
            }
        });
        if (isPortrait()) {
            mWindow.setWindowAnimations(ResUtil.getStyleId(mContext, "obvifen_float_webview_anim_portrait"));   //设置窗口弹出动画
        }else{
            mWindow.setWindowAnimations(ResUtil.getStyleId(mContext, "obvifen_float_webview_anim"));   //设置窗口弹出动画
        }
        webview_layout = findViewById(ResUtil.getId(context, "obvifen_float_webview_layout"));
        webview_load = findViewById(ResUtil.getId(context, "obvifen_float_webview_load"));
        webveiw_page = findViewById(ResUtil.getId(context, "obvifen_float_webview_page"));
        closeout_layout = findViewById(ResUtil.getId(context, "obvifen_float_closeout"));
        closeout_layout.setOnClickListener(this);

        webview_layout.setY(mOffsetY);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)webview_layout.getLayoutParams();
        layoutParams.height = mDialogHeight;
        layoutParams.width = mDialogWidth;

        // A portrait screen, or configOrientations "1", selects the portrait image. The background
        // is only applied on Lollipop and later, where Context.getDrawable exists.
        int loadingImageId = isPortrait() || isSetPortrait() ? ResUtil.getDrawableId(mContext, "pellatro_webview_load_port") : ResUtil.getDrawableId(mContext, "pellatro_webview_load");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview_load.setBackground(mContext.getDrawable(loadingImageId));
        }

        webview_layout.setLayoutParams(layoutParams);
    }

    protected FloatWebView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /**
     * Overrides Dialog.isShowing with the field. That field is true from construction, before show
     * runs, until onStop or the close button clears it.
     */
    public boolean isShowing() {
        return isShowing;
    }

    private boolean isSetPortrait() {
        return "1".equals(configOrientations);
    }

    private boolean isPortrait() {
        return mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Compares the last started page with the base url by host (ignoring case), scheme and port.
     * For example, an https page against an http base on the same host fails, as does a different
     * explicit port. When neither URL states a port, both give -1 and count as equal. The result
     * is false before any page has started or when url is null.
     */
    private boolean isHostPage() {
        String page = currentPageUrl;
        if (page == null || url == null) {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri baseUri = Uri.parse(url);
        String pageHost = pageUri.getHost();
        return pageHost != null
                && pageHost.equalsIgnoreCase(baseUri.getHost())
                && String.valueOf(pageUri.getScheme()).equalsIgnoreCase(String.valueOf(baseUri.getScheme()))
                && pageUri.getPort() == baseUri.getPort();
    }


    public void loadWebView()
    {

        WebSettings webSettings = webveiw_page.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webSettings.setAppCacheEnabled(false);  //不使用缓存
        // With database and DOM storage off as well as the cache, pages keep no stored data
        // between loads.
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(false);
        // JavaScript must be on for the bridge and the injected wrapper functions to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webveiw_page.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The request source is appended as a raw query string, so a base of "base" with the
        // source "a=1" loads "base?a=1". A null or empty source loads url unchanged.
        String finalPrams = url;
        if (requestSource != null && !requestSource.equals("")) {
            finalPrams = url + "?" + requestSource;
        }
        Log.e("wutest",finalPrams);

        webveiw_page.loadUrl(finalPrams);
        // Exposes JSInterface to page scripts as the global windowBridge; the functions injected
        // in onPageFinished call through this name.
        webveiw_page.addJavascriptInterface(new JSInterface(), "windowBridge");
        webveiw_page.setWebViewClient(new WebViewClient()
        {

            // The check is a plain substring search, so that host text anywhere in the URL, even
            // inside a query parameter, blocks the navigation. Stopping the load and returning
            // true keeps the WebView from opening it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 * 拦截webview中跳转到ios界面的网页
                 * */
                if (url.indexOf("itunes.apple.com") != -1) {
                    //非法网址，停止加载
                    view.stopLoading();
                    return true;

                } else {
                    //正常网页，继续加载
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon)
            {
                // Recorded before the host check below, so a blocked page still becomes the
                // current page, and bridge calls then fail isHostPage.
                currentPageUrl = url;

                /**
                 * 拦截webview中跳转到ios界面的网页
                 * */
                if (url.indexOf("itunes.apple.com") != -1)
                    return;

                super.onPageStarted(view, url, favicon);

                if (firenter)
                {
                    firenter = false;

                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                sleep(5000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Hides the loading image whenever any page finishes, including later navigations
                // inside the dialog.
                webview_load.setVisibility(View.GONE);

                // Each string defines a global function that forwards to windowBridge; for
                // example, closeFloat() calls JSInterface.finish. A javascript: URL runs in the
                // current page only, so these must be injected again after every page load.
                String script = "javascript:function closeFloat(){windowBridge.finish();}";
                String funcChangeUser = "javascript:function changeUser(){windowBridge.changeUser();}";
                String contactqq = "javascript:function contactQQ(qqnumber){windowBridge.openmqq(qqnumber);}";
                String contactmobile = "javascript:function contactmobile(number){windowBridge.contactmobile(number);}";
                String funcHiddenFloatWin = "javascript:function HiddenFloatWin(){windowBridge.hiddenfloatwindow();}";
                String downloadcallback = "javascript:function DownLoadFileToC(downurl,filetype){windowBridge.downloadfile(downurl,filetype);}";
                String funcPasswordReset = "javascript:function ResetUserPaasword(username,password){windowBridge.resetpassword(username,password);}";
                String funcBindMobile = "javascript:function FloatBindMobile(username){windowBridge.BindMobile(username);}";
                String funcOpenBrowser = "javascript:function openBrowserWithUrl(url){windowBridge.openBrowser(url);}";
                String funcOpenCopyPackageNumber = "javascript:function copyPackageNumber(number){windowBridge.copyPackageNumber(number);}";
                String funcOpenCustomBrowser = "javascript:function openCustomBrowserWithUrl(url){windowBridge.openCustomBrowser(url);}";
                String funcWebDownload = "javascript:function webDownloadWithUrl(url,state,id,packname,version){windowBridge.webDownload(url,state,id,packname,version);}";
                String funcUploadPic = "javascript:function uploadPicFunc(){windowBridge.uploadPic();}";
                String openWechatFunc = "javascript:function openWechatFunc(){windowBridge.openWechat();}";

                webveiw_page.loadUrl(script);
                webveiw_page.loadUrl(funcChangeUser);
                webveiw_page.loadUrl(contactqq);
                webveiw_page.loadUrl(contactmobile);
                webveiw_page.loadUrl(funcHiddenFloatWin);
                webveiw_page.loadUrl(downloadcallback);
                webveiw_page.loadUrl(funcPasswordReset);
                webveiw_page.loadUrl(funcBindMobile);
                webveiw_page.loadUrl(funcOpenBrowser);
                webveiw_page.loadUrl(funcOpenCopyPackageNumber);
                webveiw_page.loadUrl(funcOpenCustomBrowser);
                webveiw_page.loadUrl(funcWebDownload);
                webveiw_page.loadUrl(funcUploadPic);
                webveiw_page.loadUrl(openWechatFunc);

                // Runs after the wrappers are queued, so the page's own paraminitSet can use them;
                // the page must define paraminitSet itself.
                String paraminitSet = "javascript:paraminitSet()";
                webveiw_page.loadUrl(paraminitSet);

            }
        });

    }

    /**
     * Works on the static instance, not on this: it dismisses that dialog, clears the field and
     * restores the floating window. When instance is already null, for example after a second
     * close, nothing happens.
     */
    private void showFloat()
    {
        if (instance != null)
        {
            instance.dismiss();
            instance = null;
            MyWindowManager.showFloatWindow(mContext);

        }

    }

    @Override
    public void show()
    {

        super.show();
        // dcim can be null when external storage is unavailable. The concatenation then yields a
        // path starting with "null", which the dcim check below keeps from being used.
        File dcim = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        String splashfilepath = dcim + File.separator + "obvifen_sdk_splash.png";
        if (dcim != null && isSplashExist(splashfilepath))
        {
            Bitmap bitmap = BitmapFactory.decodeFile(splashfilepath);
            webview_load.setImageBitmap(bitmap);
        }
        loadWebView();
    }

    /**
     * Returns true only when external storage is mounted and the file exists. It does not check
     * that the file decodes, so decodeFile may still return null.
     */
    private boolean isSplashExist(String path)
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return false;
        }

        File file = new File(path);
        if (!file.exists())
        {
            return false;
        }

        return true;
    }

    public class JSInterface
    {
        @JavascriptInterface
        public void finish()
        {
            if (!isHostPage())
            {
                return;
            }
            showFloat();

        }

        @JavascriptInterface
        public void changeUser()
        {
            if (!isHostPage())
            {
                return;
            }
            // Dismisses first, then switches account and fires the switch-account callback. If
            // instance is already null, neither the switch nor the callback happens.
            if (instance != null)
            {
                instance.dismiss();
                instance = null;
                QdSdkManager.getInstance().switchAccount();
                CallbackManager.getInstance().getSwitchAccountCallback().doSwitchAccount();
            }

        }


        @JavascriptInterface
        public void openmqq(String qqnumber)
        {
            if (!isHostPage())
            {
                return;
            }

            //判断是否安装有qq

            PackageManager pm = mContext.getPackageManager();
            // 获取系统中安装的所有软件信息
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            // hasInstalledQQ=true：手机安装了QQ
            boolean hasInstalledQQ = false;
            if (installedPackages != null)
            {
                for (int i = 0; i < installedPackages.size(); i++)
                {
                    // 获取已安装应用程序的包名
                    String pn = installedPackages.get(i).packageName;
                    if (pn.equals("com.tencent.mobileqq"))
                    {
                        hasInstalledQQ = true;
                        break;
                    }
                }
            }

            // Both branches append the number unencoded to the query and open it with ACTION_VIEW.
            // Only the target page differs, depending on whether the QQ package was found.
            if (hasInstalledQQ)
            {
                String urlstr = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + qqnumber;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            else
            {
                String urlstr = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + qqnumber;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        @JavascriptInterface
        public void downloadfile(String downloadurl, String filetype)
        {
            if (!isHostPage())
            {
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadurl));
            //设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            //设置通知栏显示方式
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The saved name is everything after the last '/', so a URL ending in /files/game.apk
            // saves as game.apk in the public Downloads folder. A URL without any '/' uses the
            // whole string.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadurl.substring(downloadurl.lastIndexOf("/") + 1));

            request.setVisibleInDownloadsUi(true);  //设置显示在下载界面
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            //添加一个下载任务
            long downloadId = downloadManager.enqueue(request);
            // Only downloads tagged "apk" have their id registered with
            // DownUpdateBroadcastReceiver; other types are only enqueued.
            if (filetype != null && filetype.equals("apk"))
            {
                DownUpdateBroadcastReceiver.addDownloadId(downloadId);
            }
            Toast.makeText(mContext, "已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void contactmobile(String number)
        {
        }
        @JavascriptInterface
        public void hiddenfloatwindow()
        {
            if (!isHostPage())
            {
                return;
            }
            // Unlike finish, this dismisses the dialog without restoring the floating window.
            if (instance != null) {
                instance.dismiss();
                instance = null;
            }

        }

        @JavascriptInterface
        public void resetpassword(String username, String password)
        {
        }

        @JavascriptInterface
        public void BindMobile(String username)
        {
        }

        @JavascriptInterface
        public void openBrowser(String url)
        {
            if (!isHostPage())
            {
                return;
            }
            // The URL is handed to the system's ACTION_VIEW resolution exactly as given. The
            // new-task flag lets it start from any context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void openCustomBrowser(String url)
        {
            if (!isHostPage())
            {
                return;
            }
            // Only API 19 exactly uses the external viewer. Every other version opens
            // FloatWindowActivityDetail with the URL in the custombrowserurl extra.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            else
            {
                Log.e("openbrowser", "openbrowser:" + url);
                Intent intent = new Intent(mContext, FloatWindowActivityDetail.class);
                intent.putExtra("custombrowserurl", url);
                mContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void copyPackageNumber(String numberstr)
        {
            if (!isHostPage())
            {
                return;
            }
            // Uses the clipboard manager captured in the constructor and stores the text as plain
            // text under a fixed label.
            ClipData cd = ClipData.newPlainText("label", numberstr);
            clipboard.setPrimaryClip(cd);
        }


        /**
         * A non-numeric or null state or id makes Integer.valueOf throw NumberFormatException
         * inside the bridge call.
         */
        @JavascriptInterface
        public void webDownload(String url, String state, String id, String packname, String version) {
            // Only parses the numeric arguments; no download is started
            Integer.valueOf(state);
            Integer.valueOf(id);
        }



        @JavascriptInterface
        public void openWechat() {
            if (!isHostPage()) {
                return;
            }
            try {
                // A fixed id is copied to the clipboard before WeChat's launcher activity is
                // started by explicit component. If WeChat is missing, startActivity throws
                // ActivityNotFoundException and a toast is shown instead, but the clipboard has
                // already been written.
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器：
                ClipData mClipData =ClipData.newPlainText("simple text", "gh_000000000000");
                // 将ClipData内容放到系统剪贴板里。
                clip.setPrimaryClip(mClipData);

                Intent intent = new Intent(Intent.ACTION_MAIN);
                //目标应用包名和微信启动页全类名
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);

                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "检查到手机没安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     * Destroys the WebView whenever the dialog stops, so this dialog must not load or be shown
     * again. It then calls showFloat, which restores the floating window only if instance is still
     * set.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.e(TAG, "onStop");
        webveiw_page.destroy();
        showFloat();
        isShowing = false;
    }

    @Override
    public void onClick(View view)
    {
        // Checks the id even though only the close area has this listener, then tears down the
        // same way as onStop.
        if (view.getId() == ResUtil.getId(mContext, "obvifen_float_closeout")) {
            webveiw_page.destroy();
            showFloat();
            isShowing = false;
        }
    }

    private static ValueCallback<Uri> mUploadMessagebefor5;
    private static ValueCallback<Uri[]> mUploadMessage;


}
