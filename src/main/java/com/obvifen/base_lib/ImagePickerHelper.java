package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery (request 1001) or takes one with the camera (request 1002).
 * The picked picture is stored as a file in the app's photo folder and its path is sent to the
 * game as ImagePickerHelper_OnPickFinish; an empty path means cancelled or failed.
 */
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";
    public static final int PICK_PHOTO = 1001;
    public static final int TAKE_PHOTO = 1002;

    /**
     * Set by init. openPhotoLibrary, openCamera and the gallery branch of onPickFinish use it, so
     * init must run before any of them.
     */
    private static Activity sActivity;
    /** File the camera writes to (MediaStore.EXTRA_OUTPUT) for the latest camera request. */
    private static File sCameraFile;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openPhotoLibrary() {
        sActivity.startActivityForResult(pickIntent(), PICK_PHOTO);
    }

    public static void openCamera() {
        sActivity.startActivityForResult(cameraIntent(sActivity), TAKE_PHOTO);
    }

    static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * The camera writes to a file:// uri; X3DGameActivity relaxes the StrictMode VM policy so that
     * such a uri may leave the app.
     */
    static Intent cameraIntent(Context context) {
        // The millisecond name gives each request its own file. Each camera request overwrites
        // sCameraFile, so onPickFinish reports only the file of the latest one.
        sCameraFile = new File(photoDir(context), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCameraFile));
        return intent;
    }

    private static File photoDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "photo");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The gallery answers with a content uri, not a file. Its bytes are copied into
                // the photo folder so the game gets a plain path it can open itself.
                if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
                    File file = new File(photoDir(sActivity), "pick_" + System.currentTimeMillis() + ".jpg");
                    InputStream in = sActivity.getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    path = file.getAbsolutePath();
                } else if (requestCode == TAKE_PHOTO && sCameraFile != null && sCameraFile.length() > 0) {
                    path = sCameraFile.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.e(TAG, "onPickFinish error: " + e);
                // Any failure during the copy reports the same empty path as a cancel.
                path = "";
            }
        }
        // Every call reaches the game exactly once. A RESULT_OK for some other request code also
        // sends an empty path.
        Log.i(TAG, "onPickFinish " + requestCode + " " + resultCode + " path: " + path);
        CallbackToGame.send("ImagePickerHelper_OnPickFinish", path);
    }

    /**
     * Scales the picture down to fit within targetWidth x targetHeight (keeping its aspect ratio,
     * never scaling up) and writes it as a JPEG of the given quality.
     */
    public static boolean resizeJpegImage(String sourcePath, String targetPath, int quality, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the size, without allocating pixels. outWidth stays 0 or
            // less when the file is no image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Log.e(TAG, "resizeJpegImage: cannot decode " + sourcePath);
                return false;
            }
            // This finds the largest power of two that still leaves both sides at or above the
            // target. For example, 4000x3000 to 1024x768: 2 gives 2000x1500, and 4 would give 1000
            // < 1024, so sample is 2.
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
            if (bitmap == null) return false;

            // The smaller ratio makes both sides fit. In the example, min(1024/2000, 768/1500) =
            // 0.512, which gives 1024x768.
            float scale = Math.min(targetWidth / (float) bitmap.getWidth(), targetHeight / (float) bitmap.getHeight());
            // A scale of 1 or more means the picture already fits, so it is kept as decoded and
            // never enlarged.
            if (scale < 1f) {
                // A very thin picture could round to 0, which createScaledBitmap rejects. The
                // minimum is 1.
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            File target = new File(targetPath);
            if (target.getParentFile() != null && !target.getParentFile().exists()) target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "resizeJpegImage error: " + e);
            return false;
        }
    }
}
