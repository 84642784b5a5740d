/*
 * Records one voice clip at a time from the microphone and reports to the game through
 * CallbackToGame. init must receive an Activity before any other call, because every public action
 * is posted to that activity's UI thread. SetPath names the file that the next recording writes.
 * VoiceStart replaces any running recording, then polls the volume every SPACE ms on the main
 * looper until release stops it. VoiceStop reports the file and its length in seconds; VoiceCancel
 * deletes the file and sends nothing. All state is static, so the whole process shares one
 * recorder.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * Voice messages recorded with MediaRecorder to the file set by SetPath (the Iflytek engine's
 * part is done by the platform recorder). isUseOpencore selects the AMR-NB codec (opencore's);
 * otherwise AAC in an MPEG-4 file. Results reach the game as
 * IflytekSoundRecorderHelper_OnRecordFinish "path@seconds" and
 * IflytekSoundRecorderHelper_VolumeChanged "0".."7" while recording.
 */
public class IflytekSoundRecorderHelper {
    private static final String TAG = "IflytekSoundRecorder";

    public static boolean isUseOpencore = false;

    /**
     * Must be an Activity, because runOnUi casts it.
     */
    private static Context sContext;
    private static String sPath = "";
    /**
     * Non-null only while a recording is running; release sets it back to null.
     */
    private static MediaRecorder sRecorder;
    /**
     * Wall-clock start time, used to work out the clip's length in VoiceStop.
     */
    private static long sStartMillis;
    /**
     * The last level sent. Starting at -1 makes the first poll always send.
     */
    private static int sLastLevel = -1;

    /**
     * Levels run from 0 to LEVELS - 1. BASE divides the amplitude before the decibel step, and
     * SPACE is the poll period in milliseconds.
     */
    private static final int LEVELS = 8;
    private static final int BASE = 600;
    private static final int SPACE = 200;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so that removeCallbacks in release can cancel the pending poll.
     */
    private static final Runnable sVolumeTimer = new Runnable() {
        public void run() {
            updateVolume();
        }
    };

    public static void init(Context context) {
        sContext = context;
    }

    public static void SetPath(String path) {
        sPath = path;
    }

    public static void VoiceStart() {
        runOnUi(new Runnable() {
            public void run() {
                // Frees any earlier recorder and cancels its poll before a new one starts.
                release();
                try {
                    File file = new File(sPath);
                    // Creates missing parent folders, because MediaRecorder does not create
                    // directories for its output file.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
                    sRecorder = new MediaRecorder();
                    sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // isUseOpencore gives an AMR-NB file; otherwise AAC in an MPEG-4 container.
                    // The calls follow the order MediaRecorder requires: source, format, encoder,
                    // file, prepare, start.
                    if (isUseOpencore) {
                        sRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    } else {
                        sRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    }
                    sRecorder.setOutputFile(file.getAbsolutePath());
                    sRecorder.prepare();
                    sRecorder.start();
                    sStartMillis = System.currentTimeMillis();
                    sLastLevel = -1;
                    // The first poll runs at once and schedules the ones that follow.
                    updateVolume();
                } catch (Exception e) {
                    Log.e(TAG, "VoiceStart failed: " + e);
                    release();
                    // An empty result tells the game that no recording was made.
                    CallbackToGame.send("IflytekSoundRecorderHelper_OnRecordFinish", "");
                }
            }
        });
    }

    public static void VoiceStop() {
        runOnUi(new Runnable() {
            public void run() {
                // With no recording running, nothing is sent.
                if (sRecorder == null) return;
                String result;
                try {
                    sRecorder.stop();
                    // The length is truncated to whole seconds: a 2.9 s clip gives "path@2".
                    result = sPath + "@" + ((System.currentTimeMillis() - sStartMillis) / 1000);
                } catch (Exception e) {
                    // stop right after start throws: no audio was taken
                    Log.e(TAG, "VoiceStop failed: " + e);
                    // The failed file is removed, so no unplayable file is left at the path.
                    new File(sPath).delete();
                    result = "";
                }
                release();
                CallbackToGame.send("IflytekSoundRecorderHelper_OnRecordFinish", result);
            }
        });
    }

    public static void VoiceCancel() {
        runOnUi(new Runnable() {
            public void run() {
                if (sRecorder == null) return;
                try {
                    sRecorder.stop();
                } catch (Exception e) {
                    Log.e(TAG, "VoiceCancel: " + e);
                }
                release();
                // Deleted after release, once the recorder has let go of the file.
                new File(sPath).delete();
            }
        });
    }

    private static void release() {
        // Removing the poll first stops the chain of updateVolume calls.
        sHandler.removeCallbacks(sVolumeTimer);
        if (sRecorder != null) {
            sRecorder.release();
            sRecorder = null;
        }
    }

    private static void updateVolume() {
        if (sRecorder == null) return;
        // getMaxAmplitude gives the peak since its last call. Dividing by BASE and taking 20·log10
        // gives decibels, four per level. For example, amplitude 6000 gives ratio 10, which is 20
        // dB, level 5. Amplitude 32767 gives ratio 54, about 34 dB, 34 / 4 = 8, capped at 7.
        // Ratios of 0 or 1 give level 0.
        int ratio = sRecorder.getMaxAmplitude() / BASE;
        int level = 0;
        if (ratio > 1) level = Math.min(LEVELS - 1, (int) (20 * Math.log10(ratio)) / 4);
        // Only changes are sent, so a steady voice produces no further messages.
        if (level != sLastLevel) {
            sLastLevel = level;
            CallbackToGame.send("IflytekSoundRecorderHelper_VolumeChanged", String.valueOf(level));
        }
        // Reposts itself every SPACE ms; the chain ends when release removes it or sRecorder is
        // null.
        sHandler.postDelayed(sVolumeTimer, SPACE);
    }

    /**
     * Posts to the UI thread of the activity given to init; it throws if init was not given an
     * Activity.
     */
    private static void runOnUi(Runnable r) {
        ((Activity) sContext).runOnUiThread(r);
    }
}
