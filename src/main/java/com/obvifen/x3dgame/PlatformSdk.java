/*
 * Connects the game's script layer to the QdSdkManager platform SDK and to thirteen AdMobUtils
 * rewarded-ad slots. Constructing the class runs _Qdinit, which registers named script functions
 * with PlatformInterfaceManager, installs the SDK's result callbacks, initializes the SDK and then
 * creates the ad slots. Script requests arrive either through the overridden _Qd* methods or
 * through those named handlers. Results go back asynchronously through PlatformHelper or
 * CallScriptFunc, addressed by the callback name the script supplied. Role and server data saved
 * by the Enter_Server and Level_Change_Action statistics are reused later: all of it by the
 * register-gift query, and the level alone by the face-switch request.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pellatro.sdk.main.QdSdkManager;
import com.pellatro.sdk.common.callback.IQdBindPhoneCallback;
import com.pellatro.sdk.common.callback.IQdFaceSwitchCallback;
import com.pellatro.sdk.common.callback.IQdGiftResultCallback;
import com.pellatro.sdk.common.callback.IQdInitCallback;
import com.pellatro.sdk.common.callback.IQdInvitationCallback;
import com.pellatro.sdk.common.callback.IQdLoginCallback;
import com.pellatro.sdk.common.callback.IQdLogoutCallback;
import com.pellatro.sdk.common.callback.IQdPayCallback;
import com.pellatro.sdk.common.callback.IQdRegisterCallback;
import com.pellatro.sdk.common.callback.IQdSwitchAccountCallback;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.entity.InvitationBindInfoBean;
import com.pellatro.sdk.entity.InvitationCodeInfoBean;
import com.pellatro.sdk.entity.InvitationDetailInfoBean;
import com.pellatro.sdk.entity.PayInfoBean;
import com.pellatro.sdk.entity.RoleInfoBean;
import com.pellatro.sdk.feature.languages.Languages;
import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle overrides call super and then the matching QdSdkManager method, so the SDK sees
 * the same activity events the base class does. _QdonResume logs before calling super, and
 * _QdonActivityResult forwards to the SDK without calling super.
 */
public class PlatformSdk extends IQdSDKAbstract {

    /**
     * Used only for the error logs in the Load_Admob and Show_Admob handlers when ad_num matches
     * no slot.
     */
    private static final String TAG = "PlatformSdk";
    /**
     * Used only for the log written when MobileAds initialization completes.
     */
    private static final String TAG_AD = "Tag of Admob";

    /**
     * The activity given at construction. It serves as the SDK context, as the thread target for
     * the ad handlers' runOnUiThread, and as the activity the ad slots load and show on.
     */
    private Activity mContext = null;
    /**
     * Only assigned in loginCheck, where it becomes 1 before being passed to
     * PlatformHelper.loginResult; the logout path does not change it.
     */
    private int mLoginState = 0;
    /**
     * Starts at "1" and is replaced by the level from each successful Enter_Server or
     * Level_Change_Action report; Get_Face_Switch sends whatever value it holds at call time.
     */
    private String mRoleLevel = "1";
    /**
     * This and the following role fields stay empty until a role report parses successfully, so a
     * Google_Register_Gift request made before that sends empty server and role values.
     */
    private String mServerId = "";
    private String mServerName = "";
    private String mRoleId = "";
    private String mRoleName = "";

    // Admob广告实例
    private AdMobUtils adMain1;
    /**
     * The slots map by ad_num: adMain1 to adMain10 take 1 to 10, adParty takes 11, adPower 12 and
     * adEnergy 13. Every slot is null until initAdmob runs.
     */
    private AdMobUtils adMain2;
    private AdMobUtils adMain3;
    private AdMobUtils adMain4;
    private AdMobUtils adMain5;
    private AdMobUtils adMain6;
    private AdMobUtils adMain7;
    private AdMobUtils adMain8;
    private AdMobUtils adMain9;
    private AdMobUtils adMain10;
    private AdMobUtils adParty;
    private AdMobUtils adPower;
    private AdMobUtils adEnergy;

