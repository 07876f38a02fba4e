/*
 * Singleton that connects a client to a configuration server and keeps its policy-driven tab list
 * current. Initialization is a chain of callbacks. It compares the cached config's hash with the
 * server's and refetches the config when it is missing, differs or does not parse. It then
 * registers the device for an agent id, trying alternate URLs on failure, and after that fetches
 * error codes, sends one heartbeat and requests policies. The execing flag blocks a second init
 * while a chain runs, and it is cleared on the failure and registration-success paths. Results go
 * to ServiceConfig and SpUtils, and tabs and mTabTreeMap are rebuilt on each policy response.
 */
package com.valvimex.velnoria.main.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse;
import com.valvimex.velnoria.api.http.beans.response.AppConfig;
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes;
import com.valvimex.velnoria.api.http.beans.response.DataResponse;
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse;
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse;
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse;
import com.valvimex.velnoria.api.http.beans.response.PoliciesBean;
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse;
import com.valvimex.velnoria.api.http.beans.response.Tab;
import com.valvimex.velnoria.api.http.beans.response.TabControl;
import com.valvimex.velnoria.main.bean.CASdkHelper;
import com.valvimex.velnoria.main.businessre.OnCheckUserLoginListener;
import com.valvimex.velnoria.main.callback.OnConfigInitCallback;
import com.valvimex.velnoria.main.callback.RequestServiceCallback;
import com.valvimex.velnoria.main.config.ServiceConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.format.AppLogger;
import app.session.AppSession;
import app.util.Base64Utils;
import app.util.DeviceInfo2;
import app.util.HashUtils;
import app.util.SpUtils;
import app.util.UrlUtils;
import app.util.UuidUtils;

/**
 * Obtained through getInstance; the private constructor leaves all state to be filled by init and
 * the setters.
 */
public class CaConfigController {

    private static final String TAG = "CaConfigController";
    /**
     * Set by both init overloads before any request starts; read after registration succeeds to
     * send the one-off heartbeat.
     */
    private Context contex;
    /**
     * Stored by setCaSdkHelper only after the login listener has been handed the helper.
     */
    private CASdkHelper caSdkHelper;
    /**
     * Created lazily by getInstance.
     */
    private static CaConfigController mInstance;
    /**
     * Device id sent with registration: "@" followed by the short form of the device UUID,
     * recomputed on every init call.
     */
    private String devidUd;
    /**
     * Device model name, recomputed on every init and passed unchanged through registration
     * retries.
     */
    private String agentName;
    /**
     * Fixed slots for policy tabs: 0 token, 1 vpn, 2 access, 3 workbench. TreeMap iterates them in
     * ascending key order, which is the order tabs keep when their sort values tie.
     */
    private TreeMap<Integer,Tab> mTabTreeMap = new TreeMap<>(); //需要升序
    /**
     * Public list rebuilt in place on each policy response with data, so a reader sees it cleared
     * and then refilled.
     */
    public List<Tab> tabs = new ArrayList<>();
    /**
     * Busy flag: set when a chain starts, cleared when it fails or registration succeeds. While it
     * is true, init returns without doing anything.
     */
    private AtomicBoolean execing = new AtomicBoolean(false);
    /**
     * Must be set before setCaSdkHelper is called, because that method uses it without a null
     * check.
     */
    private OnCheckUserLoginListener onCheckUserLoginListener;


    private CaConfigController() {

    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from replacing
     * an instance another thread has just created.
     */
    public static CaConfigController getInstance() {

        if (mInstance == null) {
            synchronized (CaConfigController.class) {
                if (mInstance == null) {
                    mInstance = new CaConfigController();
                }
            }
        }
        return mInstance;
    }


    /**
     * Writes the fixed build stamp to logcat and to the app log, then returns the same string.
     */
    public String getCASdkVersion() {

        Log.d(TAG, "getCASdkVersion: ===============当前的版本为=====2026-01-09 10:47:06");
        AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"getCASdkVersion: ======当前的版本为=====2026-01-09 10:47:06");
        return "2026-01-09 10:47:06";
    }

