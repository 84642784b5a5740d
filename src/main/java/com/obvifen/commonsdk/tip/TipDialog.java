/*
 * Shows a short-lived tip dialog in one of three forms, finding its layout, style and view ids by
 * name in the context's package resources at runtime. Each static show method builds a new dialog,
 * fills it with initView or initNoTitleView, shows it, and schedules a Timer that dismisses it
 * after 5000 ms. In the CLIENT form, tapping the header layout or the show-details view toggles
 * the detail text. The first expansion also cancels the pending dismissal. The timer t and the
 * isVisible flag are the state shared between the show methods and onClick.
 */
package com.obvifen.commonsdk.tip;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TipDialog extends Dialog implements View.OnClickListener {

    private TextView mContentTv;
    private TextView mDetailShowTv;
    private TextView mDetailTv;
    private Context mContext;
    /**
     * Auto-dismiss timer of the current show call; onClick cancels it and sets it to null the
     * first time details are expanded.
     */
    private Timer t;

    /**
     * Whether mDetailTv has been expanded by a click; initView resets it to false and onClick
     * flips it after every toggle.
     */
    private boolean isVisible;

    /**
     * SERVER shows any detail text at once and attaches no click handling, while CLIENT hides it
     * behind a clickable toggle.
     */
    enum Type {
        SERVER,
        CLIENT
    }

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type.
     */
    private static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context
                .getPackageName());
    }

    private static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public TipDialog(Context context) {
        // The theme is looked up by name, so it comes from the host package's resources.
        super(context, getStyleId(context, "obvifen_common_tip_dialog"));
        mContext = context;
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * Must run before show, because it sets the content view and caches the views that onClick
     * later toggles.
     */
    private void initView(Type type, String title, String content) {
        setContentView(TipDialog.getLayoutId(mContext, "obvifen_common_tip_dialog"));
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // 0.8 makes the whole dialog window 80% opaque.
        layoutParams.alpha = 0.8f;
        this.getWindow().setAttributes(layoutParams);

        // Null text becomes empty so the setText and equals calls below always get a string.
        if (title == null) title = "";
        if (content == null) content = "";

        LinearLayout errorTitleLayout = findViewById(TipDialog.getId(mContext, "obvifen_error_layout"));
        if (type == Type.CLIENT) {
            errorTitleLayout.setOnClickListener(this);
        }

        mContentTv = findViewById(TipDialog.getId(mContext, "obvifen_content_tv"));
        mContentTv.setText(title);

        mDetailShowTv = findViewById(TipDialog.getId(mContext, "obvifen_detail_show_tv"));
        if (type == Type.CLIENT) {
            mDetailShowTv.setOnClickListener(this);
            // The toggle is shown only when there is detail text to reveal.
            if ((content != null) && (!content.equals("")))
                mDetailShowTv.setVisibility(View.VISIBLE);
            else
                mDetailShowTv.setVisibility(View.GONE);
        } else
            mDetailShowTv.setVisibility(View.GONE);

        mDetailTv = findViewById(TipDialog.getId(mContext, "obvifen_detail_tv"));
        // With empty content, mDetailTv keeps the text and visibility given by the layout, for
        // either type.
        if ((content != null) && (!content.equals(""))) {
            mDetailTv.setText(content);
            if (type == Type.CLIENT) {
                mDetailTv.setVisibility(View.GONE);
            }else if (type == Type.SERVER){
                mDetailTv.setVisibility(View.VISIBLE);
            }
        }
        isVisible = false;
    }


    /**
     * 需要展示不带title的样式
     */
    private void initNoTitleView(String content) {
        // Uses a separate layout that holds only the detail text, and attaches no click listeners,
        // so onClick never runs for this form.
        setContentView(TipDialog.getLayoutId(mContext, "obvifen_common_tip_notitle_dialog"));
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.alpha = 0.8f;
        this.getWindow().setAttributes(layoutParams);

        if (content == null) content = "";

        mDetailTv = findViewById(TipDialog.getId(mContext, "obvifen_detail_tv"));
        mDetailTv.setText(content);

    }

    /**
     * 带标题和内容信息的提示
     */
    public static void showMsgWithTitle(Context context, String title, String content) {
        final TipDialog tipDialog = new TipDialog(context);
        tipDialog.initView(Type.SERVER, title, content);
        tipDialog.show();

        // Example: shown at 0 ms, the task dismisses at 5000 ms and then cancels the timer so its
        // thread ends.
        tipDialog.t = new Timer();
        tipDialog.t.schedule(new TimerTask() {
            @Override
            public void run() {
                tipDialog.dismiss();
                tipDialog.t.cancel();
            }
        }, 5000);
    }

    /**
     * 带标题+详细信息的， 如果详细信息隐藏
     */
    public static void showMsg(Context context, String title, String content) {
        final TipDialog tipDialog = new TipDialog(context);
        tipDialog.initView(Type.CLIENT, title, content);
        tipDialog.show();

        // The task cancels its own timer, since opening the details sets t to null meanwhile.
        final Timer timer = new Timer();
        tipDialog.t = timer;
        tipDialog.t.schedule(new TimerTask() {
            @Override
            public void run() {
                tipDialog.dismiss();
                timer.cancel();
            }
        }, 5000);
    }

    /**
     * 不带标题的展示
     */
    public static void showNoTitleMsg(Context context, String content) {
        final TipDialog tipDialog = new TipDialog(context);
        tipDialog.initNoTitleView(content);
        tipDialog.show();

        tipDialog.t = new Timer();
        tipDialog.t.schedule(new TimerTask() {
            @Override
            public void run() {
                tipDialog.dismiss();
                tipDialog.t.cancel();
            }
        }, 5000);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click, and both branches toggle the same way, so the
        // header and the show-details view act alike.
        int detailShowId = TipDialog.getId(mContext, "obvifen_detail_show_tv");
        int errorLayoutId = TipDialog.getId(mContext, "obvifen_error_layout");
        if (view.getId() == detailShowId) {
            if (isVisible) {
                mDetailTv.setVisibility(View.GONE);
            } else {
                mDetailTv.setVisibility(View.VISIBLE);
                // Collapsing never reschedules the timer, so once details have been opened the
                // dialog is no longer closed by it.
                if (t != null) {
                    t.cancel();
                    t = null;
                }
            }
            isVisible = !isVisible;
        } else if(view.getId() == errorLayoutId){
            if (isVisible) {
                mDetailTv.setVisibility(View.GONE);
            } else {
                mDetailTv.setVisibility(View.VISIBLE);
                if (t != null) {
                    t.cancel();
                    t = null;
                }
            }
            isVisible = !isVisible;
        }
    }

}