    /**
     * Delegates all setup to _Qdinit, so script handlers, SDK callbacks and ad slots are in place
     * once the constructor returns.
     */
    public PlatformSdk(Activity context)
    {
        this._Qdinit(context);
    }

    /**
     * The steps run in order: super, store the context, register script handlers, install SDK
     * callbacks, initialize the SDK, create the ad slots. The ad handlers read the slot fields
     * only when they run, so registering them before the slots exist is harmless as long as no
     * script call lands before this method finishes.
     */
    @Override
    public void _Qdinit(final Activity context)
    {
        super._Qdinit(context);
        XLog.d("_Qdinit : ");
        // Must be set before the steps below, because SDK init and initAdmob both receive mContext
        // and the registered handlers post work through it.
        mContext = context;

        initRegistPlatformFunc();
        // 提前初始化sdk 的回调
        initSdkCallBack();
        // The init success callback only logs. Nothing in this class waits for it, so later calls
        // such as login are not held back until it fires, and no failure callback is supplied
        // here.
        QdSdkManager.getInstance().init(false, mContext, "YOUR_GAME_ID", "YOUR_APP_KEY", "西行纪", "1114", true, new IQdInitCallback() {
            @Override
            public void success() {
                XLog.d("Abjuice初始化成功");
            }
        });

        // Admob初始化
        initAdmob();
    }

    /**
     * login returns nothing useful. The account data arrives later through the IQdLoginCallback
     * installed in initSdkCallBack, which then calls loginCheck.
     */
    @Override
    public void _QdopenLogin() {
        super._QdopenLogin();
        XLog.d("Abjuice登录");
        QdSdkManager.getInstance().login();
    }

    /**
     * Turns the login bundle into a flat array of alternating keys and values, sorted by key, and
     * hands it to PlatformHelper.loginResult with state 1 and three empty strings. With the seven
     * keys set by the login callback, the array holds 14 entries: "ctime", its value, "game_id",
     * its value, and so on up to "uid".
     */
    private void loginCheck(Bundle data) {
        mLoginState = 1;

        List<String> listDatas = new ArrayList<>();
        ArrayList<String> m_params = new ArrayList<>();

        Set<String> set =  data.keySet();
        for(String key: set)
        {
            listDatas.add(key);
        }

        // Sorting gives the array a fixed order. Bundle key iteration has no defined order, so
        // without it the receiver could not rely on a key's position.
        Collections.sort(listDatas);

        for(int i = 0; i< listDatas.size(); i++)
        {
            String key = listDatas.get(i);
            // The cast relies on every value being a String, which the only caller guarantees by
            // filling the bundle with putString. A null account field stays null in the array.
            String vlaue = (String) data.get(key);
            m_params.add(key);
            m_params.add(vlaue);
        }
        // Keys sit at even indexes and values at odd indexes, so the length is always twice the
        // number of bundle keys.
        String[] params = m_params.toArray(new String[m_params.size()]);
        XLog.e("回调游戏登录成功接口");
        PlatformHelper.loginResult(mLoginState, "", "", "", params);
    }

    /**
     * Maps the game's language code to an SDK language and switches the SDK to it. Codes must
     * match exactly: "zh-CN" gives CHINESE, while "zh-TW", null or any other unknown code falls
     * back to ENGLISH.
     */
    private void setLanguage(String lang) {
        HashMap<String, Languages> map = new HashMap<String, Languages>() {{
            put("en", Languages.ENGLISH);
            put("zh-CN", Languages.CHINESE);
            put("zh-rTW", Languages.CHINESE_TAIWAN);
        }};

        Languages locale = getOrDefault(map, lang, Languages.ENGLISH);
        XLog.d("lang = " + locale);

        QdSdkManager.getInstance().switchLanguage(locale);
    }

