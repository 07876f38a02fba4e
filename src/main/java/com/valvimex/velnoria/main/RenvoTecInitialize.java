/*
 * Sets up the SDK through static calls. An init call stores the context in the shared session and
 * rejects an empty app id. It then records the id for preferences and logging, starts account data
 * and a network monitor, and clears held certificates. The five-argument form then passes the
 * server address, certificate string and callback to the configuration controller singleton. The
 * context must be stored first, because the helper lookup reads it back from the session.
 */
package com.valvimex.velnoria.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.businessre.SdpAuthHelper;
import com.valvimex.velnoria.main.businessre.ServiceForHeartBeat2;
import com.valvimex.velnoria.main.callback.OnConfigInitCallback;
import com.valvimex.velnoria.main.config.CertificateConfig;
import com.valvimex.velnoria.main.controller.CaConfigController;
import com.valvimex.velnoria.utils.netReceiver.NetworkMonitorManager;

import res.R;

import repository.AccountRepository;

import app.session.AppSession;

import app.format.AppLogger;

public class RenvoTecInitialize {
    private SdpAuthHelper sdpAuthHelper;
    private static final String TAG = "RenvoTecInitialize";

    /**
     * zt-sdk初始化
     *
     * @param context  上下文
     * @param userAppId 用户id  用户传入的appId
     * @param listener  初始化sdk完成的回调
     */
    public static void initCASdk(Context context, String mainUrl, String priCertP, String userAppId, OnConfigInitCallback listener) {
        AppSession.getInstance().setContext(context);
        //userAppId  非空判断
        if (userAppId == null || TextUtils.isEmpty(userAppId)) {
            // The callback is told of the failure before the toast is shown, so a null listener
            // would throw here.
            listener.onFailed(new Throwable("您传入的appId为空，初始化sdk失败，请重试"));
            Toast.makeText(context, context.getString(R.string.init_failed), Toast.LENGTH_LONG).show();
            return;
        }
        AppSp.INSTANCE.setUserAppId(userAppId);
        AppLogger.instance.setAppId(userAppId);
        AppLogger.instance.setTag(userAppId);
        //初始化账号相关信息
        AccountRepository.manager.init(context);

        // The context must be an Application instance or this cast throws; 1500L is handed to the
        // monitor as its interval value.
        NetworkMonitorManager.getInstance().init((Application) context, 1500L);

        // The returned helper is discarded; the call only makes the companion obtain its helper
        // for the session context.
        getSdpAuthHelper();
        CertificateConfig.INSTANCE.clearAllCert();
        getLocalConfig(context, mainUrl, priCertP, listener);
    }


    public static void startHeartService(Context context){
        // The heartbeat service is never started by either init method, so callers start it
        // themselves through this method.
        Intent serviceIdent = new Intent(context, ServiceForHeartBeat2.class);
        context.startService(serviceIdent);
    }


    /**
     * @param context  上下文
     * @param userId   用户ID  用户传入的appId
     */
    public static void initCASdk(Context context, String userId) {
        AppSession.getInstance().setContext(context);
        //userId  非空判断
        if (userId == null || TextUtils.isEmpty(userId)) {
            Log.d(TAG, "initCASdk: ============您传入的appId为空，不能完成初始化========");
            Toast.makeText(context, context.getString(R.string.init_failed), Toast.LENGTH_LONG).show();
            return;
        }
        AppSp.INSTANCE.setUserAppId(userId);
        AppLogger.instance.setAppId(userId);
        AppLogger.instance.setTag(userId);
        //初始化账号相关信息
        AccountRepository.manager.init(context);
        getSdpAuthHelper();
        NetworkMonitorManager.getInstance().init((Application) context, 1500L);

        CertificateConfig.INSTANCE.clearAllCert();

        // Unlike the five-argument form, this only fetches the controller singleton and calls no
        // init on it.
        getCaConfigController();
    }


    public static CaConfigController getCaConfigController() {
        return CaConfigController.getInstance();
    }

    private static void getLocalConfig(Context context, String mainUrl, String priCertP, OnConfigInitCallback listener) {
        RenvoTecInitialize.getCaConfigController().init(context, mainUrl, priCertP, listener);
    }

    public static SdpAuthHelper getSdpAuthHelper() {
        return SdpAuthHelper.Companion.getSdpAuthListener(AppSession.getInstance().getContext());
    }


}
