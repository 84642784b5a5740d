/*
 * Shows the SDK's login dialog and the face page. It runs as one instance that init creates and
 * reset tears down. The login dialog is built once and then reused: each page swaps its content
 * and rewires the buttons, and every page with a back view returns to the main page. The member
 * and phone pages turn their fields into a form map and hand it to the shared login handlers.
 * Third-party buttons appear only when SdkConfig lists them. The face page is signed, turned into
 * a URL, and shown in a second dialog built on the UI thread.
 */
package com.pellatro.sdk.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.config.TempInfo;
import com.pellatro.sdk.entity.CountryCodeBean;
import com.pellatro.sdk.feature.base.handler.ExperienceViewHandler;
import com.pellatro.sdk.feature.base.handler.MainViewHandler;
import com.pellatro.sdk.feature.base.handler.MemberLoginViewHandler;
import com.pellatro.sdk.feature.base.handler.PhoneLoginViewHandler;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.CountryCodeUtils;
import com.pellatro.sdk.utils.RequestParamsUtils;
import com.pellatro.sdk.utils.RequestUtils;
import com.pellatro.sdk.utils.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own views: the login view (one dialog whose page changes: main, member, phone, guest
 * upgrade) and the face web view.
 */
public class ViewManager {

    /**
     * Null until init runs and again after reset, so getInstance returns null in those windows;
     * AccountUtils.loginSuccess calls dismissDialog on it and needs init first.
     */
    private static ViewManager sInstance;
    /**
     * Cast to Activity in showFaceWebView and mainViewHandler, so the context given to init must
     * be an Activity or those casts throw ClassCastException.
     */
    private final Context mContext;
    /**
     * Created lazily by showPage and kept after dismissDialog, so a later page shows the same
     * Dialog again.
     */
    private Dialog mLoginDialog;
    private Dialog mFaceDialog;

    private ViewManager(Context context) {
        mContext = context;
    }

    /**
     * Resets first so the earlier instance's dialogs are dismissed before that instance is
     * dropped.
     */
    public static void init(Context context) {
        reset();
        sInstance = new ViewManager(context);
    }

    public static ViewManager getInstance() {
        return sInstance;
    }

    /**
     * Does nothing when no instance exists, so it can be called before init or twice in a row.
     */
    public static void reset() {
        if (sInstance != null) {
            sInstance.dismissDialog();
            sInstance = null;
        }
    }

    public void showLoginView() {
        View page = showPage(R.layout.pellatro_login_main);
        // The guest button hands straight to ExperienceViewHandler; no page change happens here.
        page.findViewById(R.id.pellatro_login_visitor).setOnClickListener(v -> ExperienceViewHandler.getInstance().obtainData());
        page.findViewById(R.id.pellatro_login_member).setOnClickListener(v -> showMemberView());
        page.findViewById(R.id.pellatro_login_phone).setOnClickListener(v -> showPhoneView());
        // mainViewHandler(false) marks these as plain logins, which keeps a previous upgrade click
        // from carrying over into them.
        enable(page, R.id.pellatro_login_facebook, "facebook", v -> mainViewHandler(false).doFacebookLoginIn(false));
        enable(page, R.id.pellatro_login_google, "google", v -> mainViewHandler(false).doGoogleLoginIn());
        enable(page, R.id.pellatro_login_twitter, "twitter", v -> {
            MainViewHandler handler = mainViewHandler(false);
            // Twitter is initialized on every click, before the login call.
            handler.doInitTwitter();
            handler.doTwitterLoginIn();
        });
        View upgrade = page.findViewById(R.id.pellatro_login_upgrade);
        // The upgrade entry shows only while a guest account is stored; selectVisitorAccount
        // returns the newest one, or null when there is none.
        upgrade.setVisibility(AccountUtils.getInstance().selectVisitorAccount() == null ? View.GONE : View.VISIBLE);
        upgrade.setOnClickListener(v -> showUpgradeView());
    }

    private void showMemberView() {
        View page = showPage(R.layout.pellatro_login_member);
        EditText account = page.findViewById(R.id.pellatro_member_account);
        EditText password = page.findViewById(R.id.pellatro_member_password);
        // Both buttons share one listener, which branches on the clicked view's id: the login
        // button logs in, and any other id registers.
        View.OnClickListener send = v -> {
            // Blankness is tested after trim. The account is sent trimmed and the password raw, so
            // a password of spaces is refused while one with surrounding spaces keeps them.
            if (isEmpty(account, password)) {
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("login_type", "1");
            data.put("plat_user_name", account.getText().toString().trim());
            data.put("password", password.getText().toString());
            // The password is also kept in TempInfo so code outside this view can read it after
            // the request.
            TempInfo.memberLoginPassword = password.getText().toString();
            MemberLoginViewHandler handler = MemberLoginViewHandler.getInstance();
            // The handler is a shared singleton, so its context is set again before every call.
            handler.mContext = mContext;
            if (v.getId() == R.id.pellatro_member_login) {
                handler.obtainData(data, false);
            } else {
                handler.register(data);
            }
        };
        page.findViewById(R.id.pellatro_member_login).setOnClickListener(send);
        page.findViewById(R.id.pellatro_member_register).setOnClickListener(send);
    }

    private void showPhoneView() {
        View page = showPage(R.layout.pellatro_login_phone);
        Spinner area = page.findViewById(R.id.pellatro_phone_area);
        // The spinner lists CountryCodeUtils.countryCodeBeans, and ArrayAdapter shows each bean
        // through its toString.
        area.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, CountryCodeUtils.countryCodeBeans));
        EditText phone = page.findViewById(R.id.pellatro_phone_number);
        EditText password = page.findViewById(R.id.pellatro_phone_password);
        View.OnClickListener send = v -> {
            // With an empty country list there is no selected item, and the click returns without
            // a toast.
            if (isEmpty(phone, password) || area.getSelectedItem() == null) {
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("login_type", "2");
            data.put("phone", phone.getText().toString().trim());
            data.put("area_code", ((CountryCodeBean) area.getSelectedItem()).getCode());
            data.put("password", password.getText().toString());
            TempInfo.phoneLoginPassword = password.getText().toString();
            PhoneLoginViewHandler handler = PhoneLoginViewHandler.getInstance();
            handler.mContext = mContext;
            if (v.getId() == R.id.pellatro_phone_login) {
                handler.obtainData(data, false);
            } else {
                handler.register(data);
            }
        };
        page.findViewById(R.id.pellatro_phone_login).setOnClickListener(send);
        page.findViewById(R.id.pellatro_phone_register).setOnClickListener(send);
    }