    /**
     * Returns the default both when the key is absent and when it maps to null. For a HashMap, a
     * null key is simply absent unless one was put, so setLanguage(null) yields ENGLISH.
     */
    public <K, V> V getOrDefault(Map<K, V> map, String key, V defaultValue) {
        if (map.containsKey(key) && map.get(key) != null) {
            return map.get(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Works in two stages: the event name is first turned into a case number, then that number
     * selects the action. An unrecognized key leaves intkey at -1, which matches no case, so
     * nothing is done beyond the first log line.
     */
    @Override
    public void _QdSendStatistic(String key, String value)
    {
        XLog.d("type= %s, msg = %s", key, value);
        int intkey = -1;
        switch (key) {
            case "Enter_Server":
                intkey = 0;
                break;
            case "Level_Change_Action":
                intkey = 1;
                break;
            case "Set_Language":
                intkey = 2;
                break;
            case "Facebook_Share":
                intkey = 3;
                break;
            case "App_Scoring":
                intkey = 4;
                break;
            case "Open_Face_Web_View":
                intkey = 5;
                break;
            case "Open_Web_Bind_Phone":
                intkey = 6;
                break;
            case "Event_name":
                intkey = 7;
                break;
            default:
                break;
        }

        // Shared by the two role-report cases, which each parse value into it before reading
        // fields.
        JSONObject obj = null;
        switch (intkey) {
            case 0:
                // 上报角色数据
                try {
                    // A null value is turned into a JSONException so it takes the same catch path
                    // as bad JSON: the error is logged and no report is sent. All five fields are
                    // read before any member is assigned, so a missing field leaves the saved role
                    // data unchanged.
                    if(value!=null)
                        obj = new JSONObject(value);
                    else
                        throw new JSONException("value is null");
                    String role_id = obj.getString("role_id");
                    String role_name = obj.getString("role_name");
                    String server_id = obj.getString("server_id");
                    String server_name = obj.getString("server_name");
                    String role_level = obj.getString("role_level");

                    // 这里需要留存一份角色数据用于其他上报
                    mRoleLevel = role_level;
                    mServerId = server_id;
                    mServerName = server_name;
                    mRoleId = role_id;
                    mRoleName = role_name;

                    // The same five values go into the SDK bean with report type ENTER_SERVICE.
                    RoleInfoBean roleInfo = new RoleInfoBean();
                    roleInfo.setServerId(server_id);
                    roleInfo.setServerName(server_name);
                    roleInfo.setRoleId(role_id);
                    roleInfo.setRoleName(role_name);
                    roleInfo.setRoleLevel(role_level);
                    roleInfo.setReportType(RoleInfoBean.ReportType.ENTER_SERVICE);
                    QdSdkManager.getInstance().reportRoleInfo(roleInfo);
                    XLog.d("进入服务器");
                } catch (JSONException e) {
                    XLog.d("进入服务器失败");
                    XLog.d(e.getMessage());
                }
                break;
            case 1:
                // 角色等级上报
                try {
                    // Handles null and malformed input the same way as Enter_Server: the exception
                    // is caught, logged, and no report is sent.
                    if(value!=null)
                        obj = new JSONObject(value);
                    else
                        throw new JSONException("value is null");
                    String role_id = obj.getString("role_id");
                    String role_name = obj.getString("role_name");
                    String server_id = obj.getString("server_id");
                    String server_name = obj.getString("server_name");
                    String role_level = obj.getString("role_level");

                    // 这里需要留存一份角色数据用于其他上报
                    mRoleLevel = role_level;
                    mServerId = server_id;
                    mServerName = server_name;
                    mRoleId = role_id;
                    mRoleName = role_name;

                    // The report type is chosen below from the level string.
                    RoleInfoBean roleInfo = new RoleInfoBean();
                    roleInfo.setServerId(server_id);
                    roleInfo.setServerName(server_name);
                    roleInfo.setRoleId(role_id);
                    roleInfo.setRoleName(role_name);
                    roleInfo.setRoleLevel(role_level);

                    // A level that equals "1" exactly is reported as CREATE_ROLE, and any other
                    // string is reported as LEVEL_UP. For example, "1" creates the role, while "2"
                    // or "01" report a level up.
                    if(value!=null && (obj.getString("role_level")).equals("1")){
                        roleInfo.setReportType(RoleInfoBean.ReportType.CREATE_ROLE);
                        QdSdkManager.getInstance().reportRoleInfo(roleInfo);
                    }else if(value!=null && !(obj.getString("role_level")).equals("1")){
                        roleInfo.setReportType(RoleInfoBean.ReportType.LEVEL_UP);
                        QdSdkManager.getInstance().reportRoleInfo(roleInfo);
                    }
                } catch (JSONException e) {
                    XLog.d(e.getMessage());
                }
                break;
            case 2:
                // The raw value is used directly as the language code, so it must be one of the
                // exact strings setLanguage maps.
                setLanguage(value);
                break;
            case 3:
                try {
                    // value is passed through as the share argument, together with a fixed
                    // file-provider authority. Any exception is caught and logged, so a failed
                    // share never reaches the script caller.
                    QdSdkManager.getInstance().doFaceBookShare(value, "com.pellatro.westward.fileProvider");
                } catch (Exception e) {
                    XLog.e("fb share exception");
                    e.printStackTrace();
                    XLog.e(e.getMessage());
                }
                break;
            case 4:
                // This case and the two below are fire-and-forget: value is ignored and no result
                // is sent back to the script.
                QdSdkManager.getInstance().doAssess();
                break;
            case 5:
                QdSdkManager.getInstance().showFaceWebView();
                break;
            case 6:
                QdSdkManager.getInstance().openWebBindPhone();
                break;
            case 7:
                // The key logged here is always "Event_name", so the actual event description is
                // carried entirely in value, which is forwarded unchanged.
                XLog.e("自定义事件: %s",key);
                QdSdkManager.getInstance().doEventReport(value);
                break;
        }
    }

    /**
     * Builds the SDK pay bean from serverId, serverName, roleId, userName, money, goodsId,
     * itemDesc and szCpOrder, fixes the channel to GOOGLE, reports a pre-pay event, and then
     * starts payment.
     */
    @Override
    public void _QdopenPay(int nProductType, int payType, int nMoney, int productIndex, int serverId, int roleId, String szProductId, String szProductName, String serverName, String itemDesc, float roleMoney, String userName, String szCpOrder, String goodsId, String money, String extend)
    {
        XLog.d("Abjuice支付");
        PayInfoBean payInfo = new PayInfoBean();
        // Integer ids become decimal strings through concatenation; for example, serverId 12
        // becomes "12".
        payInfo.setServerId(serverId+"");
        payInfo.setServerName(serverName);//服务器名称
        payInfo.setRoleId(roleId+"");
        payInfo.setRoleName(userName);//角色名称
        payInfo.setMoney(money);//金额
        payInfo.setProductId(goodsId);
        payInfo.setItemDesc(itemDesc);
        payInfo.setCpOrder(szCpOrder);
        // goodsId fills both the product id and the extra field.
        payInfo.setExtra(goodsId);
        payInfo.setPayChannel(PayInfoBean.PayChannel.GOOGLE);
        // money must be a plain decimal string such as "4.99". A null or non-numeric value makes
        // the BigDecimal constructor throw before pay is called, so no payment starts. The
        // currency is always USD, and szCpOrder ties this event to the order.
        QdSdkManager.getInstance().beforePayEventReport(new BigDecimal(money), Currency.getInstance("USD"), szCpOrder);
        // The three outcomes are only logged. Nothing here reports success, failure or cancel back
        // to the script.
        QdSdkManager.getInstance().pay(payInfo, new IQdPayCallback() {
            @Override
            public void success() {
                XLog.d("支付成功");
            }

            @Override
            public void fail(String error) {
                XLog.d("支付失败");
            }

            @Override
            public void cancel(String error) {
                XLog.d("支付取消");
            }
        });
    }

    @Override
    public void _QdsetUserInfo(int currentStep, int serverId, int roleId, String url, String extraInfo, String serverName, String roleName, int roleLevel, String gameMoney) {
        XLog.d("_QdsetUserInfo");
        RoleInfoBean infoBean = new RoleInfoBean();
        infoBean.setRoleId(roleId+"");
        infoBean.setRoleName(roleName);
        infoBean.setRoleLevel(roleLevel+"");
        infoBean.setServerId(serverId+"");
        infoBean.setServerName(serverName);
    }

    /**
     * A script logout is mapped to the SDK's account switch. The SDK logout call itself is made by
     * _Qdexit.
     */
    @Override
    public void _Qdlogout(String loginOption)
    {
        XLog.d("_Qdlogout");
        QdSdkManager.getInstance().switchAccount();
    }

    /**
     * Calls the SDK logout. If it succeeds, the IQdLogoutCallback installed in initSdkCallBack
     * notifies PlatformHelper and hides the float window.
     */
    @Override
    public void _Qdexit()
    {
        XLog.d("_Qdexit");
        QdSdkManager.getInstance().logout();
    }


    @Override
    public void _QdonResume() {
        XLog.d("_QdonResume");
        super._QdonResume();
        QdSdkManager.getInstance().onResume(mContext);
    }

    @Override
    public void _QdonPause() {
        super._QdonPause();

        QdSdkManager.getInstance().onPause(mContext);
    }

    /**
     * This is the one lifecycle override that does not call super; the result goes straight to the
     * SDK.
     */
    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {

        QdSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void _QdonStop() {
        super._QdonStop();

        QdSdkManager.getInstance().onStop(mContext);
    }

    @Override
    public void _QdonRestart() {
        super._QdonRestart();
        QdSdkManager.getInstance().onRestart(mContext);
    }

    @Override
    public void _QdonNewIntent(Intent intent) {
        super._QdonNewIntent(intent);
        QdSdkManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void _QdonDestory() {
        super._QdonDestory();
        QdSdkManager.getInstance().onDestroy(mContext);
    }


    //一些回调函数
    private void initRegistPlatformFunc()
    {
        // 获取邀请码
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Get_InvationCode", new PlatformInterface() {
            // Each handler returns "" at once, and the script receives its answer later through
            // CallScriptFunc. The three invitation handlers keep their callback name in a static
            // ToLuaCallback field that the shared invitation callback reads. Only the latest name
            // is kept, so if two requests of the same kind overlap, both replies go to the later
            // callback.
            @Override
            public String PlatformFunc(String data, String callback) {
                XLog.d("data = "+data + " callback = "+callback);
                ToLuaCallback.getInvationCodeCallback = callback;
                InvitationCodeInfoBean invitationCodeInfoBean = new InvitationCodeInfoBean();
                QdSdkManager.getInstance().getInvitation(invitationCodeInfoBean);
                return "";
            }
        });

        // 绑定邀请码
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Bind_InvitationCode", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                // data carries the code to bind. The same getInvitation entry point is used by all
                // three invitation handlers, and each passes a different bean type: code, bind or
                // detail.
                ToLuaCallback.bindInvitationCodeCallback = callback;
                InvitationBindInfoBean invitationBindInfoBean = new InvitationBindInfoBean();
                invitationBindInfoBean.setCode(data);
                QdSdkManager.getInstance().getInvitation(invitationBindInfoBean);
                return "";
            }
        });

        // 获取邀请码统计
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Get_Invitation_Statistic", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                ToLuaCallback.getInvitationStatisticCallback = callback;
                InvitationDetailInfoBean invitationDetailInfoBean = new InvitationDetailInfoBean();
                QdSdkManager.getInstance().getInvitation(invitationDetailInfoBean);
                return "";
            }
        });

        // 获取手机绑定状态
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Get_Phone_Bind_Status", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                // The callback name is captured by this request's listener rather than stored
                // globally, so overlapping requests each reply to their own caller. On success the
                // script receives the SDK's bind string; on failure it receives "0".
                QdSdkManager.getInstance().getBindPhoneStatus(new IQdBindPhoneCallback() {
                    @Override
                    public void success(String bindPhone) {
                        XLog.e("success, bind_phone："+bindPhone);
                        PlatformInterfaceManager.Instance().CallScriptFunc(callback, bindPhone);

                    }

                    @Override
                    public void fail(String errorMsg) {
                        XLog.e("[getBindPhoneStatus] fail："+errorMsg);
                        PlatformInterfaceManager.Instance().CallScriptFunc(callback, "0");
                    }
                });
                return "";
            }
        });

        // 获取拍脸图开关
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Get_Face_Switch", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                // Sends the level saved by the last role report, or "1" if none has arrived yet.
                // On success the script receives a JSON object whose values are all strings; for
                // example, num 3 becomes "num":"3". On failure it receives "0".
                QdSdkManager.getInstance().doFaceSwitch("sadas", mRoleLevel, new IQdFaceSwitchCallback() {

                    @Override
                    public void success(String facestatus,String btn_status,int num) {
                        XLog.d("获取拍脸图开关成功：face_status="+facestatus+"  btn_status="+btn_status+"  num="+num);
                        Map<String, String> client_map = new HashMap<>();
                        client_map.put("face_status", facestatus);
                        client_map.put("btn_status", btn_status);
                        client_map.put("num", String.valueOf(num));
                        PlatformInterfaceManager.Instance().CallScriptFunc(callback,new Gson().toJson(client_map));
                    }
                    @Override
                    public void fail(String result) {
                        XLog.d("获取拍脸图开关失败" + result);
                        PlatformInterfaceManager.Instance().CallScriptFunc(callback,"0");
                    }
                });
                return "";
            }
        });

        // Google查询注册奖励
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Google_Register_Gift", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                // Uses the role and server saved by the last Enter_Server or Level_Change_Action
                // report, not anything passed in data.
                PayInfoBean gift = new PayInfoBean();
                gift.setServerId(mServerId);
                gift.setServerName(mServerName);
                gift.setRoleId(mRoleId);
                gift.setRoleName(mRoleName);
                QdSdkManager.getInstance().GoogleRegisterGift(gift, new IQdGiftResultCallback() {
                    @Override
                    public void OnResult(boolean result) {
                        // The boolean result is turned into "1" when a gift is found and "0"
                        // otherwise.
                        if(result){
                            XLog.d("查询到奖品：result="+result);
                            PlatformInterfaceManager.Instance().CallScriptFunc(callback,"1");
                        }else {
                            XLog.d("没有查询到奖品：result="+result);
                            PlatformInterfaceManager.Instance().CallScriptFunc(callback,"0");
                        }
                    }
                });
                return "";
            }
        });

        // 加载广告
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Load_Admob", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                XLog.d("call Load_Admob, data = %s, callback = %s", data, callback);
                // The work is posted to the UI thread, so the handler returns before loading
                // begins. data is expected to look like {"ad_num":"3"}, which selects adMain3.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int num = 0;
                        try {
                            JSONObject json = new JSONObject(data);
                            num = Integer.parseInt(json.getString("ad_num"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For each slot the order is the same: reset it, tag it with its number,
                        // then load it with the script's callback.
                        if (num == 1) {
                            adMain1.resetRewardedAd();
                            adMain1.setAid(num);
                            adMain1.loadAdMob(mContext, callback, num);
                        } else if (num == 2) {
                            adMain2.resetRewardedAd();
                            adMain2.setAid(num);
                            adMain2.loadAdMob(mContext, callback, num);
                        } else if (num == 3) {
                            adMain3.resetRewardedAd();
                            adMain3.setAid(num);
                            adMain3.loadAdMob(mContext, callback, num);
                        } else if (num == 4) {
                            adMain4.resetRewardedAd();
                            adMain4.setAid(num);
                            adMain4.loadAdMob(mContext, callback, num);
                        } else if (num == 5) {
                            adMain5.resetRewardedAd();
                            adMain5.setAid(num);
                            adMain5.loadAdMob(mContext, callback, num);
                        } else if (num == 6) {
                            adMain6.resetRewardedAd();
                            adMain6.setAid(num);
                            adMain6.loadAdMob(mContext, callback, num);
                        } else if (num == 7) {
                            adMain7.resetRewardedAd();
                            adMain7.setAid(num);
                            adMain7.loadAdMob(mContext, callback, num);
                        } else if (num == 8) {
                            adMain8.resetRewardedAd();
                            adMain8.setAid(num);
                            adMain8.loadAdMob(mContext, callback, num);
                        } else if (num == 9) {
                            adMain9.resetRewardedAd();
                            adMain9.setAid(num);
                            adMain9.loadAdMob(mContext, callback, num);
                        } else if (num == 10) {
                            adMain10.resetRewardedAd();
                            adMain10.setAid(num);
                            adMain10.loadAdMob(mContext, callback, num);
                        } else if (num == 11) {
                            adParty.resetRewardedAd();
                            adParty.setAid(num);
                            adParty.loadAdMob(mContext, callback, num);
                        } else if (num == 12) {
                            adPower.resetRewardedAd();
                            adPower.setAid(num);
                            adPower.loadAdMob(mContext, callback, num);
                        } else if (num == 13) {
                            adEnergy.resetRewardedAd();
                            adEnergy.setAid(num);
                            adEnergy.loadAdMob(mContext, callback, num);
                        } else {
                            Log.i(TAG, "Load AdMob Error");
                        }
                    }
                });
                return "";
            }
        });

        // 展示广告
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Show_Admob", new PlatformInterface() {
            @Override
            public String PlatformFunc(String data, String callback) {
                XLog.d("call Show_Admob, data = %s, callback = %s", data, callback);
                // Posted to the UI thread like Load_Admob and parsed the same way. Unlike load,
                // show does not reset the slot or set its aid, so the slot keeps the aid set by
                // its last Load_Admob for the same number.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int num = 0;
                        try {
                            JSONObject json = new JSONObject(data);
                            num = Integer.parseInt(json.getString("ad_num"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The slot mapping matches Load_Admob exactly: 1 to 10 select adMain1 to
                        // adMain10, 11 adParty, 12 adPower and 13 adEnergy.
                        if (num == 1) {
                            adMain1.showAdMob(mContext, callback, num);
                        } else if (num == 2) {
                            adMain2.showAdMob(mContext, callback, num);
                        } else if (num == 3) {
                            adMain3.showAdMob(mContext, callback, num);
                        } else if (num == 4) {
                            adMain4.showAdMob(mContext, callback, num);
                        } else if (num == 5) {
                            adMain5.showAdMob(mContext, callback, num);
                        } else if (num == 6) {
                            adMain6.showAdMob(mContext, callback, num);
                        } else if (num == 7) {
                            adMain7.showAdMob(mContext, callback, num);
                        } else if (num == 8) {
                            adMain8.showAdMob(mContext, callback, num);
                        } else if (num == 9) {
                            adMain9.showAdMob(mContext, callback, num);
                        } else if (num == 10) {
                            adMain10.showAdMob(mContext, callback, num);
                        } else if (num == 11) {
                            adParty.showAdMob(mContext, callback, num);
                        } else if (num == 12) {
                            adPower.showAdMob(mContext, callback, num);
                        } else if (num == 13) {
                            adEnergy.showAdMob(mContext, callback, num);
                        } else {
                            Log.i(TAG, "Show AdMob Error");
                        }
                    }
                });
                return "";
            }
        });

    }

    // sdk的回调
    private void initSdkCallBack()
    {
        // 登录回调
        QdSdkManager.getInstance().setCallback(new IQdLoginCallback() {
            // Copies seven account fields into a bundle under fixed keys, passes it to loginCheck
            // so the script receives them, and then shows the SDK float window. A login failure is
            // only logged, so the script is not told.
            @Override
            public void success(AccountBean mAccountBean) {
                XLog.d("Abjuice登录成功");
                Bundle bundle = new Bundle();
                bundle.putString("plat_user_name",mAccountBean.getUserName());
                bundle.putString("uid",mAccountBean.getUserId());
                bundle.putString("login_time",mAccountBean.getLoginTime());
                bundle.putString("game_id",mAccountBean.getGameId());
                bundle.putString("ctime",mAccountBean.getCreateTime());
                bundle.putString("token",mAccountBean.getUserToken());
                bundle.putString("login_type",mAccountBean.getAccountType());
                loginCheck(bundle);
                // 登录后展示浮标
                QdSdkManager.getInstance().showFloatWindow();
            }

            @Override
            public void fail(String error) {
                XLog.d("Abjuice登录失败");
            }
        }, new IQdLogoutCallback() {
            // On logout the script is notified through PlatformHelper, and the float window shown
            // after login is hidden.
            @Override
            public void success() {
                XLog.d("Abjuice登出成功");
                PlatformHelper.logoutCallback();
                QdSdkManager.getInstance().hideFloatWindow();
            }
        });

        // 切换账号回调
        QdSdkManager.getInstance().setSwitchAccountCallback(new IQdSwitchAccountCallback() {
            // The account switch is only logged. The script learns of any new login through the
            // login callback above.
            @Override
            public void doSwitchAccount() {
                XLog.d("切换账号成功");
            }
        });

        // 注册成功回调，统计字段
        QdSdkManager.getInstance().setRegisterCallback(new IQdRegisterCallback() {
            // Each successful registration triggers the SDK's registration event report.
            @Override
            public void success() {
                XLog.d("注册成功");
                QdSdkManager.getInstance().registrationEventReport();
            }
        });

        // 邀请码回调
        QdSdkManager.getInstance().setInvitationCallback(new IQdInvitationCallback() {
            // Every reply is sent to the callback name most recently stored by the matching
            // handler. Failures send "0", a detail success sends JSON with total_amount and
            // total_people, and a bind success sends "1".
            @Override
            public void getcodesuccess(String code) {
                XLog.d("Get_InvationCode code = " + code);
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.getInvationCodeCallback, code);
            }

            @Override
            public void getcodefail(String error) {
                XLog.d("Get_InvationCode getcodefail :  " + error);
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.getInvationCodeCallback, "0");
            }

            @Override
            public void getdetailsuccess(String totalAmount, String totalPeople) {
                Map<String, String> value = new HashMap<>();
                value.put("total_amount", totalAmount);
                value.put("total_people", totalPeople);
                XLog.d("Get_Invitation_Statistic getdetailsuccess " + new Gson().toJson(value));
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.getInvitationStatisticCallback, new Gson().toJson(value));
            }

            @Override
            public void getdetailfail(String error) {
                XLog.d("Get_Invitation_Statistic getdetailfail " + error);
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.getInvitationStatisticCallback, "0");
            }

            @Override
            public void getbindsuccess(boolean success) {
                XLog.d("Bind_InvitationCode getbindsuccess " + success);
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.bindInvitationCodeCallback, "1");
            }

            @Override
            public void getbindfail(String error) {
                XLog.d("Bind_InvitationCode getbindfail : " + error);
                PlatformInterfaceManager.Instance().CallScriptFunc(ToLuaCallback.bindInvitationCodeCallback, "0");
            }
        });
    }

    // 初始化广告
    private void initAdmob() {
        // MobileAds initializes asynchronously. The slots below are created right away without
        // waiting for completion, which is only logged.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG_AD, "Admob初始化成功！");
            }
        });

        // Creates one independent helper per ad_num, so loading or showing one number leaves the
        // other slots alone.
        adMain1 = new AdMobUtils();
        adMain2 = new AdMobUtils();
        adMain3 = new AdMobUtils();
        adMain4 = new AdMobUtils();
        adMain5 = new AdMobUtils();
        adMain6 = new AdMobUtils();
        adMain7 = new AdMobUtils();
        adMain8 = new AdMobUtils();
        adMain9 = new AdMobUtils();
        adMain10 = new AdMobUtils();
        adParty = new AdMobUtils();
        adPower = new AdMobUtils();
        adEnergy = new AdMobUtils();
    }

    /**
     * Always reports true to the caller.
     */
    @Override
    public boolean _QdisSdkQuit()
    {
        return true;
    }
}
