package com.obvifen.base_lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.Gravity;
import android.widget.VideoView;

/**
 * Full-screen dialog that plays a video (file path or url) with the platform VideoView and
 * closes when it ends, fails or is backed out of. state is what getVideoState reports to the
 * game: PLAYING (1) while the dialog is up, STOPPED (0) otherwise.
 */
public class VideoSystemPlayer extends Dialog {
    /**
     * Only these two values are used: the dismiss listener sets STOPPED and show() sets PLAYING.
     */
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;

    public static int state = STOPPED;

    private final String mUrl;
    private VideoView mVideoView;

    public VideoSystemPlayer(Context context, int style, String url) {
        super(context, style);
        mUrl = url;
        mVideoView = new VideoView(context);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(layout);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismiss();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing passes through here, so this is the one place state returns
                // to STOPPED.
                mVideoView.stopPlayback();
                state = STOPPED;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The state changes to PLAYING only after the dialog is up, and the path is set before
        // start.
        state = PLAYING;
        mVideoView.setVideoPath(mUrl);
        mVideoView.start();
    }
}
