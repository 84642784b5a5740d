/*
 * Acts as the Unity game's Android activity and its native bridge. The game calls the public
 * methods directly, or calls CallPlatformFunc, which looks up the named handlers that onCreate
 * registers in PlatformInterfaceManager. Results go back as return values or through
 * CallbackToGame and CallScriptFunc. When an expansion (obb) file is configured, onCreate starts a
 * worker thread that opens it, and a single-permit fair semaphore holds readObbBytesFromAssets4K
 * back until that file is ready or a storage-permission result arrives. Permission requests
 * choose, by isOverSea, between PermissionHelper dialogs and direct requestPermissions, and the
 * results come back through onRequestPermissionsResult. Dialogs, clipboard writes, photo saving
 * and brightness changes are posted to the UI thread.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvifen.base_lib.BatteryReceiver;
import com.obvifen.base_lib.CallbackToGame;
import com.obvifen.base_lib.ChoiceDialog;
import com.obvifen.base_lib.DeviceInfoManager;
import com.obvifen.base_lib.DoNetRequest;
import com.obvifen.base_lib.IflytekSoundRecorderHelper;
import com.obvifen.base_lib.ImagePicker;
import com.obvifen.base_lib.ImagePickerHelper;
import com.obvifen.base_lib.NotchSupport;
import com.obvifen.base_lib.NotchSupportCallback;
import com.obvifen.base_lib.NotificationHelper;
import com.obvifen.base_lib.PermissionCallback;
import com.obvifen.base_lib.PermissionHelper;
import com.obvifen.base_lib.ResUtil;
import com.obvifen.base_lib.SoundRecorderHelper;
import com.obvifen.base_lib.Unity3DHelper;
import com.obvifen.base_lib.VideoSystemPlayer;
import com.obvifen.base_lib.WebViewHelper;
import com.obvifen.base_lib.ZipUtils;
import com.obvifen.base_lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayerActivity;
import com.uwa.uwascreen.ScreenCaptureForUnity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class X3DGameActivity extends UnityPlayerActivity
{
    private static String 		TAG 											= "X3DGameActivity";

    private Context 			mContext 										= null;
    private NotificationHelper 	mNotificationHelper 							= null;
    /**
     * Base brightness that the SetLight handler scales by 0.3. SetDefaultLigt replaces it with a
     * 0–255 value divided by 255, and the 0.5 default applies until then.
     */
    private float		 		sysLight 										= 0.5f; //系统当前亮度
    /**
     * Returned unchanged by the PushServiceIsWork handler. The shown code assigns it only here, so
     * that handler answers "false".
     */
    private String 				isServiceWork 									= "false";
    /**
     * Set through setOverSea. When true, permission prompts go through PermissionHelper's check
     * methods on the UI thread. Otherwise requestPermissions is called directly with a
     * PermissionCallback request code.
     */
    private boolean				isOverSea 										= false;

    /**
     * Captured in onCreate, which runs on the main thread. isInUIThread compares against it, and
     * it is null before that assignment, so the check returns false until then.
     */
    private Thread 				m_uiThread;
    /**
     * Splash fragment that setDialogBackground creates when the OpenSplashDialog flag is set.
     * CloseSplashDialog dismisses it and clears it, so a second close does nothing.
     */
    private BackDialog			backDialog 										= null;

    /**
     * True while CheckObbPermissions holds the semaphore permit and waits for the
     * storage-permission result. onRequestPermissionsResult releases the permit and clears this
     * flag, and onCreate copies the flag to decide which thread takes the permit next.
     */
    private boolean				obbPerReleaseSP 								= false;
    /**
     * Set in the opening worker's finally block even when opening fails. After that, readers skip
     * the semaphore, and readObbBytes answers null if no file was opened.
     */
    private volatile boolean	isObbUnZip 										= false;
    /**
     * Single permit with a fair queue, so waiters are served in arrival order. While any thread
     * holds it, obb readers wait.
     */
    final Semaphore				sp 												= new Semaphore(1, true);
    /**
     * Written by the worker thread started in onCreate. It stays null when no obb path is
     * configured or the path is not a regular file.
     */
    private ZipResourceFile 	expansionFile;
    /**
     * Full-screen dialog that hosts the splash video. The video's completion listener closes it.
     */
    private Dialog 				dialog;

    private FullScreenVideoView	mVideoView;

    // 退出确认对话框
    private Runnable exitDialogHandler = new Runnable()
    {
        public void run()
        {
            // The dialog is built fresh on each run, so this has to execute on the UI thread;
            // exitDialog posts it there when called from another thread. Confirming sends QuitGame
            // to the game and leaves the actual quitting to it.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(ResUtil.getString(mContext,"x3dgameactivity_ifsurequit")));
            builder.setTitle(getString(ResUtil.getString(mContext,"x3dgameactivity_tips")));
            builder.setPositiveButton(getString(ResUtil.getString(mContext,"x3dgameactivity_sure")), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    Log.i(TAG, "GameMain -- > QuitGame");
                    CallbackToGame.send("QuitGame","quit");
                }
            });
            builder.setNegativeButton(getString(ResUtil.getString(mContext,"x3dgameactivity_cancel")), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };

    // 发现非法应用时的提示对话框，确认后退出
    private Runnable FindIllegalAppHandler = new Runnable()
    {
        public void run()
        {
            // Not cancelable, so the back key or an outside tap cannot close it. Its one button
            // ends the whole process with System.exit(0).
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(ResUtil.getString(mContext,"x3dgameactivity_checkcheat")));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(ResUtil.getString(mContext,"x3dgameactivity_sure")), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            builder.create().show();
        }
    };

    public void setOverSea(boolean isOverSea)
    {
        // Affects only permission requests made after this call; requests already pending keep the
        // path they took.
        this.isOverSea = isOverSea;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mContext = this;

        /*关联helper类和Activity*/
        Unity3DHelper.init(this);
        // Applies the device's language at startup. The SetLanguage handler and saveLanguage can
        // change it later.
        Unity3DHelper.setLanguage(Unity3DHelper.getLocalLanguage());

        /******************************************************************/
        // 初始化SendMsgToUnity
        SendMsgToUnity.init();
        //放入启动动画时需要进行的操作
        //播放视频
        if(GetSettingFlag("OpenSplashVideo")){playvideo();}
        // 设置播放动画
        if(GetSettingFlag("OpenSplashDialog")){setDialogBackground();}
        
        /** Obb 获取权限*/
        runOnUiThread(new Runnable() {public void run(){
		// onCreate runs on the main thread, so runOnUiThread executes this immediately instead of
		// queueing it.
		PermissionHelper.init(mContext);
		Log.d("x3dgame","PermissionHelper.init End");}
		});
        
        /** Obb Obb包解压*/
        if(IsOpenObb() == 1) 
        {
        	// If the read test fails, CheckObbPermissions takes the single semaphore permit and
        	// only onRequestPermissionsResult with code 5 gives it back. That result arrives on
        	// the main thread, so then the worker, not the main thread, waits for it.
        	CheckObbPermissions();
        	// Copied into a final local because the worker's Runnable reads it, and
        	// onRequestPermissionsResult later clears the field itself.
        	final boolean waitObbPermission = obbPerReleaseSP;
			// Otherwise the main thread takes the permit here, before the worker starts, so the
			// semaphore stays taken until the worker's finally releases it. readObbBytesFromAssets4K
			// waits on that release, so readers cannot run before expansionFile is set.
			if(!waitObbPermission)
			try {sp.acquire();} catch (InterruptedException e) 
			{e.printStackTrace();}
			// Opens the obb off the main thread. Its finally block runs whether opening succeeds,
			// returns null or throws an IOException, so the permit is handed back in each of those
			// cases.
			new Thread(new Runnable() 
			{
				public void run() 
				{
					// Takes the permit back once the code-5 result gives it up, ahead of the readers
					// queued behind it (the semaphore is fair), and holds it while the obb opens.
					if(waitObbPermission)
					try {sp.acquire();} catch (InterruptedException e) {e.printStackTrace();}
					try 
					{
						Log.e("x3dgame","obb ZipResource Start");
						expansionFile = getAPKExpansionFiles(mContext);
						if(expansionFile == null)
				        {
							Log.e("x3dgame","can not find obb file");
				        }
				        else
				        {
				        	Log.d("x3dgame","obb filename: "+expansionFile.mZipFiles);
				        }
					} catch (IOException e) {e.printStackTrace();}
					finally
					{
						isObbUnZip = true;
						sp.release();
						Log.d("x3dgame","obb ZipResource Success isObbUnZip = true");
					}
				}
			}).start();
        }
        
        // Assigned after the obb setup, so isInUIThread returns false for anything that calls it
        // before this line.
        m_uiThread = Thread.currentThread();
        
        ImagePickerHelper.init(this);
        SoundRecorderHelper.init(this);
        DoNetRequest.init(this);
        IflytekSoundRecorderHelper.init(this);
        qdKeyBoardHelper.getInstance().init(mContext);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // 闹钟通知
        mNotificationHelper = new NotificationHelper(this);

        //异形屏适配
        NotchSupport.getInstance().notchsupport(this,getWindow(),new NotchSupportCallback(){
            @Override
            public void cutoutLengthAndroidP(float length) {
                // Stored in a static field that the GetNotchLength handler returns as text. Until
                // this callback runs, that handler answers "0.0".
                sNotchLengthFloat = length;
            }
        });

        // Its exit_flag field is read later by exitDialog to decide whether exiting is left to the
        // game script.
        PlatformInterfaceDelegation.Init(this);

        // The handlers registered below are looked up by name when the game calls
        // CallPlatformFunc. Each receives the data and func_param strings and returns a string,
        // with null meaning there is no result.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetOrientation", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                // Any orientation other than landscape, including undefined, is reported as
                // "portrait".
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    return "landscape";
                }
                else
                {
                    return "portrait";
                }
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("CloseSplashDialog", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String func_param) {
                Log.i(TAG, "CallPlatformFunc CloseSplashDialog");
                // Posted to the UI thread, where the dialog lives. The null check makes a repeated
                // call, or a call when no splash dialog was shown, do nothing.
                runOnUiThread(new Runnable(){
                    public void run(){
                        if(backDialog == null)return;
						// The state-loss-allowing dismissal lets this go ahead even after the
						// activity has saved its instance state.
						backDialog.dismissAllowingStateLoss();
                        backDialog = null;
                    }
                });
                return null;
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("PushServiceIsWork", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {

                return isServiceWork;
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface()
                {
                    public String PlatformFunc(String data, String func_param)
                    {
                        // Reports the app's version name as DeviceInfoManager reads it from the
                        // package.
                        return DeviceInfoManager.getVersionName(mContext);
                    }
                }
        );
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLanguage", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                Log.e( "SetLanguage",data);
                // Applies the language now and also persists it. The handler answers "true"
                // whatever the input is.
                Unity3DHelper.setLanguage(data);
                Unity3DHelper.saveLanguage(data);
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                // Sets the window to 30% of sysLight. With the default 0.5 the brightness becomes
                // 0.15, and after SetDefaultLigt with 204 it becomes 0.8 × 0.3 = 0.24. The
                // override applies only to this window, not to the system setting.
                X3DGameActivity.this.runOnUiThread(new Runnable(){
                    public void run(){
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.screenBrightness = sysLight * 0.3f;
                        getWindow().setAttributes(params);
                    }
                });
                return null;
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                X3DGameActivity.this.runOnUiThread(new Runnable(){
                    public void run(){
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        // BRIGHTNESS_OVERRIDE_NONE hands control back to the system brightness,
                        // which undoes SetLight.
                        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        getWindow().setAttributes(params);
                    }
                });
                return null;
            }
        });

        // 获取当前输入法
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                // The setting holds a component name such as "com.example.ime/.Service", and the
                // text before the first slash, "com.example.ime", is returned.
                String curInputMethod = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                int end = curInputMethod.indexOf("/");
                return curInputMethod.substring(0,end);
            }
        });

        // 检查非法应用
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                // data is a list of package-name fragments separated by '#'. On a match the
                // warning dialog is shown on the UI thread, and the handler returns null either
                // way.
                if(isRunningIllegalApp(data))
                {
                    if (isInUIThread())
                    {
                        FindIllegalAppHandler.run();
                    }
                    else
                    {
                        runOnUiThread(FindIllegalAppHandler);
                    }
                }
                return null;
            }
        });

        // 设置默认背景亮度
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String param)
            {
                try {
                    JSONObject paramObj = new JSONObject(data);
                    // defaultl is on a 0–255 scale, so 255 gives 1.0 and 204 gives 0.8. Malformed
                    // JSON or a missing key throws JSONException, which leaves sysLight unchanged,
                    // and "yes" is returned in both cases.
                    sysLight = paramObj.getInt("defaultl")/255.f;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return "yes";
            }
        });

        //获取异形屏刘海主动触发获取刘海长度
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                return String.valueOf(sNotchLengthFloat);
            }
        });

        // 保存图片
        PlatformInterfaceManager.Instance().RegistPlatformFunc("UpdatePhoto", new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String data, String func_param)
            {
                /**
                 * data是另存的filename
                 * func_param是回调方法名
                 */
                Log.i(TAG, String.format("CallPlatformFunc UpdatePhoto data: %s , callback: %s",data, func_param));
                // The save result does not come back as this return value. It reaches the game
                // through the script function named in func_param, or as a toast when that name is
                // empty.
                updatePhoto(data, func_param);
                return "yes";
            }
        });
    }
    /**
     * Static, so the instance registered in onResume is the one onPause unregisters. Nulling it
     * after unregistering means a second onPause does not unregister again.
     */
    private static BatteryReceiver batteryReceiver;
    private static float sNotchLengthFloat;

    /********************************************************************/
    private void playvideo()
    {
        //加载自定义的播放器
        mVideoView = new FullScreenVideoView(X3DGameActivity.this);
        //1.设置播放的视频源
        String url = "android.resource://" + getPackageName() + "/" + getResources().getIdentifier("videosplash", "raw", getPackageName());
        mVideoView.setVideoPath(url);
        // The dialog style is also resolved by name, and the dialog is shown before playback
        // begins.
        dialog = new android.app.Dialog(this, getResources().getIdentifier("MyDialogStyle", "style", getPackageName()));
        //播放结束后关闭对话框
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				dialog.dismiss();
			}
		});
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mVideoView);
        dialog.show();
        mVideoView.start();
    }
    
    
    public boolean isInUIThread()
    {
        Log.i(TAG, "CallPlatformFunc isInUIThread");
        // Decides whether dialogs run inline or are posted with runOnUiThread. It is meaningful
        // only after onCreate has stored m_uiThread.
        return m_uiThread == Thread.currentThread();
    }

    /*获取设备型号*/
    public String getOsType()
    {
        Log.i(TAG, "CallPlatformFunc getOsType");
        return Unity3DHelper.getDeviceId();
    }

    /*获取信号id*/
    @Deprecated
    public String GetSignalId()
    {
        Log.i(TAG, "CallPlatformFunc GetSignalId");
        return Unity3DHelper.GetSingalDeviceid();
    };
    
    public String getDeviceModel()
    {
        Log.i(TAG, "CallPlatformFunc getDeviceModel");
        return Unity3DHelper.getDeviceModelWithManu();
    }
     
    public void DoGetRequest(String url)
    {
    	Log.i(TAG, "DoGetRequest url = " + url);
    	DoNetRequest.DoGetRequest(url);
    }

    public void OpenLogin()
    {
        Log.i(TAG, "CallPlatformFunc OpenLogin");
        PlatformHelper.openLogin();
    }

    public void OpenYYBLogin(int loginButtonType)
    {
        Log.i(TAG, "CallPlatformFunc OpenYYBLogin");
        PlatformHelper.openYYBLogin(loginButtonType);
    }

    public void Logout(String valuestr)
    {
        Log.i(TAG, "CallPlatformFunc Logout");
        PlatformHelper.logout(valuestr);
    }
    
    public void SendStatistic(String type, String value)
    {
    	Log.i(TAG, "CallPlatformFunc SendStatistic type: " + type);
    	PlatformHelper.sendSDKStatistic(type, value);
    }

    public void OpenUserPanel()
    {
        Log.i(TAG, "CallPlatformFunc OpenUserPanel");
        PlatformHelper.openUserPanel();
    }

    public void OpenPay(int nProductType, int payType, int nMoney, int productIndex, int serverId, int roleId, 
    		String szProductId, String szProductName, String serverName, String itemDesc, float roleMoney,
    			String userName, String szCpOrder, String goodsId, 
    				String money, String extend)
    {
        Log.i(TAG, "CallPlatformFunc OpenPay");
        PlatformHelper.openPay(nProductType, payType, nMoney, productIndex, serverId, roleId, szProductId,
        						szProductName, serverName, itemDesc, roleMoney, userName, szCpOrder, 
        						goodsId, money, extend);
    }
    
    public void setUserInfo(int serverId, int roleLevel, int channel, String roleName, 
			String roleId, String serverName, String vipName, int battle, String extra)
	{
    	Log.i(TAG, "CallPlatformFunc setUserInfo");
    	PlatformHelper.setUserInfo(serverId, roleLevel, channel, roleName, roleId, 
    								serverName, vipName, battle, extra);
	}

    public String getChannelId()
    {
        Log.i(TAG, "CallPlatformFunc getChannelId");
        return PlatformHelper.getChannelId();
    }

    public void RebootApplication()
    {
        Log.i(TAG, "CallPlatformFunc RebootApplication");
        // Builds the app's launch intent with CLEAR_TOP and starts it. It then ends this process
        // with System.exit(0) as soon as startActivity returns.
        Intent intent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    public void exitDialog()
    {
        Log.i(TAG, "CallPlatformFunc exitDialog");
        // Picks one of three exits, in order. If PlatformHelper reports that the SDK handles
        // exiting, its quit flow runs and QuitGame is sent when that flow calls back. Otherwise,
        // when PlatformInterfaceDelegation.exit_flag is set, the script function exit_game takes
        // over. In every other case the native confirmation dialog is shown on the UI thread.
        if (PlatformHelper.isSdkExit())
        {
        	PlatformHelper.doSdkQuit(new Runnable() { public void run() {
                CallbackToGame.send("QuitGame","quit");
        	}});
        }
        else{
            if(PlatformInterfaceDelegation.exit_flag)
            {
                PlatformInterfaceManager.Instance().CallScriptFunc("exit_game","");
            }
            else if (isInUIThread())
            {
                exitDialogHandler.run();
            } 
            else 
            {
                runOnUiThread(exitDialogHandler);
            }
        }
    }

    // 在设备的状态栏上显示一个带有图片和信息的提示消息
    public void scheduleNotification(int id, int delaySecond, String title, String text, int milliseconds) 
    {
        Log.i(TAG, "CallPlatformFunc scheduleNotification id: " + id + ", title: " + title);
        // delaySecond is multiplied by 60 before it is handed to NotificationHelper, so 5 becomes
        // 300.
        mNotificationHelper.sendNotification(title, text, delaySecond * 60);
    }

    // 取消特定id的提示消息(此id为scheduleNotification时传递的id)
    public void unscheduleNotification(int id) 
    {
        Log.i(TAG, "CallPlatformFunc unscheduleNotification");
        mNotificationHelper.cancelAlarm();
    }

    // 取消所有提示消息
    public void unscheduleAllNotifications() 
    {
        Log.i(TAG, "CallPlatformFunc unscheduleAllNotifications");
        // Same call as unscheduleNotification, because NotificationHelper.cancelAlarm takes no id.
        mNotificationHelper.cancelAlarm();
    }
        
    // 调用相机拍照界面(保存图片)
    public void TakePhoto(String type) 
    {
        Log.i(TAG, "CallPlatformFunc TakePhoto type: " + type);
        // Started with startActivity rather than for a result, so whatever ImagePicker does with
        // the "type" extra never arrives in this activity's onActivityResult.
        Intent intent = new Intent(mContext, ImagePicker.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
    
    public void openPhotoLibrary() 
    {
        Log.i(TAG, "CallPlatformFunc openPhotoLibrary");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Without write permission, this call only requests it through resquestPermissionWays
            // and returns before opening the library. Below Android 6.0 there are no runtime
            // permissions, so the library opens directly.
            int permissionState = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permissionState != PackageManager.PERMISSION_GRANTED) 
            {
                Log.i(TAG, "没有写的权限，需要申请");
                resquestPermissionWays(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCallback.WRITE_EXTERNAL_STORAGE);
                return;
            } 
            else 
            {
                Log.i(TAG, "已授权写的权限，不需要申请");
            }
        }
        ImagePickerHelper.openPhotoLibrary();
    }
        
    // 开启照相机
    public void openCamera()
    {
        Log.i(TAG, "CallPlatformFunc openCamera");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // On Android 6.0 and above without camera permission, this call only asks for it:
            // through PermissionHelper on the UI thread when isOverSea is set, otherwise with
            // requestPermissions and PermissionCallback.CAMERA. The camera opens here only if
            // permission was already held or the OS predates runtime permissions.
            int permissionState = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            if(permissionState != PackageManager.PERMISSION_GRANTED)
            {//用户没哟授权，需要申请
                //申请允许打开相机权限

                if(isOverSea)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PermissionHelper.checkCameraPermission(mContext);
                        }
                    });
                }
                else
                {
                    Log.i(TAG, "VoiceSetPath request permission CAMERA");
                    ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.CAMERA},
                            PermissionCallback.CAMERA);
                }

            } else
            {//用户授权 打开相机
                ImagePickerHelper.openCamera();
            }
        } else
        {//低版本
            ImagePickerHelper.openCamera();
        }
    }
    
    public boolean resizeJpegImage(String sourcePath, String targetPath, int quality,
            int targetWidth, int targetHeight) 
    {
        Log.i(TAG, "CallPlatformFunc resizeJpegImage");
        Log.i(TAG, sourcePath + "   " + targetPath);
        return ImagePickerHelper.resizeJpegImage(sourcePath, targetPath, quality, targetWidth, targetHeight);
    }
    
    public void VoiceSetPath(String path) 
    {
        Log.i(TAG, "CallPlatformFunc VoiceSetPath path: " + path);
        
        IflytekSoundRecorderHelper.SetPath(path);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "X3dgame --> onRequestPermissionsResult requestCode = "+requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Releases the obb permit when a READ_EXTERNAL_STORAGE result arrives while
        // CheckObbPermissions is waiting, whether or not the permission was granted. The worker
        // then tries to open the file either way.
        if (requestCode == PermissionCallback.READ_EXTERNAL_STORAGE && obbPerReleaseSP == true) 
        {
        	sp.release();
        	obbPerReleaseSP = false;
        	Log.i(TAG, "onRequestPermissionsResult [1] The obb reading permissions has acquired.");
        }
        // Every result, the obb one included, is still passed to PermissionCallback and then to
        // PlatformHelper, in that order.
        PermissionCallback.getPermissions(this,requestCode,permissions,grantResults);
        PlatformHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 开始
     * 判断6.0  是否有mic
     */
    public void VoiceStart()
    {
        Log.i(TAG, "CallPlatformFunc VoiceStart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            // Follows the same pattern as openCamera, using RECORD_AUDIO and the MICROPHONECODE
            // request code. Recording starts only when permission is already held or the OS
            // predates runtime permissions.
            int permissionState = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if(permissionState != PackageManager.PERMISSION_GRANTED)
            {//用户没有授权，需要申请
                //申请录音权限

                if(isOverSea)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PermissionHelper.checkRecordPermission(mContext);
                        }
                    });
                }
                else
                {
                    Log.i(TAG, "VoiceSetPath request permission RECORD_AUDIO");
                    ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            PermissionCallback.MICROPHONECODE);
                }

            } else
            {//用户授权 开始录音
                IflytekSoundRecorderHelper.VoiceStart();
            }
        }
        else
        {//低版本
            IflytekSoundRecorderHelper.VoiceStart();
        }
    }
    
    /*讯飞停止录音*/
    public void VoiceStop()
    {
        Log.i(TAG, "CallPlatformFunc VoiceStop");
        IflytekSoundRecorderHelper.VoiceStop();
    }

    public  void SetVoiceUseOpencoreCodec(boolean EnableCondec)
    {
        Log.i(TAG, "CallPlatformFunc SetVoiceUseOpencoreCodec: " + EnableCondec);
        IflytekSoundRecorderHelper.isUseOpencore = EnableCondec;

    }
    
    /*讯飞取消录音*/
    public void VoiceCancel()
    {
        Log.i(TAG, "CallPlatformFunc VoiceCancel");
        IflytekSoundRecorderHelper.VoiceCancel();
    }
    
    /*开始录音*/
    public void startRecord(String path)
    {
        Log.i(TAG, "CallPlatformFunc startRecord path: " + path);
        // This recorder and playRecord, stopRecord and endRecord go to SoundRecorderHelper, a
        // different helper from the one behind VoiceStart, VoiceStop and VoiceCancel.
        SoundRecorderHelper.startRecord(path);
    }
    
    /*停止录音*/
    public void stopRecord()
    {
        Log.i(TAG, "CallPlatformFunc stopRecord");
        SoundRecorderHelper.stopRecord();
    }
    
    /*播放录音文件*/
    public void playRecord(String recordName, String path) 
    {
        Log.i(TAG, "CallPlatformFunc playRecord recordName: " + recordName + ", path: " + path);
        SoundRecorderHelper.playRecord(recordName, path);
    }
    
    /*结束录音*/
    public void endRecord() 
    {
        Log.i(TAG, "CallPlatformFunc endRecord");
        SoundRecorderHelper.endRecord();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's PICK_PHOTO and TAKE_PHOTO codes go to ImagePickerHelper. Every other
        // request code is passed on to PlatformHelper.
        if(requestCode == ImagePickerHelper.PICK_PHOTO || requestCode == ImagePickerHelper.TAKE_PHOTO) 
        {
            Log.i(TAG, ">>>>> onActivityResult" + requestCode + " " + resultCode);
            ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        }
        else
        	PlatformHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    /************************************************************************/
    // 不是自己实现，直接使用SDK中的实现
    
    /*获取cpu核数*/
    public int getNumberOfCPUCores() 
    {
        Log.i(TAG, "CallPlatformFunc getNumberOfCPUCores");
        return Unity3DHelper.getNumberOfCPUCores();
    }
     
    /* 获取cpu最大频率 */
    public int getCPUMaxFreqKHz() 
    {
        Log.i(TAG, "CallPlatformFunc getCPUMaxFreqKHz");
        return Unity3DHelper.getCPUMaxFreqKHz();
    }    
    
    /*获取native heap已分配大小*/
    public long getNativeHeapAllocateSize() 
    {
        Log.i(TAG, "CallPlatformFunc getNativeHeapAllocateSize");
        return Unity3DHelper.getNativeHeapAllocateSize();
    }
    
    /*获取native heap总大小*/
    public long getNativeHeapSize() 
    {
        Log.i(TAG, "CallPlatformFunc getNativeHeapSize");
        return Unity3DHelper.getNativeHeapSize();
    }
    
    /*获取native heap空闲大小*/
    public long getNativeHeapFreeSize() 
    {
        Log.i(TAG, "CallPlatformFunc getNativeHeapFreeSize");
        return Unity3DHelper.getNativeHeapFreeSize();
    }
    
    /*获取sd卡路径*/
    public String getSdcardRootPath() 
    {
        Log.i(TAG, "CallPlatformFunc getSdcardRootPath");
        return Unity3DHelper.getSdcardRootPath();
    }
    
    public byte[] readBytesFromAssets(String path) 
    {
        Log.i(TAG, "CallPlatformFunc readBytesFromAssets path: " + path);    
        return Unity3DHelper.readBytesFromAssets(path);
    }
    
    /*获取sd卡可用内存*/
    public long getSDCardAvailaleSize() 
    {
        Log.i(TAG, "CallPlatformFunc getSDCardAvailaleSize");
        return Unity3DHelper.getSDCardAvailaleSize();
    }

    /*检测sd卡是否可用*/
    public boolean checkSDCardUsable() 
    {
        Log.i(TAG, "CallPlatformFunc checkSDCardUsable");
        return Unity3DHelper.checkSDCardUsable();
    }
    
    /*获取可用内存*/
    public long getVailMemory() 
    {
        Log.i(TAG, "CallPlatformFunc getVailMemory");
        return Unity3DHelper.getVailMemory();
    }   
    
    /*移动资源文件到其他目录*/
    public boolean exportResourceFile2OtherPath(String ExportPath ,String FileName, boolean OverCover){
    	Log.i(TAG, "CallPlatformFunc exportResourceFile2OtherPath");
    	return Unity3DHelper.exportResourceFile2OtherPath(ExportPath, FileName, OverCover);
    }
    /*移动资源文件到默认目录*/
    public boolean exportResourceFile(String FileName,boolean OverCover)
    {
        Log.i(TAG, "CallPlatformFunc exportResourceFile");
        return Unity3DHelper.exportResourceFile(FileName, OverCover);
    }
    
    /*移动资源文件夹到默认目录*/    
    public boolean exportResourceDirectory(String ResourcePath, boolean OverCover)
    {
        Log.i(TAG, "CallPlatformFunc exportResourceDirectory");
        return Unity3DHelper.exportResourceDirectory(ResourcePath, OverCover);
    }

    /*获取pak文件（只支持unity的pak文件读取） 返回null是不成功，返回的strings数组里有一个以上元素的表示是读取的文件夹*/
    public String[] getPakFiles(String path) 
    {
        Log.i(TAG, "CallPlatformFunc getPakFiles path: " + path);    
        // Drops one trailing slash, so "res/ui/" and "res/ui" are listed the same way.
        if (path.endsWith("/"))
            path = path.substring(0, path.lastIndexOf('/'));
        
        AssetManager mgr = mContext.getResources().getAssets();
        try 
        {
            // replaceAll treats the root path as a regular expression and removes every occurrence
            // of it. For example, with root "/sdcard/", the path "/sdcard/res/ui" becomes the
            // asset-relative "res/ui".
            String p = path.replaceAll(getSdcardRootPath(), "");
            int pos = p.lastIndexOf('.');
            // A dot after the first character marks a file and gives null. So "res/ui.pak", and
            // also a folder path like "res.v2/ui", return null, while "res/ui" is listed through
            // AssetManager.
            if (pos > 0) {
                //如果p是文件 
                return null;
            } else {
                //如果p是文件夹
                return mgr.list(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /*****************************************************************************/

    /*获取屏幕宽度*/
    public float getScreenWidth() 
    {
        Log.i(TAG, "CallPlatformFunc getScreenWidth");
        return Unity3DHelper.getScreenWidth();
    }
    
    /*获取屏幕高度*/
    public float getScreenHeight() 
    {
        Log.i(TAG, "CallPlatformFunc getScreenHeight");
        return Unity3DHelper.getScreenHeight();
    }
    
    /*获取屏幕宽度*/
    public float getScreenMetricsWidth() 
    {
        Log.i(TAG, "CallPlatformFunc getScreenMetricsWidth");
        return Unity3DHelper.getScreenMetricsWidth();
    }
    
    /*获取屏幕高度*/
    public float getScreenMetricsHeight() 
    {
        Log.i(TAG, "CallPlatformFunc getScreenMetricsHeight");
        return Unity3DHelper.getScreenMetricsHeight();
    }
    
    /*获取屏幕対角线长度*/
    public float gettInches() 
    {
        Log.i(TAG, "CallPlatformFunc get Inches");    
        return Unity3DHelper.getScreenInches();
    }
    
    /*获取DPI */
    public int getDPI() 
    {
        Log.i(TAG, "CallPlatformFunc getDPI");        
        return Unity3DHelper.getDPI();
    }

    /*获取当前ip地址*/
    @Deprecated
    public String getLocalIpAddress() 
    {
        Log.i(TAG, "CallPlatformFunc getLocalIpAddress");
        return Unity3DHelper.getLocalIpAddress();
    }
    
    /*获取MacAddress*/
    @Deprecated
    public String getMacAddress() 
    {
        Log.i(TAG, "CallPlatformFunc getMacAddress");
        return DeviceInfoManager.getMacAddress();
    }
    
    /*获取DeviceId*/
    public String getDeviceId_2() 
    {
        Log.i(TAG, "CallPlatformFunc getDeviceId");   
        return DeviceInfoManager.getDeviceId(mContext);
    }
    
    public void openLink(String url) 
    {
        Log.i(TAG, "CallPlatformFunc openLink url: " + url);
        Unity3DHelper.openLink(url);
    }

    public boolean isWifiConnected()
    {
        Log.i(TAG, "CallPlatformFunc isWifiConnected");
        return Unity3DHelper.isWifiConnected();
    }

    public boolean is3GConnected() 
    {
        Log.i(TAG, "CallPlatformFunc is3GConnected");
        return Unity3DHelper.is3GConnected();
    }
    
    public boolean is2GConnected() 
    {
        Log.i(TAG, "CallPlatformFunc is2GConnected");
        return Unity3DHelper.is2GConnected();
    }
    
    public boolean is4GConnected() 
    {
        Log.i(TAG, "CallPlatformFunc is4GConnected");
        return Unity3DHelper.is4GConnected();
    }

    public boolean isInternetConnected() 
    {
        Log.i(TAG, "CallPlatformFunc isInternetConnected");
        return Unity3DHelper.isInternetConnected();
    }

    public String getSdkVersion() 
    {
        Log.i(TAG, "CallPlatformFunc getSdkVersion");
        return Unity3DHelper.getSdkVersion();
    }

    public String getLocalLanguage() 
    {
        Log.i(TAG, "CallPlatformFunc getLocalLanguage");
        return Unity3DHelper.getLocalLanguage();
    }

    public void saveLanguage(String l)
    {
        Log.i(TAG, "CallPlatformFunc saveLanguage language: " + l);
        Unity3DHelper.saveLanguage(l);
    }

    public void restartApp() 
    {
        Log.i(TAG, "CallPlatformFunc restartApp");
        Unity3DHelper.restartApp();
    }

    public String getAndroidVersion() 
    {
        Log.i(TAG, "CallPlatformFunc getAndroidVersion");
        return Unity3DHelper.getAndroidVersion();
    }

    public boolean IsFileExist(String path)
    {
        Log.i(TAG, "CallPlatformFunc IsFileExist");
        // A path that cannot be checked counts as missing. For example, null makes the File
        // constructor throw, and the catch returns false.
        try
        {
            File f= new File(path);
            if(!f.exists()) {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("static-access")
    public String CallPlatformFunc(String name, String data, String func_param)
    {
    	// Dispatches by name to a handler registered in onCreate and returns whatever that handler
    	// returns.
    	return PlatformInterfaceManager.Instance().CallPlatformFunc(name, data, func_param);
    }
    
	public String getPkgName() 
	{
        Log.i(TAG, "CallPlatformFunc getPkgName");
		try
		{
			// Reads the package name back through PackageManager. A NameNotFoundException gives
			// null.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getPackageVersion() 
	{
        Log.i(TAG, "CallPlatformFunc getPackageVersion");
		PackageManager pm = mContext.getPackageManager();
		try 
		{
			String versionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
			if(versionName != null) 
				return versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		// Both a missing package and a null versionName return the literal "getVersionFaild", so
		// callers never receive null from this method.
		return "getVersionFaild";
	}

	public void showProgress(String title) 
	{
        Log.i(TAG, "CallPlatformFunc showProgress");
        Unity3DHelper.showProgress(title);
	}

	/*关闭进度条*/
	public void closeProgress() 
	{
        Log.i(TAG, "CallPlatformFunc closeProgress");
        Unity3DHelper.closeProgress();
	}

    @SuppressWarnings("version")
    public String getManufacturer() 
    {
        Log.i(TAG, "CallPlatformFunc getManufacturer");
        return android.os.Build.MANUFACTURER;
    }

    /*******************************************************************************/
    // 生命周期相关

    @Override
    protected void onStart()
    {
        Log.i(TAG, "OnStart");
        super.onStart();
        // Each lifecycle callback calls super first, then sends the event name to the game through
        // CallbackToGame, then forwards to PlatformHelper.
        CallbackToGame.send("OnStart","");
        PlatformHelper.onStart();
    }

    @Override
    protected void onPause()
    {
        Log.i(TAG, "OnPause");
        super.onPause();
        CallbackToGame.send("OnPause","");
        // Pairs with the registration in onResume, so at most one battery receiver from this class
        // stays registered across pause and resume.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        PlatformHelper.onPause();
    }

    @Override
    protected void onStop()
    {
        Log.i(TAG, "OnStop");
        super.onStop();
        CallbackToGame.send("OnStop","");
        PlatformHelper.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "OnRestart");
        super.onRestart();

        CallbackToGame.send("OnRestart","");	
        PlatformHelper.onRestart();
    }

    /**
     * Last focus state reported to onWindowFocusChanged. It is false until the first focus event
     * arrives.
     */
    private boolean m_hasFocus = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        m_hasFocus = hasFocus;
    }

    @Override
    protected void onResume()
    {
        Log.i(TAG, "OnResume");
        super.onResume();

        CallbackToGame.send("OnResume","");

        // Registers a new receiver on every resume for the sticky battery-changed broadcast.
        // onPause unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();

        registerReceiver(batteryReceiver, filter);
        // When the window lacks focus, the base class is told focus true and then the stored
        // value. m_hasFocus stays unchanged because only the super method is called.
        if (!m_hasFocus) {
            super.onWindowFocusChanged(true);
            super.onWindowFocusChanged(m_hasFocus);
        }
        PlatformHelper.onResume();

        if (ChoiceDialog.resumeFromChoiceDialog) {
            Log.e(TAG, "Run permission checking on resume from ChoiceDialog");

            // Cleared before the check is scheduled, so one return from ChoiceDialog triggers
            // exactly one PermissionHelper.init.
            ChoiceDialog.resumeFromChoiceDialog = false;

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    PermissionHelper.init(X3DGameActivity.this);
                }
            });
        }
    }
    
    public void copyToClipBoard(final String str)
    {
        Log.i(TAG, "CallPlatformFunc copyToClipBoard text = " + str);

        // Posted to the UI thread. The new text replaces the current primary clip.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(str);
            }
        });
    }
    
    public String getTextFormClipBoard()
    {
        Log.i(TAG, "CallPlatformFunc getTextFormClipBoard");
        ClipboardManager clipboard = (ClipboardManager) this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip a toast is shown on the UI thread and null is returned. The text
        // of every item is joined with no separator.
        if(clipboard.hasPrimaryClip() == false) 
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_clipboard")), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        
        ClipData clipData = clipboard.getPrimaryClip();
        int count = clipData.getItemCount();
        String ret = "";
        for(int i= 0; i< count;++i)
        {
            ClipData.Item item = clipData.getItemAt(i);
            // coerceToText also turns URI and intent items into text, so clips that are not plain
            // text still contribute to the joined string.
            ret += item.coerceToText(this.mContext);
        }
        return ret;
    }
    
    public int GetBatteryLevel() 
    {
        Log.i(TAG, "CallPlatformFunc GetBatteryLevel");
        return Unity3DHelper.getLevel();
    }
    
    @SuppressWarnings("deprecation")
    public void popUpdateAlertView(final String title, final String msg, final String btnName, final String btnName1, final String uri) 
    {
        Log.i(TAG, "CallPlatformFunc popUpdateAlertView");
        // The update dialog is built on the UI thread: directly when already there, otherwise by
        // posting it.
        if (isInUIThread()) 
        {
            Unity3DHelper.popUpdateAlertView(title, msg, btnName, btnName1, uri);
        }else
        	runOnUiThread(new Runnable() { public void run() {
        	Unity3DHelper.popUpdateAlertView(title, msg, btnName, btnName1, uri);}
        	});
    }
    
    /*******************************************************************************/

    
    
    // 返回按钮 监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The back key is consumed and sent to exitDialog instead of going to the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override 
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        // PlatformHelper shuts down before super.onDestroy runs.
        PlatformHelper.exit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
        
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        PlatformHelper.onNewIntent(intent);
    }

    
    // 拍照，图片保存
    public void updatePhoto_old(String path) 
    {
        Log.i(TAG, "CallPlatformFunc updatePhoto_old fileName: " + path);
    	// getDiskBitmap deletes the source file after decoding it, so this path consumes the file.
    	// Nothing happens when the file is missing or cannot be decoded.
    	Bitmap bitmap = getDiskBitmap(path);
        if (null != bitmap)
        { 
            // insertImage writes the bitmap into the media store under the title "myPhoto" and
            // returns its content URI as a string. That URI is then parsed and broadcast for a
            // media scan.
            String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(),  
            			bitmap, "myPhoto", ""); 
            
            Log.i(TAG, "save to library url : " + url);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse(url);
            intent.setData(contentUri); 
            mContext.sendBroadcast(intent);
            
            Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_screenshot")), Toast.LENGTH_SHORT).show();
        }
    }
        
    private String getFileName(String path) 
    {
        Log.i(TAG, "CallPlatformFunc getFileName");
        // Returns the text between the last slash and the last dot: "/a/b/shot.png" gives "shot".
        // A path with no slash or no dot gives "".
        int begin = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (begin == -1 || end == -1) return "";        
        return path.substring(begin + 1, end);
    }
        
    private void doUpdatePhoto(String path, String callbackName)
    {
        // The whole save runs on the UI thread, file I/O included. The outcome reaches the game as
        // "true" or "false" through callbackName, or as a toast when callbackName is empty or
        // null. A missing source file only logs and returns, with neither a toast nor a callback.
        runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                try 
                {
                    File file = new File(path);    
                    if (!file.exists())
                    {
                        Log.e(TAG, "updatePhoto file not found = " + path);
                        return;
                    }
                    
                    String newPath = "";
                    // 目标文件
                    File dicOfObvifen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/examplestudio");
                    Log.i(TAG, "DCIM Locate: " + dicOfObvifen.getPath());
                    if (!dicOfObvifen.exists()) dicOfObvifen.mkdirs();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    java.util.Date curDate = new java.util.Date(System.currentTimeMillis());//获取当前时间
                    newPath = dicOfObvifen.getPath() + "/" + simpleDateFormat.format(curDate) + ".png";
                    
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    Log.i(TAG, "Current android system version: " + currentapiVersion);
                    // 源文件
                    InputStream in;

                        in = new FileInputStream(path);
                        // Above Android 9 (API 28), the source is decoded to a Bitmap and handed
                        // to saveImageToGallery2, which inserts it through MediaStore and reports
                        // the result itself. The byte copy below runs only on API 28 and lower.
                        if(currentapiVersion>Build.VERSION_CODES.P){
                            Bitmap m = BitmapFactory.decodeStream(in);
                            in.close();
                            saveImageToGallery2(mContext,m,callbackName);
                            return;
                        }
                    // The try closes both streams also when the copy throws.
                    try (in; OutputStream out = new FileOutputStream(newPath))
                    {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // Copies in 1 KB chunks until read returns -1, writing exactly the number
                        // of bytes read each time.
                        while (-1 != (len = in.read(buf)))
                        { 
                            out.write(buf, 0, len); 
                        } 
                        // 关闭输入流
                        in.close();
                        // 关闭输出流
                        out.flush();
                        out.close();
                    }
                                
                    // 通知相册更新图片
                    Uri contentUri = Uri.fromFile(new File(newPath));
                    Log.i(TAG, "contentUri: " + contentUri);
                    if (contentUri == null)
                    {
                        Log.e(TAG, "contentUri == null");
                        updatePhoto_old(path);
                        return;
                    }
                    // Asks the media scanner to index the new file so that it appears in the
                    // gallery.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,contentUri));
                    if(isStringEmptyOrNull(callbackName)){
                        Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_screenshot")) + newPath, Toast.LENGTH_SHORT).show();
                    }else{
                        PlatformInterfaceManager.Instance().CallScriptFunc(callbackName, "true");
                    }

                } catch (Exception e) 
                {
                    if(isStringEmptyOrNull(callbackName)){
                        Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_screenshot_fail")), Toast.LENGTH_SHORT).show();
                    }else{
                        PlatformInterfaceManager.Instance().CallScriptFunc(callbackName, "false");
                    }
                    e.printStackTrace();

                }

            }
        });
    }
    public void saveImageToGallery2(Context context, Bitmap bmp, String callbackName) {

        Long timeStam = System.currentTimeMillis();
        // The display name uses yyyyMMdd-HHmmss. MediaStore date columns take seconds, so the
        // millisecond stamp is divided by 1000 below; for example, 12345 ms becomes 12.
        String fileName = String.format("examplestudio_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(timeStam)));
        // 设置保存参数到ContentValues中
        ContentValues contentValues = new ContentValues();
        // 设置文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // 设置为图片类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // 设置时间
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, timeStam / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, timeStam / 1000);
        // 执行插入
        ContentResolver contentResolver = context.getContentResolver();
        // insert can return null, and then openOutputStream and the delete in the catch would both
        // fail, and that failure escapes to doUpdatePhoto's catch. A null bitmap (a file that is
        // not an image) fails in the catch below, which deletes the inserted row.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            // 打开输出流
            try (OutputStream outputStream = contentResolver.openOutputStream(uri)){
                //将bitmap压缩写出到刚刚创建的图片文件流中
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    //如果错误抛出IOException
                    throw new IOException("Failed to compress");
                }
            }
            //发送广播通知系统相册
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
            if(callbackName.equals("")){
                Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_screenshot")), Toast.LENGTH_SHORT).show();
            }else{
                PlatformInterfaceManager.Instance().CallScriptFunc(callbackName, "true");
            }

            contentValues.clear();

        } catch (Exception e) {
            //出错时删除已插入的记录
            contentResolver.delete(uri, null, null);
            Log.i(TAG,e.toString());
            if(callbackName.equals("")){
                Toast.makeText(mContext, getString(ResUtil.getString(mContext,"x3dgameactivity_screenshot_fail")), Toast.LENGTH_SHORT).show();
            }else{
                PlatformInterfaceManager.Instance().CallScriptFunc(callbackName, "false");
            }
        }
    }

    public void updatePhoto(String fileName) {
        Log.i(TAG, "CallPlatformFunc updatePhoto fileName: " + fileName);
        // Passes an empty callback name, so the result of this public form is shown as a toast.
        updatePhoto(fileName, "");
    }

    private void updatePhoto(String fileName, String callbackName) {
        Log.i(TAG, "CallPlatformFunc updatePhoto fileName: " + fileName + ", callback:" + callbackName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    if(isOverSea)
                    {
                        Log.i(TAG, String.format("updatePhoto_callback: isOverSea:  %s ", isOverSea));
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PermissionHelper.checkStoragePermission(mContext);
                            }
                        });
                    }
                    else
                    {
                        Log.i(TAG, String.format("updatePhoto_callback: isOverSea:  %s ", isOverSea));
                        //申请允许写的权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCallback.WRITE_EXTERNAL_STORAGE);
                    }


                // With permission missing, the callback is told "false" immediately while the
                // request is still pending, and the photo is not saved in this call.
                if(!isStringEmptyOrNull(callbackName)){
                 PlatformInterfaceManager.Instance().CallScriptFunc(callbackName, "false");
              }
            } else { //用户已授权 保存图片
                doUpdatePhoto(fileName,callbackName);
            }
        } else {//低版本
            doUpdatePhoto(fileName,callbackName);
        }
    }
    
    private String getFilePathByContentResolver(Context context, Uri uri) 
    {
        Log.i(TAG, "CallPlatformFunc getFilePathByContentResolver");
         // A null uri gives null, and a null cursor throws IllegalArgumentException. A path is
         // read from the DATA column only when the query returns exactly one row, and the finally
         // closes the cursor whether or not a path is read.
         if (null == uri) 
         {
             return null;
         }
         Cursor c = context.getContentResolver().query(uri, null, null, null, null);
         String filePath = null;
         if (null == c) 
         {
             throw new IllegalArgumentException(
                     "Query on " + uri + " returns null result.");
         }
         
         try 
         {
             if ((c.getCount() != 1) || !c.moveToFirst()) 
             {
             }
             else 
             {
                 filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
             }
         } finally 
         {
             c.close();
         }

         return filePath;
    }
    
    private Bitmap getDiskBitmap(String pathString)
    {
        // The file is deleted right after decoding, whether or not decoding produced a bitmap. The
        // result is null for a missing file, an undecodable file or any exception.
        Bitmap bitmap = null;
        try 
        {
            File file = new File(pathString);    
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
                file.delete();
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return bitmap;
    }    
    
    public void OpenBowser(String url)
    {
        Log.i(TAG, "CallPlatformFunc OpenBrowser url: " + url);
        // Builds the intent on the caller's thread and starts it on the UI thread. WebViewHelper
        // receives the address under the "url" extra.
        final Intent i = new Intent(this, WebViewHelper.class);
        Bundle bund = new Bundle();
        bund.putString("url", url);
        i.putExtras(bund);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                startActivity(i);
            }
        });
    }
    
    public boolean isRunningIllegalApp(String apkstrs)
    {
        boolean findillegalapp = false;
        // Checks each '#'-separated fragment by substring against every installed package name.
        // For "cheat#speed", a package containing "cheat" sends CatchIllegalApp with "cheat" once,
        // then "speed" is checked the same way. The result is true if any fragment matched, and an
        // exception returns false even after callbacks were sent.
        String[] field = apkstrs.split("#");
        try
        {
            if(field.length > 0)
            {
                ArrayList<String> list = getPkgList();//获取所有包名
                boolean found = false;
                for(String apkstr:field)
                {
                    for(int i = 0 ; i < list.size() ;i++)
                    {
                        String cmppckname = list.get(i);
                        if(cmppckname.contains(apkstr))
                        {
                            PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp",apkstr);
                            found = true;
                            break;
                        }
                    }
                }
                findillegalapp = found;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "isRunningIllegalApp error : "+Arrays.toString(e.getStackTrace()));
        }
        return findillegalapp;
    }

    private ArrayList<String> getPkgList(){
        ArrayList<String> list = new ArrayList<String>();
        Process process = null;
        BufferedReader br = null;
        InputStreamReader inreader = null;
        try {
            // Runs the pm list packages shell command and parses its output line by line. Any
            // failure is printed, and the names read so far are returned, so the list can be
            // partial or empty.
            process = Runtime.getRuntime().exec("pm list packages");
            inreader = new InputStreamReader(process.getInputStream(),"utf-8");
            br = new BufferedReader(inreader);
            String str = "";
            while ((str = br.readLine()) != null) {
                str = str.trim();
                // Skips lines that are no longer than the 8-character "package:" prefix or that do
                // not start with it, ignoring case. "package:com.example.app" yields
                // "com.example.app".
                if (str.length() > "package:".length()) {
                    if (str.substring(0, "package:".length()).equalsIgnoreCase("package:")) {
                        str = str.substring("package:".length()).trim();
                        if (!TextUtils.isEmpty(str)) {
                            list.add(str);
                        }
                    }
                }
            }
            br.close();
            process.destroy();
            process = null;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

	public boolean isApkDebugable(Context context) {
        Log.i(TAG, "CallPlatformFunc isApkDebugable");
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit of the given context's ApplicationInfo. Any exception
			// gives false.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}
		return false;
	}

    
    public boolean qdkeyboardIsDone()
    {
        Log.i(TAG, "CallPlatformFunc qdkeyboardIsDone");
    	// Returns false in every case without consulting qdKeyBoardHelper.
    	return false;
    }
    
    public String qdkeyboardGetText()
    {
        Log.i(TAG, "CallPlatformFunc qdkeyboardGetText");
        return qdKeyBoardHelper.getInstance().GetText();
    }
    
    public void qdkeyboardSetText(String text)
    {
        Log.i(TAG, "CallPlatformFunc qdkeyboardSetText");
        qdKeyBoardHelper.getInstance().SetText(text);
    }
    
    public boolean qdkeyboardIsActive()
    {
        Log.i(TAG, "CallPlatformFunc qdkeyboardIsActive");
        return qdKeyBoardHelper.getInstance().IsActive();
    }
    
    public void qdkeyboardSetActive(boolean active)
    {
        Log.i(TAG, "CallPlatformFunc qdkeyboardSetActive");
        qdKeyBoardHelper.getInstance().SetActive(active);
    }
    
    public int qdKeyboardGetHeight()
    {
        Log.i(TAG, "CallPlatformFunc qdKeyboardGetHeight");
        return qdKeyBoardHelper.getInstance().GetHeight();
    }
    
    /*
     * 打开qdkeyboard
     * @param text 显示的文本内容
     * @param inputType1 键盘输入类型
     * @param multiline 是否允许多行
     * @param autoCorrect 自动更正
     * @param autoCapitalize 自动首字母大写
     * @param secure 是否是密文
     * @param placeHolder 占位符
     * @param inputType2 键盘显示样式
     */
    protected void showSoftInput(String text, int inputType1, boolean multiline, boolean autoCorrect, boolean autoCapitalize, boolean secure, String placeHolder, int inputType2) {
        Log.i(TAG, "CallPlatformFunc showSoftInput");
        // Hands every option to qdKeyBoardHelper unchanged. The qdkeyboard getters above read back
        // that helper's state.
        qdKeyBoardHelper.getInstance().qdKeyBoardOpen(text, inputType1, multiline, autoCorrect, autoCapitalize, secure, placeHolder, inputType2);
    }

    /**
     * 判断服务是否开启
     */
    private String IsServiceWork(Context mContext, String serviceName)
    {
        Log.i(TAG, "CallPlatformFunc IsServiceWork");

        // Scans running services for one whose uid equals this app's uid and whose class name
        // equals serviceName exactly. The answer is the string "true" or "false", and an empty
        // list gives "false".
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return "false";
        }
        int uid = android.os.Process.myUid();
        for (int i = 0; i < runningService.size(); i++)
        {

            String className = runningService.get(i).service.getClassName();
            if ((runningService.get(i).uid == uid) && className.equals(serviceName))
            {
                return "true";
            }
        }
        return "false";
    }
	
	public void openvideo(String playPath) {
        Log.i(TAG, "CallPlatformFunc openvideo");
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The style is resolved by the resource name video_dialog_style. VideoSystemPlayer
                // is shown on the UI thread, and its static state is what getVideoState reports.
                int style = ResUtil.getStyle(X3DGameActivity.this,"video_dialog_style");
                new VideoSystemPlayer(X3DGameActivity.this, style, playPath).show();//播放方式为自定义VideoView播放器
            }
        });
    }
    public int getVideoState() {
        Log.i(TAG, "CallPlatformFunc getVideoState");
        return VideoSystemPlayer.state;
    }

     public void openCrashReport() {
     }
     private void setDialogBackground() {
        // Passes the package name under "packname" and shows the fragment with the tag
        // BackgroundDialog. It stays up until the game calls the CloseSplashDialog handler.
        backDialog = new BackDialog();
        Bundle bundel = new Bundle();
        bundel.putString("packname", getPackageName());
        backDialog.setArguments(bundel);
        backDialog.show(getFragmentManager(),"BackgroundDialog");
    }

    public void readyForNotificationService()
    {
    }


    public void ScreenCaptureInit() {
        // Initialisation and capture are both run through runOnUiThread, so a capture requested
        // after an init is handled after that init.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenCaptureForUnity.ScreenCaptureInit(135);
            }
        });
    }

    public void ScreenCapture(final String savaPath,final int saveQuality) {
        Log.i(TAG, "CallPlatformFunc ScreenCapture");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Capture is attempted only if the helper reports ready at that moment. Otherwise
                // the request is logged and dropped, not retried.
                if (isScreenCaptureReady()) {
                    ScreenCaptureForUnity.ScreenCapture(savaPath, saveQuality);
                } else {
                    Log.e(TAG, "isScreenCaptureReady false");
                }
            }
        });
    }

    public boolean isScreenCaptureReady() {
        return ScreenCaptureForUnity.isReady();
    }

    public void ZipFolder(String FolderPath, String ZipPath) {
        Log.i(TAG, "CallPlatformFunc ZipFolder");
        // Any exception from ZipUtils is printed and swallowed, so the caller gets no signal that
        // zipping failed.
        try {
            ZipUtils.ZipFolder(FolderPath,ZipPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ZipResourceFile getAPKExpansionFiles(Context ctx) throws IOException
    {
        // Returns null rather than throwing when no path is configured or the path is not an
        // existing regular file. Only opening the archive itself can throw IOException.
        String mainFile = obbHelper.GetObbPath(ctx);

        if ( mainFile != null )
        {
            File file = new File( mainFile);
            if ( file.isFile() )
            {
                return new ZipResourceFile( mainFile);
            }
        }
        return null;
    }

    public byte[] readObbBytes(String path)
    {
        // Returns null when no expansion file was opened, which covers a disabled obb, a missing
        // file and a failed open.
        if(expansionFile == null)
        {
            Log.e(TAG, "readObbBytesFromAssets4K: expansionFile is null");
            return null;
        }
        byte[] ret = null;
        // Turns the rooted prefix into an archive-relative entry name, so "/assetbundle/ui.ab"
        // becomes "assetbundle/ui.ab". Every occurrence is replaced, not only a leading one.
        path = path.replace("/assetbundle", "assetbundle");
        try
        {
            InputStream is = expansionFile.getInputStream(path);
            byte[] buf = new byte[4096];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 4 KB at a time until read returns a negative count, collecting the bytes into
            // a growing array. An IOException leaves ret null.
            while (true)
            {
                int readsize = is.read(buf, 0, buf.length);
                if (0 > readsize)
                    break;
                out.write(buf, 0, readsize);
            }

            ret = out.toByteArray();
            out.close();

            is.close();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] readObbBytesFromAssets4K(String path)
    {
        // Fast path with no semaphore once the opening thread has finished. isObbUnZip is
        // volatile and set after expansionFile, so a reader that sees it set also sees the file.
        if(isObbUnZip == true)
        {
            return readObbBytes(path);
        }
        else 
        {
            Log.d("x3dgame","obb readObbBytesFromAssets4K while look Start" + path);
            // The acquire only waits for the permit, and releasing it at once lets the next queued
            // reader through. Readers therefore pass one after another, and none holds the permit
            // while reading. With the obb disabled nobody holds the permit, so readers pass
            // straight through and get null.
            try {sp.acquire();} catch (InterruptedException e) {e.printStackTrace();}
            Log.d("x3dgame","obb readObbBytesFromAssets4K while look End" + path);
            sp.release();
            return readObbBytes(path);
        }
    }
    public int IsOpenObb()
    {
        // Returns 1 when obbHelper reports that obb use is on and 0 otherwise. onCreate compares
        // the result with 1.
        if(obbHelper.IsOpenObb(this))
        {
            return 1;
        }
        return 0;
    }
    
    public boolean GetSettingFlag(String flagstr)
    {
        // Reads a boolean meta-data entry from the manifest. An absent key gives false, and so
        // does a failed package lookup.
        ApplicationInfo appInfo = null;
        boolean flagValue = false;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            flagValue = appInfo.metaData.getBoolean(flagstr);
            Log.d("x3dgame",flagstr+ ": " + flagValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return flagValue;
    }

    public void CheckObbPermissions()
    {
        // 如果系统为6.0以下，不需要写入权限，直接返回
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }

        Log.i(TAG, "CheckObbPermissions [1] Start to check obb permissions");
        String obbPath = obbHelper.GetObbPath(this);
		// Probes access by creating a temporary file in the obb's directory; for "/x/y/main.obb"
		// that directory is "/x/y". A failed creation, an unreadable file, a null obb path or a
		// path without a slash all end in the catch, which starts the permission request.
		try
        {
            // File.createTempFile不支持查找目录， 需要把filename最后的部分挪到Dir最后
			String path = obbPath.substring(0,obbPath.lastIndexOf("/"));
            File dir = new File(path);
            File obbReadWriteTest = File.createTempFile("obbReadWriteTest", ".txt", dir);
            Log.i(TAG, "CheckObbPermissions [2] obbReadWriteTest path : "+obbReadWriteTest.getPath());

            if (obbReadWriteTest.canRead() == false)
            {
                throw new IOException("The obb need to apply reading permission.");
            }

            Log.i(TAG, "CheckObbPermissions [3] The obb do not need to apply reading permission.");
            obbReadWriteTest.delete();
		}catch (Exception E)
		{
            Log.e(TAG, "CheckObbPermissions [4] The obb exception:"+E.getMessage());

            try
            {
                sp.acquire();

				obbPerReleaseSP = true;
                PermissionHelper.checkReadStoragePermission(this);
            }catch (Exception e)
            {
                // Gives the permit back only when the permission request itself throws, so
                // onCreate takes it for the worker instead of leaving the worker waiting.
                sp.release();

                obbPerReleaseSP = false;
                Log.e(TAG, "CheckObbPermissions [5] The obb permission applying error: "+e.getMessage());
            }
        }
    }

    public static boolean isStringEmptyOrNull(String paramString) {
        // True for null or a zero-length string. A string of spaces counts as content.
        if ((null == paramString) || (0 == paramString.length())) {
            return true;
        }
        return false;
    }
    private void resquestPermissionWays(String[] mPermissions, final int requestCode)
    {
        Log.i(TAG, "resquestPermissionWays.isOverSea:"+ isOverSea);
        // When isOverSea is set, the request code picks a PermissionHelper check to run on the UI
        // thread; both storage codes use the same storage check, and any other code does nothing.
        // Otherwise the system request is made with the given permissions and request code.
        if(isOverSea)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    switch (requestCode)
                    {
                        case PermissionCallback.CAMERA://carme
                            PermissionHelper.checkCameraPermission(mContext);
                            break;
                        case PermissionCallback.READ_PHONE_STATE:
                            PermissionHelper.checkPhonePermission(mContext);
                            break;
                        case PermissionCallback.RECORD_AUDIO://麦克风
                            PermissionHelper.checkRecordPermission(mContext);
                            break;
                        case PermissionCallback.WRITE_EXTERNAL_STORAGE://w
                            PermissionHelper.checkStoragePermission(mContext);
                            break;
                        case PermissionCallback.READ_EXTERNAL_STORAGE://w
                            PermissionHelper.checkStoragePermission(mContext);
                            break;
                    }
                }
            });
        }
        else
        {
            Log.i(TAG, "resquestPermissionWays PermissionCallbackType: "+ requestCode);

            ((Activity)mContext).requestPermissions(mPermissions,requestCode);
        }
    }
}
