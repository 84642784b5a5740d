/*
 * Creates, checks and deletes marker files in the app's private files folder. A file's existence
 * is what counts; errors are logged rather than thrown.
 */
package com.pellatro.sdk.utils;

import android.content.Context;

import com.pellatro.sdk.utils.log.QdJvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Marker files in the app's private files folder (e.g. "gift.txt", "nextday_login.txt").
 */
public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    public static boolean doQueryFileDir(Context context, String fileName) {
        // Only existence is checked; the content is not read.
        return new File(context.getFilesDir(), fileName).exists();
    }

    public static void doSaveFileDir(Context context, String content, String fileName) {
        // Replaces an existing file's content. A failed write is logged and the caller is not
        // told.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QdJvLog.error(TAG, "save " + fileName + " failed: " + e.getMessage());
        }
    }

    public static void doDeleteFileDir(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file is not an error; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            QdJvLog.error(TAG, "delete " + fileName + " failed");
        }
    }
}
