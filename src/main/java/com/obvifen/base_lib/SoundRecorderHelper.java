/*
 * Records microphone audio to AMR-NB files, reports the input level while recording, and plays
 * files back, all through static state: one MediaRecorder, one MediaPlayer and the Context set by
 * init. Each public call posts its work with runOnUiThread. A start creates the recorder, writes
 * to <fileName>/record/local/record_android_N.amr and begins a 200 ms polling loop on mHandler
 * that turns peak amplitude into a level 0 to 7. A stop releases the recorder, which ends the
 * loop, and reports the name with the duration in seconds. Start and stop each have a form
 * reporting through CallbackToGame and one through caller-supplied interfaces.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {
    private static File soundFile;
    private static final String TAG = SoundRecorderHelper.class.getName();

    private static Context sContext = null;

    private static MediaRecorder mRecorder = null;

    private static MediaPlayer mPlayer = null;

    /**
     * Holds only the generated file name, not its directory; it forms the name half of the
     * name@seconds result.
     */
    private static String mCurPath = "";
    /**
     * Start and stop times in whole seconds since the epoch; their difference is the reported
     * duration.
     */
    private static int mLastStartSecond = 0;
    private static int mLastStopSecond = 0;

    /**
     * Per-process counter that gives each recording a new name (record_android_0.amr, then _1 and
     * so on). It restarts at 0 with the process, so later files reuse and overwrite earlier names.
     */
    private static int mRandomCount = 0;

    /**
     * Computed levels are clamped to 0..mMicNum-1, that is 0..7.
     */
    private static final int mMicNum = 8;
    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, and both
     * polling loops are posted to it.
     */
    private static final Handler mHandler = new Handler();
    private static Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    private static int BASE = 600;
    private static int SPACE = 200;// 间隔取样时间
    /**
     * Last level sent, shared by both polling loops and never reset. A new recording whose first
     * level equals the last one sent produces no message until the level changes.
     */
    private static int pre_db = 0;

    /**
     * Pass an Activity: every public call casts sContext to Activity, so any other Context causes
     * ClassCastException.
     */
    public static void init(Context context) {
        sContext = context;
        mCurPath = "";
    }

    /**
     * 开始录音
     * @param fileName
     * @return
     */
    public static boolean startRecord(final String fileName) {
        // The returned true only means the work was posted. Failures inside the runnable, such as
        // mkdirs failing or prepare throwing, never reach the caller.
        if (sContext == null) {
            QLog.Log(TAG, "startRecord failed,sContext is null");
            return false;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // A recorder still running is released before the new one replaces it.
                    if (mRecorder != null) mRecorder.release();
                    mRecorder = new MediaRecorder();
                    // With mRandomCount at 3 this yields record_android_3.amr and leaves the
                    // counter at 4.
                    mCurPath = String.format("record_android_%s.amr", mRandomCount++);
                    File file = new File(fileName + File.separator + "record" + File.separator + "local");

                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            return;
                        }
                    }
                    soundFile = new File(fileName + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);

                    // MediaRecorder needs this order: source, output format, encoder and output
                    // file, then prepare and start. Any other order throws IllegalStateException,
                    // which the catch below prints.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(soundFile.getAbsolutePath());
                    mRecorder.prepare();
                    mRecorder.start();
                    // Set only after start succeeds, so a failed start keeps the previous start
                    // time.
                    mLastStartSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);

                    updateMicStatus();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * 结束录音
     */
    public static void stopRecord() {
        if (sContext == null) {
            QLog.Log(TAG, "stopRecord failed,sContext is null");
            return;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    if (mRecorder != null) {
                        // stop must come before release. Setting mRecorder to null ends the
                        // polling loop at its next tick.
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;

                        mLastStopSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                        // Sends, for example, record_android_3.amr@5. Seconds are truncated, so a
                        // start at 1000.9 s and a stop at 1003.1 s give 1003 - 1000 = 3, although
                        // 2.2 s passed.
                        CallbackToGame.send("SoundRecorderHelper_OnRecordFinish", mCurPath + "@" + (mLastStopSecond - mLastStartSecond));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // stop throws when no audio was taken (e.g. right after start): the recorder
                    // is still released and the game gets an empty result.
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                        CallbackToGame.send("SoundRecorderHelper_OnRecordFinish", "");
                    }
                }
            }
        });

    }

    /**
     * Same as stopRecord() but hands the name@seconds result, or an empty string after a failed
     * stop, to the given callback on the UI thread instead of CallbackToGame.
     */
    public static void stopRecord(final SoundRecorderHelper.SoundRecorderStopRecordInterface StopRecordInterface) {
        if (sContext == null) {
            QLog.Log(TAG, "stopRecord failed,sContext is null");
            return;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;

                        mLastStopSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                        StopRecordInterface.StopRecordCallBack(mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                        StopRecordInterface.StopRecordCallBack("");
                    }
                }
            }
        });
    }

    /**
     * Returns the last finished duration. During a recording the start time is new while the stop
     * time is old, so a stop at 1003 followed by a start at 1010 gives -7.
     */
    public static int getRecordSecond() {
        return mLastStopSecond - mLastStartSecond;
    }

    /**
     * 録音音量表示
     */
    private static void updateMicStatus() {
        if (mRecorder != null) {
            try {
                // getMaxAmplitude returns the peak since its previous call, so each poll sees the
                // last 200 ms. A peak of 6000 gives ratio 10, 20*log10(10) = 20, and 20/4 = 5. A
                // peak of 1200 gives ratio 2, 6.02 truncated to 6, and 6/4 = 1. A ratio of 1 or
                // less keeps 0.
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;// 分贝
                if (ratio > 1)
                    db = (int)(20 * Math.log10(ratio)) / 4;
                if (db >= 0) {
                    // Caps the top level: a peak of 32767 gives ratio 54, 20*log10(54) = 34.6,
                    // 34/4 = 8, stored as 7.
                    db = db >= mMicNum ? mMicNum-1:db;

                    // Only changes are sent, so steady input produces no messages.
                    if (pre_db != db)
                    {
                        pre_db = db;
                        CallbackToGame.send("SoundRecorderHelper_VolumeChanged", String.valueOf(db));
                    }
                }

                // Reposts itself every SPACE ms while mRecorder is non-null. An exception skips
                // the repost and also ends the loop.
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays <fileName>/<song>. Each call releases the previous player and creates a new one.
     */
    public static void playRecord(final String song, final String fileName) {
        if (sContext == null) {
            QLog.Log(TAG, "playRecord failed,sContext is null");
            return;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    // Only one player exists, so starting playback releases the current one and
                    // cuts off what it was playing.
                    if (mPlayer != null) mPlayer.release();
                    mPlayer = new MediaPlayer();
                    // 设置要播放的文件
                        String cur_path = fileName + File.separator + song;

                    // prepare is synchronous, so the file loads on the UI thread before start.
                    mPlayer.setDataSource(cur_path);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void endRecord() {
        if (sContext == null) {
            QLog.Log(TAG, "endRecord failed,sContext is null");
            return;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    // Stops playback, not recording. Before any playRecord, mPlayer is null and
                    // the resulting NullPointerException is caught and printed.
                    if(mPlayer.isPlaying()){
                        mPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private static native void nativeOnRecordFinish(boolean succeeded, String fileName, int duration);

    public interface SoundRecorderStopRecordInterface {
        void StopRecordCallBack(String result);
    }

    public interface SoundRecorderVolumeChangedInterface {
        void VolumeChangedCallBack(String result);
    }

    /**
     * Set by the interface form of startRecord and read by updateMicStatusNew; each such start
     * replaces it.
     */
    private static SoundRecorderVolumeChangedInterface m_VolumeChangedInterface;

    public static boolean startRecord(final String fileName, SoundRecorderVolumeChangedInterface VolumeChangedInterface) {
        if (sContext == null) {
            QLog.Log(TAG, "startRecord failed,sContext is null");
            return false;
        }

        // Stored before posting so the first poll inside the runnable already has the listener.
        m_VolumeChangedInterface = VolumeChangedInterface;
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (mRecorder != null) mRecorder.release();
                    mRecorder = new MediaRecorder();
                    mCurPath = String.format("record_android_%s.amr", mRandomCount++);
                    File file = new File(fileName + File.separator + "record" + File.separator + "local");

                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            return;
                        }
                    }
                    soundFile = new File(fileName + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);

                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(soundFile.getAbsolutePath());
                    mRecorder.prepare();
                    mRecorder.start();
                    mLastStartSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);

                    updateMicStatusNew();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    private static Runnable mUpdateMicStatusTimerNew = new Runnable() {
        public void run() {

            updateMicStatusNew();
        }
    };

    /**
     * Same formula and clamping as updateMicStatus, but it delivers to m_VolumeChangedInterface
     * and reposts mUpdateMicStatusTimerNew. A null listener throws inside the try, which ends the
     * loop.
     */
    private static void updateMicStatusNew() {
        if (mRecorder != null) {
            try {
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;// 分贝
                if (ratio > 1)
                    db = (int)(20 * Math.log10(ratio)) / 4;
                if (db >= 0) {
                    db = db >= mMicNum ? mMicNum-1:db;

                    if (pre_db != db)
                    {
                        pre_db = db;
                        m_VolumeChangedInterface.VolumeChangedCallBack(String.valueOf(db));
                    }
                }

                mHandler.postDelayed(mUpdateMicStatusTimerNew, SPACE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