    private void showUpgradeView() {
        View page = showPage(R.layout.pellatro_login_upgrade);
        // The upgrade page passes true so the social login upgrades the guest account; it offers
        // only Facebook and Google.
        enable(page, R.id.pellatro_upgrade_facebook, "facebook", v -> mainViewHandler(true).doFacebookLoginIn(false));
        enable(page, R.id.pellatro_upgrade_google, "google", v -> mainViewHandler(true).doGoogleLoginIn());
    }

    /**
     * The server's face page for the online user and role, in a dialog (on the UI thread, as the
     * game may ask from its own thread).
     */
    public void showFaceWebView() {
        // The sign is computed after the user and role fields are added. A null field still
        // appears in the query as "", which matches buildSign counting null as "".
        Map<String, String> params = RequestParamsUtils.getBaseCommonParams();
        params.put("plat_user_name", OnlineUserInfo.userName);
        params.put("uid", OnlineUserInfo.userId);
        params.put("role_id", OnlineUserInfo.getRoleId());
        params.put("role_level", OnlineUserInfo.getRoleLevel());
        params.put("sign", RequestUtils.buildSign(params, SdkConfig.getgLoginKey()));
        // The address is joined by plain string concatenation, not resolved, unlike BaseRequest's
        // HttpUrl.resolve.
        Uri.Builder url = Uri.parse(SdkConfig.getServerUrl(mContext) + "face/").buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        ((Activity) mContext).runOnUiThread(() -> {
            WebView webView = new WebView(mContext);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url.build().toString());
            // Any earlier face dialog is dismissed and then replaced, so repeated calls leave one
            // face dialog.
            if (mFaceDialog != null) {
                mFaceDialog.dismiss();
            }
            mFaceDialog = new Dialog(mContext);
            mFaceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mFaceDialog.setContentView(webView);
            mFaceDialog.show();
        });
    }

    /**
     * Only hides the dialogs; the Dialog objects stay for reuse.
     */
    public void dismissDialog() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        if (mFaceDialog != null && mFaceDialog.isShowing()) {
            mFaceDialog.dismiss();
        }
    }

    /**
     * Shows the login dialog (not cancelable: the game needs a login) with the page given.
     */
    private View showPage(int layoutId) {
        // Built once and not cancelable, so the back key does not close it.
        if (mLoginDialog == null) {
            mLoginDialog = new Dialog(mContext);
            mLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoginDialog.setCancelable(false);
        }
        // setContentView replaces the previous page, and that page's listeners go with its views.
        mLoginDialog.setContentView(layoutId);
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
        // The lookup runs after each page is set; a page without a back view, such as the main
        // page, skips it.
        View back = mLoginDialog.findViewById(R.id.pellatro_login_back);
        if (back != null) {
            back.setOnClickListener(v -> showLoginView());
        }
        // The decor view is returned so callers can find any id in the dialog's whole window.
        return mLoginDialog.getWindow().getDecorView();
    }

    private void enable(View page, int id, String otherLogin, View.OnClickListener listener) {
        // The list is read on every call and matched exactly, so "facebook" must appear in that
        // form to show the button.
        List<String> enabled = Arrays.asList(SdkConfig.getThirdPartyLogin());
        View button = page.findViewById(id);
        // The listener is attached even when the button is hidden.
        button.setVisibility(enabled.contains(otherLogin) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    /**
     * Reconfigures the shared MainViewHandler on each click. The upgrade flag is set every time: a
     * plain login after an upgrade click gets false again.
     */
    private MainViewHandler mainViewHandler(boolean upgrade) {
        MainViewHandler handler = MainViewHandler.getInstance();
        handler.context = mContext;
        handler.activity = (Activity) mContext;
        handler.setUpgrade(upgrade);
        return handler;
    }

    /**
     * Checks the fields in order and toasts once for the first blank one; for example, an account
     * field of "  " trims to "" and returns true.
     */
    private boolean isEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                ToastUtils.show(mContext.getString(R.string.pellatro_login_input_empty));
                return true;
            }
        }
        return false;
    }
}