    /**
     * Entry point that takes the host and port separately. It validates both, normalizes the URL
     * and joins it as "url:port": a normalized URL U and port 443 give U:443. That joined address
     * goes to the three-argument init, which starts the chain.
     */
    public void init(Context context, String url, String port, OnConfigInitCallback callback) {

        this.contex = context;
        // When this is false, the callback has already received onFailed and execing is left as it
        // was.
        boolean b = checkUrlAndPort(url, port, callback);
        if (b) {
            url = UrlUtils.UrlNormalizer.normalize(url);
            StringBuffer sb = new StringBuffer();
            String baseUrl = sb.append(url).append(":").append(port).toString();
            StringBuffer buffer = new StringBuffer();
            String uuid = UuidUtils.getDeviceUuid();
            String average = UuidUtils.toShortId(uuid);
            devidUd = buffer.append("@").append(average).toString();
            // The overload computes devidUd and agentName itself, so the assignments on either
            // side of this call repeat the same values.
            init(context, baseUrl, callback);
            agentName = DeviceInfo2.INSTANCE.getModel();
            Log.d(TAG, "init: ===========初始化服务器地址为：=" + baseUrl + "devUid=" + devidUd);
        }
    }



    /**
     * Asks the server for the current config hash and decides whether the cached config string can
     * be reused. A match that also parses is saved again and leads to registration at host index
     * 0. Any other outcome leads to getLocalConfig, which refetches the config.
     */
    public void getStartMD5(Context context,String baseurl,String localConfigStr,  OnConfigInitCallback listener) {

        try {
            CaAccountController.Companion.getInstance().getEachMD5Values(baseurl,new RequestServiceCallback.RequestMD5CallBack<DataResponse<Object>>() {
                @Override
                public void onSuccess(@NotNull DataResponse<Object> o) {

                    if (o != null) {
                        String data = (String) o.getData();
                        // A null or empty cache always triggers a fresh fetch.
                        if (TextUtils.isEmpty(localConfigStr)) {
                            getLocalConfig(context,baseurl,listener);
                        } else {
                            // The hash is the MD5 of the Base64 text of the cached string's bytes
                            // in the default charset, not of the raw JSON.
                            String md5 = HashUtils.md5(Base64Utils.encode(localConfigStr.getBytes()));
                            if (!md5.equals(data)) {
                                getLocalConfig(context,baseurl,listener);
                            } else {
                            // Even when the hashes match, a cache that Gson parses to null, such
                            // as the JSON literal null, is fetched again.
                            AppConfig appConfig = new Gson().fromJson(localConfigStr, AppConfig.class);
                            if (appConfig == null) {
                                getLocalConfig(context,baseurl,listener);
                                return;
                            }

                            // Saves the cached string again through ServiceConfig, as the refetch
                            // path does with fresh data, then starts registration at index 0.
                            ServiceConfig.INSTANCE.saveConfig(localConfigStr);
                                Log.d(TAG, "onSuccess: ===start to call get device id method,devidUd="+devidUd);
                                getRegisterId(context,baseurl, devidUd, agentName,0,listener);
                        }
                        }
                    }

                }

                @Override
                public void onFailed(@NotNull String code, @Nullable String message, String currentUrl) {

                    // Clearing the flag before notifying lets the listener call init again from
                    // inside onFailed.
                    execing.set(false);
                    if (!TextUtils.isEmpty(code)) {

                        Log.d(TAG, "onFailed: =======初始化失败code==="+code);
                        AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"onFailed: =======初始化失败code==="+code);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"onFailed: =======初始化失败message==="+message);
                        Log.d(TAG, "onFailed: =======初始化失败message==="+message);
                    }
                    // A null message gives a Throwable with no message.
                    listener.onFailed(new Throwable(message));
                }
            });
        }catch (Exception e) {

            // An exception thrown while issuing the request is reported like a server failure,
            // with the flag cleared first.
            execing.set(false);
            listener.onFailed(new Throwable(e.getMessage()));
            AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"onFailed: =======catch exception==="+e.getMessage()+" cause="+e.getCause());
        }
    }



    /**
     * Reports through the callback and returns false when either value is null or empty; values
     * made only of whitespace pass.
     */
    private boolean checkUrlAndPort(String url, String port, OnConfigInitCallback callback) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(port)) {
            callback.onFailed(new Throwable("初始化ip或者port为空，请检查"));
            return false;
        }
        return true;
    }

    /**
     * Hands the helper to the login listener before storing it.
     */
    public void setCaSdkHelper(CASdkHelper helper) {
        onCheckUserLoginListener.onCheckUserLoginListener(helper);
        caSdkHelper = helper;
    }

    /**
     * 初始化并注册获取ID
     * @param context
     * @param baseurl
     * @param listener
     */
    @SuppressLint("CheckResult")
    public void init(Context context, String baseurl, OnConfigInitCallback listener) {

        this.contex = context;
        StringBuffer buffer = new StringBuffer();
        String uuid = UuidUtils.getDeviceUuid();
        String average = UuidUtils.toShortId(uuid);
        devidUd = buffer.append("@").append(average).toString();
        String model = DeviceInfo2.INSTANCE.getModel();
        agentName = model;
        // A call made while a chain is running returns here silently. The listener gets neither
        // onExecuting nor a result, yet contex, devidUd and agentName have already been
        // overwritten.
        if (execing.get()) return;

        if (!TextUtils.isEmpty(baseurl)) {
            Log.d(TAG, "init: =======初始化的baseurl==="+baseurl);
            AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"init: =======初始化的baseurl==="+baseurl);
        }
        listener.onExecuting();
        execing.set(true);
        // getStartMD5 compares this cached string with the server hash to decide whether it can be
        // reused.
        String localConfigStr = ServiceConfig.INSTANCE.getLocalConfigStr();
        getStartMD5(context,baseurl,localConfigStr,listener);
    }

    public void setOnCheckUserLoginListener(OnCheckUserLoginListener onCheckUserLoginListener) {
        this.onCheckUserLoginListener = onCheckUserLoginListener;
    }

    /**
     * 请求一次心跳
     */
    private void requestHeartOnce(Context context) {
        // Sends one heartbeat to the URL stored in ServiceConfig, with an empty third argument.
        // Success is only logged and failure is ignored, so the init result never depends on it.
        String heartBeatUrl = ServiceConfig.INSTANCE.geHeartBeatUrl();
        getHeartBeat(context,heartBeatUrl, "",new RequestServiceCallback.HeartBeatOffCallBack<HeartBeatResponse>() {

            @Override
            public void onSuccess(HeartBeatResponse object) {

                Log.d(TAG, "onSuccess: ============做一次心跳吧======");
            }

            @Override
            public void onFailed(@Nullable String code, @Nullable String message, @Nullable String extraMsg) {

            }
        });
    }

    /**
     * Passes straight through to the account controller with the caller's callback.
     */
    public void getClientLoginAndDeviceList(String userId, String devId, RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>> back) {
        CaAccountController.Companion.getInstance().getClientLoginAndDeviceList(userId,devId,back);
    }


    /**
     * 获取心跳，心跳用来保持设备在线
     *
     * @param baseurl
     * @param succBeat
     */
    public void getHeartBeat(Context context, String baseurl, String gloal, RequestServiceCallback.HeartBeatOffCallBack<HeartBeatResponse> succBeat) {

        // Adapts the account controller's two-argument failure callback to the three-argument one
        // by passing an empty extra message. A null success object is dropped without calling
        // succBeat.
        CaAccountController.Companion.getInstance().getHeartBeatReq(context,baseurl, gloal, new RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Object>>() {
            @Override
            public void onFailed(@Nullable String code, @Nullable String message) {

                succBeat.onFailed(code, message, "");
            }

            @Override
            public void onSuccess(@NotNull HeartBeatResponse o) {
                if (o != null) {

                    succBeat.onSuccess(o);
                }
            }

        });
    }

    /**
     * 获取心跳离线时间
     *
     * @param baseurl
     */
    public void getHeartBeatOff(String baseurl) {
        // Stores the offset time only when both the response and its data are present. A failure
        // is only logged and leaves the stored value unchanged.
        CaAccountController.Companion.getInstance().getHeartBeatOffReq(baseurl, new RequestServiceCallback.HeartBeatOffCallBack<DataResponse<HeartBeatOffTimeResponse>>() {

            @Override
            public void onSuccess(DataResponse<HeartBeatOffTimeResponse> object) {

                if (object != null && object.getData() != null) {
                    ServiceConfig.INSTANCE.saveHeatBeatOfftime(object.getData().getOffsetTime());
                }
            }

            @Override
            public void onFailed(@Nullable String code, @Nullable String message, String extraMsg) {

                Log.d(TAG, "onFailed: =============code="+code+ "  msg="+message);
            }
        });
    }


    /**
     * 获取localconfig
     *
     * @param baseurl
     * @param listener
     */
    public void getLocalConfig(Context context, String baseurl, OnConfigInitCallback listener) {

        // Fetches the full config. Its payload arrives as a JSON string in the response data and
        // is parsed with Gson into LocalConfigResponse.
        CaAccountController.Companion.getInstance().getMD5Value(baseurl,new RequestServiceCallback.RequestMD5CallBack<DataResponse<LocalConfigResponse>>() {

            @Override
            public void onSuccess(@NotNull DataResponse<Object> o) {

                // A non-null payload continues to registration, which clears the busy flag at its
                // end. A null payload clears the flag and is reported to the listener as a failure.
                if (o.getData() != null) {
                    if (o.getData() != null) {
                        // The spa switch from the nested config is stored under spaStateKey, or -1
                        // when the config or its switch is missing. If the whole response parses
                        // to null, the key is left untouched.
                        LocalConfigResponse localConfigResponse = new Gson().fromJson((String)o.getData(), LocalConfigResponse.class);
                        if (localConfigResponse != null) {
                            final AppConfig localconfig = localConfigResponse.getLocalconfig();
                            if (localconfig != null && localconfig.getSpaswitch() != null) {
                                SpUtils.getDefaultInstance().putInt2("spaStateKey",localconfig.getSpaswitch(),true);
                            } else {
                                SpUtils.getDefaultInstance().putInt2("spaStateKey",-1,true);
                            }
                        }
                        // The raw string is saved whether or not it parsed, and registration then
                        // starts at host index 0.
                        ServiceConfig.INSTANCE.saveConfig((String)o.getData());
                        getRegisterId(context,baseurl, devidUd, agentName,0,listener);
                    }
                } else {
                    execing.set(false);
                    listener.onFailed(new Throwable("获取localConfig数据为空"));
                }
            }

            @Override
            public void onFailed(@NotNull String code, @Nullable String message, String currentUrl) {

                execing.set(false);
                if (!TextUtils.isEmpty(code)) {

                    Log.d(TAG, "getLocalConfig()=======onFailed: =======获取localConfig失败==="+code);
                    AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"getLocalConfig()=======onFailed: =======获取localConfig失败==="+code);
                }
                if (!TextUtils.isEmpty(message)) {
                    AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"getLocalConfig()=======onFailed: ======获取localConfig失败message==="+message);
                }
                // The flag is already cleared, so the listener may start a new init from here.
                listener.onFailed(new Throwable(message));
            }

        });
    }

    /**
     * 注册并获取agentId
     *
     * @param context
     * @param baseurl
     * @param devUderID
     * @param name
     * @param prevHosIndex
     * @param listener
     */
    public void getRegisterId(Context context, String baseurl, String devUderID, String name, int prevHosIndex, OnConfigInitCallback listener) {
        // Registers devUderID at baseurl. prevHosIndex is the position reached in ServiceConfig's
        // alternate URL list, and each failure retries with the next entry. With three alternate
        // URLs and a start at 0, failures try entries 1 and then 2. After that the next index is
        // 3, which is not below 3, so the flag is cleared and the last message is reported.
        CaAccountController.Companion.getInstance().registerAgentIDs(context, baseurl, devUderID, new RequestServiceCallback.RegisterAgentCallBack<DataResponse<Object>>() {

            @Override
            public void onFailed(@NotNull Set<String> originalurls, @Nullable String message) {

                if (listener != null) {
                    final List<String> collUrl = ServiceConfig.INSTANCE.getCollUrl();
                    // When there is no alternate list, or it is empty, the first failure ends the
                    // chain.
                    if (collUrl != null && collUrl.size()>0) {
                        if (collUrl.size() > prevHosIndex) {
                            int newIndex = prevHosIndex + 1;
                            if (newIndex < collUrl.size()) {
                                //尝试下一个地址
                                getRegisterId(context,ServiceConfig.INSTANCE.getCollUrl().get(newIndex), devUderID, name, newIndex,listener);
                                return;
                            }
                        }
                        //没有可重试的地址
                        execing.set(false);
                        listener.onFailed(new Throwable(message));
                    } else {
                        execing.set(false);
                        listener.onFailed(new Throwable(message));
                    }
                } else {
                    execing.set(false);
                    listener.onFailed(new Throwable(message));
                }
            }

            @Override
            public void onRegisterSuccess(@NotNull AgentIdResponse object) {
                if(object != null) {
                    // The flag is cleared as soon as registration succeeds, so a new init can
                    // start while the error-code, heartbeat and policy requests are still pending.
                    execing.set(false);
                    //保存agentId到本地
                    ServiceConfig.INSTANCE.saveAgentResponse(object,baseurl);
                    // The error-code and heartbeat requests run on their own. Only the policy
                    // callback leads to listener.onSuccess, and it calls it whether or not the
                    // policy changed.
                    handleServerErrorCode(baseurl);
                    requestHeartOnce(contex);
                    requestPolicy(new OnPolicyChangeListener() {
                        @Override
                        public void onPolicyChanged(boolean isChanged) {
                            listener.onSuccess();
                            if (isChanged) {
                                Log.d("testPolicyssd", "onPolicyChanged: ============policy改变了=====");
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Reads the tab order from a policy's args. It strips the "(bs64)" prefix, decodes the Base64
     * rest, and reads the integer "sort" from the JSON if the text contains that word. For
     * example, "(bs64)" followed by the Base64 of {"sort":2} gives 2. A missing prefix, empty
     * decoded text or a parse error gives -1.
     */
    private int getSortValue(String args) {

        if (!TextUtils.isEmpty(args) && args.startsWith("(bs64)")) {
            final String newArgs = args.substring(6);
            String decodeArgs = Base64Utils.decodeToString(newArgs);
            if (!TextUtils.isEmpty(decodeArgs) && decodeArgs.contains("sort")) {

                try {

                    JSONObject jb = new JSONObject(decodeArgs);
                    int sort = jb.getInt("sort");
                    return sort;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 请求
     */
    public void requestPolicy(OnPolicyChangeListener invokeResultListener) {

        // Policies come from the third-init server URL stored in ServiceConfig, not from the host
        // that answered registration.
        String heartUrl = ServiceConfig.INSTANCE.getThirdInitServerUrl();
        CaAccountController.Companion.getInstance().getBasePolicyReq(heartUrl,"",new RequestServiceCallback.HeartBeatOffCallBack<DataResponse<PolicyResponse>>() {

            @Override
            public void onSuccess(DataResponse<PolicyResponse> object) {

                if (object != null && object.getData() != null && object.getData().getPolicies() != null) {
                    PolicyResponse policyResponse = object.getData();
                    // The whole response is saved as JSON before any tabs are built.
                    final String policyjson = new Gson().toJson(policyResponse);
                    ServiceConfig.INSTANCE.saveLogAllPolicyJson(policyjson);
                    List<PoliciesBean> policies = policyResponse.getPolicies();
                    for (PoliciesBean policiesBean : policies) {
                        Log.d(TAG, "onSuccess: ==================打印获取的策略："+policiesBean.getPname()+policiesBean.getEnable()+"\n");
                    }
                    // Both collections are emptied first, because controllTabPosition appends to
                    // tabs instead of replacing it.
                    tabs.clear();
                    mTabTreeMap.clear();
                    Tab tab;
                    for (PoliciesBean bean : policies) {

                        //未启用的策略直接跳过
                        if (bean.getEnable().intValue() == 0) {
                            continue;
                        }
                        // Each known name fills a fixed slot, and a repeated name overwrites its
                        // slot, so the last one wins. Unknown names are ignored. Feedback makes no
                        // tab and only stores its pid as a string, or an empty string when the pid
                        // is absent.
                        switch (bean.getPname()) {
                            case "MobileProxy":
                                tab = new Tab("vpn",bean.getEnable() == 1 ? true : false,getSortValue(bean.getArgs()));
                                mTabTreeMap.put(1, tab);
                                break;
                            case "MobileAccess":
                                tab = new Tab("access",bean.getEnable() == 1 ? true : false,getSortValue(bean.getArgs()));
                                mTabTreeMap.put(2, tab);
                                break;
                            case "MobileNavigation":
                                tab = new Tab("workbench",bean.getEnable() == 1 ? true : false,getSortValue(bean.getArgs()));
                                mTabTreeMap.put(3, tab);
                                break;
                            case "IdentityToken":
                                tab = new Tab("token",bean.getEnable() == 1 ? true : false,getSortValue(bean.getArgs()));
                                mTabTreeMap.put(0, tab);
                                break;
                            case "Feedback":
                                final String policyId = bean.getPid() == null ? "" : bean.getPid().toString();
                                ServiceConfig.INSTANCE.saveFeedBackPolicyId(policyId);
                                break;
                        }
                    }

                    final Set<Map.Entry<Integer, Tab>> tempTabSet = mTabTreeMap.entrySet();
                    // Copies the slots into tabs in key order and sorts them by getOrder.
                    // Collections.sort is stable, so tabs with equal order, such as several -1
                    // values from missing sort args, stay in slot order 0 to 3.
                    controllTabPosition(tempTabSet);
                    final TabControl tabControl = new TabControl(tabs, 0);

                    final String tabJson = new Gson().toJson(tabControl);

                    String policyTabMD5 = ServiceConfig.INSTANCE.getPolicyTabMD5();
                    // The fresh value compared with the stored one is the Base64 text of the tab
                    // JSON.
                    String tabHash = Base64Utils.encode(tabJson.getBytes());

                    Log.d("测试数据",tabJson);
                    // The tabs count as changed only when a stored value exists and differs. A
                    // null stored value takes the unchanged branch, which saves nothing.
                    if (policyTabMD5 != null && tabs.size() >= 0 && !policyTabMD5.equals(tabHash)) {
                        //通知更新
                        if (invokeResultListener != null) {

                            Log.d("测试数据","数据改变了");
                            ServiceConfig.INSTANCE.savePolicyTab(tabJson);
                            invokeResultListener.onPolicyChanged(true);
                        }
                    } else {
                        invokeResultListener.onPolicyChanged(false);
                    }
                    // The policy set hash and id are saved on every response with data, whether or
                    // not the tabs changed.
                    ServiceConfig.INSTANCE.savePolicyHash(policyResponse.getPolicySetHash());
                    ServiceConfig.INSTANCE.savePolicyId(policyResponse.getPolicySetId());
                } else {
                    // A response without policies and a request failure both report the policy as
                    // unchanged, so the waiting registration step still reaches onSuccess.
                    invokeResultListener.onPolicyChanged(false);
                    AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"requestPolicy()=======onSuccess: ====请求基础策略数据为空==");
                }
            }

            @Override
            public void onFailed(@Nullable String code, @Nullable String message, @Nullable String extraMsg) {

                invokeResultListener.onPolicyChanged(false);
                AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"requestPolicy()=======onFailed: ======获取基础策略失败message==="+message+" 失败code="+code);
            }

        });
    }

    /**
     * 控制tab的位置
     * @param entrySet
     *
     */

    private List<Tab> controllTabPosition(Set<Map.Entry<Integer, Tab>> entrySet) {


        // Appends each slot's tab to the shared tabs field and sorts it in place. The caller must
        // clear tabs first or earlier entries stay, and the list returned is that same field.
        Iterator<Map.Entry<Integer, Tab>> iterator2 = entrySet.iterator();
        while (iterator2.hasNext()) {
            Map.Entry<Integer, Tab> next = iterator2.next();
            Tab tab = next.getValue();
            tabs.add(tab);
        }
        // Example: slots 0, 1 and 3 with orders 2, -1 and -1 end up as slot 1, slot 3, slot 0.
        Collections.sort(tabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab o1, Tab o2) {
                return Integer.compare(o1.getOrder(),o2.getOrder());
            }
        });
      return tabs;
    }

    /**
     * Fetches the server's error-code table and saves its data serialized again as JSON. Responses
     * not flagged as successful are dropped and failures are only logged.
     */
    private void handleServerErrorCode(String baseurl) {

        try {
            CaAccountController.Companion.getInstance().getGlErrorCode(baseurl, new RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Object>>() {
                @Override
                public void onSuccess(DataResponse<Object> object) {
                    if (object != null) {
                        if (object.isSuccess()) {
                            final Object data = object.getData();
                            // Gson turns null data into the text "null", which is then saved as it
                            // is.
                            final String errorCode = new Gson().toJson(data);
                            ServiceConfig.INSTANCE.saveServerErrorCode(errorCode);
                            ServiceConfig.INSTANCE.getServerErrorCode();
                        }

                    }
                }

                @Override
                public void onFailed(@Nullable String code, @Nullable String message, String extraMsg) {
                    Log.d(TAG, "onFailed: ==========获取后端错误码失败=====code="+code +" 错误信息 message="+message);
                    AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"=获取后端错误码失败=====code="+code +" 错误信息 message="+message);
                }
            });
        }catch (Exception e) {
            // An exception thrown while issuing the request is only logged, so a registration that
            // succeeded still goes on to the heartbeat and policy steps.
            AppLogger.INSTANCE.writeLog(AppSession.getInstance().getCore(),TAG,"=获取后端错误码失败====catch exception ,"+e.getCause() +"msg="+e.getMessage());
        }
    }
}
