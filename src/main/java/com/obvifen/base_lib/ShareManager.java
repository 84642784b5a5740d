/*
 * Captures the current window into a bitmap, saves it as a JPEG in a Screenshots folder on
 * external storage, and asks the media scanner to index it, reporting the result by toast and
 * QLog. The share methods take a path or text and show a toast when the com.tencent.mm package is
 * not among the installed packages. They then send an ACTION_SEND intent, wrapped in a chooser, to
 * a fixed activity of that package. Image shares go through one private helper that picks a
 * FileProvider content Uri or a file Uri by API level. All members are static and hold no state
 * besides constants.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 微信分享管理类
 */

public class ShareManager {

    private static String TAG = "[Base]ShareManager";

    /**
     * 截屏，并缓存到相册
     */
    public static boolean captureScreen(Activity activity){
        /**
         * android 获取截屏
         */
        View m = activity.getWindow().getDecorView();
        // Uses the measured size, so the decor view must already have been laid out;
        // Bitmap.createBitmap throws IllegalArgumentException when a dimension is 0. ARGB_8888
        // takes 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(m.getMeasuredWidth(), m.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        m.draw(canvas);

        // The fixed name means every capture overwrites the previous screenshot.jpg.
        return saveBitmap2JPEG(activity, bitmap, "screenshot.jpg");
    }

    /**
     * 保存此bitmap成文件
     * @param bitmap
     * @param file
     */
    private static boolean saveBitmap2JPEG(Activity activity, Bitmap bitmap, String file){
        // Returns false in four cases: storage not mounted read-write, the folder cannot be
        // created, compress reports failure, or the file cannot be opened. Only the first two show
        // a toast.
        String sdcardState = Environment.getExternalStorageState();

        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){

            // mkdir creates only the last path element, so this relies on the external storage
            // root already existing.
            String shareDir = Environment.getExternalStorageDirectory().getPath() + File.separator +  "Screenshots";
            File f = new File(shareDir);
            if(!f.exists()){
                if (!f.mkdir()) {
                    Toast.makeText(activity, "创建文件夹失败", Toast.LENGTH_SHORT).show();
                    QLog.Log(TAG, "截图时创建文件夹失败");
                    return false;
                }
            }

            File fileJPGFile = new File(f, file);
            FileOutputStream  filOutputStream = null;
            try {
                filOutputStream = new FileOutputStream(fileJPGFile);
                // Quality 100 is the highest JPEG setting. The finally block closes the stream on
                // every path, including the return true, because finally runs before the method
                // returns.
                boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filOutputStream);
                if(compress){
                    //更新相册
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(fileJPGFile);
                    intent.setData(uri);
                    activity.sendBroadcast(intent);
                    QLog.Log(TAG, "截图成功，已保存到相册");
                    Toast.makeText(activity,"截图已保存到相册", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally{
                try {
                    if(filOutputStream!=null){
                        filOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Toast.makeText(activity, "本地存储空间不可用", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * The toast shows when isWechatNotInstalled returns true, and the share still goes ahead either
     * way.
     */
    public static void shareImage2WechatTimeline(Context context, String imagePath){
        if(isWechatNotInstalled(context)){
            Toast.makeText(context, "尚未安装微信，请安装微信后再试", Toast.LENGTH_SHORT).show();
        }

        File file = new File(imagePath);
        // A missing path or a directory is only logged; the user sees nothing beyond the possible
        // install toast.
        if(file.isFile() && file.exists()){
            shareImage2Wechat(context,file,"com.tencent.mm.ui.tools.ShareToTimeLineUI");
        }else{
            QLog.Log(TAG,"File:"+ imagePath + "doesn't exist");
        }
    }

    /**
     * Same flow as the timeline share; only the target activity, ShareImgUI, differs.
     */
    public static void shareImage2WechatFriends(Context context, String imagePath){
        if(isWechatNotInstalled(context)){
            Toast.makeText(context, "尚未安装微信，请安装微信后再试", Toast.LENGTH_SHORT).show();
        }

        File file = new File(imagePath);
        if(file.isFile() && file.exists()){
            shareImage2Wechat(context, file, "com.tencent.mm.ui.tools.ShareImgUI");
        }else{
            QLog.Log(TAG,"File:"+ imagePath + "doesn't exist");
        }
    }

    /**
     * Same flow again, targeting AddFavoriteUI.
     */
    public static void addImage2WechatFavorite(Context context, String imagePath){
        if(isWechatNotInstalled(context)){
            Toast.makeText(context, "尚未安装微信，请安装微信后再试", Toast.LENGTH_SHORT).show();
        }

        File file = new File(imagePath);
        if(file.isFile() && file.exists()){
            shareImage2Wechat(context, file, "com.tencent.mm.ui.tools.AddFavoriteUI");
        }else{
            QLog.Log(TAG,"File:"+ imagePath + "doesn't exist");
        }
    }

    public static void shareText2WechatFriends(Context context, String text){
        if(isWechatNotInstalled(context)){
            Toast.makeText(context, "尚未安装微信，请安装微信后再试", Toast.LENGTH_SHORT).show();
        }

        // Null or empty text returns after the install check, so the toast can appear with no
        // share following it.
        if(TextUtils.isEmpty(text)){
            QLog.Log(TAG, "shareText2WechatFriends, text is null of empty");
            return;
        }

        Intent intent = new Intent();
        // Text goes to the same ShareImgUI activity as the image share to friends, with type
        // text/plain and the text in EXTRA_TEXT.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapped in a chooser; FLAG_ACTIVITY_NEW_TASK on the chooser lets a non-Activity context
        // start it.
        context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * cls selects which activity of com.tencent.mm receives the image; every caller has already
     * checked that file is a regular file.
     */
    private static void shareImage2Wechat(Context context, File file, String cls){
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", cls);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    //检查手机上是否安装了微信
    private static boolean isWechatNotInstalled(Context context) {
        // Scans every installed package for an exact match on com.tencent.mm and returns false at
        // the first match. A null list or no match yields true.
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        if (null != pkgList) {
            for (int i = 0; i < pkgList.size(); ++i) {
                String str = pkgList.get(i).packageName;
                if (!("com.tencent.mm".equals(str))) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Must match the authority of a FileProvider declared in the app manifest whose paths cover
     * the shared files, or getUriForFile throws IllegalArgumentException.
     */
    private final static String AUTHORITY = "com.com.qdazzleh5.fileprovider";}
