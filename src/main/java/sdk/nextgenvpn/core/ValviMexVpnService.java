/*
 * Runs the VPN tunnel as an Android VpnService around a static NgvClientManager. onStartCommand
 * sends the stop action to disconnect; otherwise it reads the InitParam and sdpLogpath extras,
 * sets the native log level and calls connect. connect initialises the manager, shows a foreground
 * notification, builds the TUN device with MTU, address, routes and DNS, and hands the detached
 * descriptor to the manager. It then starts a worker thread that runs runWorkLoop and broadcasts
 * state. disconnect stops the manager, waits for that thread, resets the manager and clears the
 * static field. The field's null state decides whether connect starts a session or tears one down.
 */
package sdk.nextgenvpn.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.config.ServiceConfig;

import java.util.LinkedList;

import build.R;

import sdk.nextgenvpn.NgvClientManager;
import sdk.nextgenvpn.NgvCore;

import app.format.AppLogger;
import app.format.SdkConfigHolder;

/**
 * ================================================
 * 说 明 ：VPN 核心服务，负责建立 TUN 虚拟网络设备并驱动 VPN 数据循环。
 *         该服务继承自 {@link VpnService}，通过 Intent action 控制连接/断开生命周期。
 *         连接时创建 TUN 设备、配置路由/DNS、启动后台工作线程运行工作循环；
 *         断开时安全关闭线程与设备。
 * ================================================
 */

public class ValviMexVpnService extends VpnService implements Handler.Callback {

    public static final String logTag = ValviMexVpnService.class.getSimpleName();
    /**
     * Static, so it outlives any single service instance; non-null means a session was started,
     * and both connect and disconnect branch on it.
     */
    public static NgvClientManager clientManager;
    public String initParam;
    public String logPath;
    /**
     * 开始连接的action
     */
    public static final String startAction = "com.velnoria.vpn.sdk.nextgenvpn.START";
    /**
     * 断开连接的action
     */
    public static final String stopAction = "com.velnoria.vpn.sdk.nextgenvpn.STOP";
    /**
     * 发送VPN 连接状态的广播Intent
     */
    public Intent stateIntent = new Intent("sdk.nextgenvpn.core.CaVpnStateListener");

    /**
     * Built in onCreate and passed to the builder so the system VPN settings can open the app.
     */
    public PendingIntent configurePendingIntent;
    public LinkedList<String> routes = new LinkedList<>();
    // 虚拟网络设备的句柄
    public ParcelFileDescriptor tunDescriptor;
    public Thread workerThread;
    /**
     * Created in onCreate with this service as callback; message what values are string resource
     * ids.
     */
    public Handler handler;
    public SdkConfigHolder logContext = SdkConfigHolder.getInstance();


    /**
     * VPN 的主要工作循环，通过 NgvClientManager#workLoop 持续驱动VPN 工作，
     * 每轮将客户端状态与收发字节数通过广播发送给 {CaVpnStateListener}。
     * 当 workLoop 返回false时，循环终止。
     */
    private void runWorkLoop() {
        NgvClientManager manager;

        // Runs on the worker thread while workLoop returns true; disconnect calls stop and then
        // joins this thread, so it can only finish once this loop exits.
        while (clientManager.workLoop()) {
            // A local copy is taken each round because disconnect sets the static field to null.
            manager = clientManager;
            if (manager != null) {
                String reports = manager.getClientReports();
                long upload = clientManager.getNetRxBytes();

                long download = clientManager.getNetTxBytes();
                // Broadcasts only when there is a report; the Rx count is put under
                // "downloadBytes" and the Tx count under "uploadBytes".
                if (!TextUtils.isEmpty(reports)) {

                    //广播只需要接收三个参数，如果需要传递复杂的参数，需要通过JSON格式化实体之后再进行传递。

                    stateIntent.putExtra("vpnState", reports);
                    stateIntent.putExtra("downloadBytes", upload);
                    stateIntent.putExtra("uploadBytes", download);
                    sendBroadcast(stateIntent);
                }

            }

        }
    }

    public final void connect(String proxys) {
        // Acts as a toggle: a null manager starts a session, while an existing one is torn down in
        // the else branch instead.
        if (clientManager == null) {
            clientManager = NgvClientManager.getNgvClientManager();
            clientManager.currentVpnService = this;
            AppLogger.INSTANCE.log(logContext, logTag, "connect:=============acmeservice 不存在，可以连接");
            // Empty parameters disconnect too, so the static manager is reset and cleared.
            if (TextUtils.isEmpty(proxys)) {
                AppLogger.INSTANCE.log(logContext, logTag, "connect:========连接sdp的参数为空，断开sdp");
                disconnect();
                return;
            }

            String cfg;
            try {

                cfg = proxys;
                // A false result or an exception both go to disconnect, which resets and clears
                // the manager so the next connect starts fresh.
                boolean initialized = clientManager.initWithConfig(cfg);
                Log.d(logTag, "connect: =======clientManager.initWithConfig(cfg) ========sdp初始化====" + cfg);
                if (!initialized) {
                    Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
                    disconnect();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(e.getMessage())) {
                    AppLogger.INSTANCE.log(logContext, logTag, "connect:========连接sdp异常数据为" + e.getCause());
                }
                // This path also disconnects, so the static manager is reset and cleared.
                disconnect();
                return;
            }
            String notifyTile = getString(R.string.main_string_notify_sdp_content);
            // The service goes to the foreground before the tunnel is built.
            showForegroundNotification(R.drawable.ic_vpn, notifyTile, getString(R.string.main_string_notify_title));

            VpnService.Builder builder = new VpnService.Builder();

            Log.i(logTag, "vpn service builder, tundev mtu=" + clientManager.getTunDevMtu());
            builder.setMtu(clientManager.getTunDevMtu());

            Log.i(logTag, "vpn service builder, tundev addr=" + clientManager.getTunDevClientVirtualIp());
            builder.allowFamily(OsConstants.AF_INET |  OsConstants.AF_INET6);
            // The client virtual IP is added as a single /32 host address.
            builder.addAddress(clientManager.getTunDevClientVirtualIp(), 32);

            // 设置路由信息

            routes.clear();
            String genWithExcluded = clientManager.generateFinalRoutes(2000);
            String [] finalRoutes = genWithExcluded.split("\n");
            Log.i(logTag, "vpn service builder, tundev routes count=" + finalRoutes.length);
            for (String route : finalRoutes) {
                String ip = route.split("/")[0];
                String prefix = route.split("/")[1];
                builder.addRoute(ip, Integer.parseInt(prefix));
            }

            Log.i(logTag, "vpn service builder, tundev dns=" + clientManager.getTunDevDns());
            builder.addDnsServer(clientManager.getTunDevDns());

            builder.setSession("AndroidVpnClient Connection");
            builder.setConfigureIntent(configurePendingIntent);

            // establish returns null when the app is not prepared as the VPN or its permission was
            // revoked; then the session is torn down.
            tunDescriptor = builder.establish();
            if (tunDescriptor == null) {
                disconnect();
                return;
            }

            // detachFd hands ownership of the raw descriptor to the manager, so the
            // ParcelFileDescriptor no longer closes it.
            int fd = tunDescriptor.detachFd();
            clientManager.attachDev(fd);
            clientManager.onTunDevReady();

            // The worker starts last, after the device is attached and reported ready.
            workerThread = new Thread(() -> runWorkLoop());
            workerThread.start();
        } else {
            AppLogger.INSTANCE.log(logContext, logTag, "connect:=============acmeservice 存在，断开");
            disconnect();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Any other what value is used as the notification icon; the state_disconnected message
        // that disconnect posts is skipped so no notification comes back after stopForeground.
        if (message.what != R.string.state_disconnected) {
            showForegroundNotification(message.what, getString(R.string.main_string_notify_sdp_content), getString(R.string.main_string_notify_title));
        }
        return true;
    }

    public final void showForegroundNotification(int icon, String message, String title) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The message text serves as both channel id and name; creating a channel that already
            // exists leaves it as it is.
            NotificationChannel mChannel = new NotificationChannel(message, message, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        // Looks up icon_start in the package named by the stored app id; 0 means not found, and
        // the built-in icon is kept.
        int id = getResources().getIdentifier("icon_start", "mipmap", AppSp.INSTANCE.getUserAppId());


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, message)
                .setSmallIcon(R.mipmap.icon_start)
                .setContentTitle(title);
        if (id > 0) {
            mBuilder.setSmallIcon(id);
        }
        // Reusing id 1 replaces the same notification on each call.
        startForeground(1, mBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (handler == null) {
            handler = new Handler(this);
        }

        Intent intent = new Intent();

        // Targets MainActivity under this package; REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking a new one.
        ComponentName component = new ComponentName(this, getPackageName() + ".activity.MainActivity");

        intent.setComponent(component);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        configurePendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    @Override
    public void onDestroy() {
        // Disconnects before clearing the handler, which also drops the state_disconnected message
        // that disconnect just posted.
        disconnect();
        AppLogger.INSTANCE.log(logContext, logTag, "onDestroy: ====AcmeService销毁了======");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进行断开处理
        if (null != intent && stopAction.equals(intent.getAction())) {
            disconnect();
            AppLogger.INSTANCE.log(logContext, logTag, "onStartCommand：调用了断开的断开======");
            return START_NOT_STICKY;
        } else {
            // 进行连接，系统重启服务时 intent 可能为空
            initParam = intent != null ? intent.getStringExtra("InitParam") : null;
            logPath = intent != null ? intent.getStringExtra("sdpLogpath") : null;
            // The log path is checked before the init parameter, so a missing path disconnects
            // even with valid parameters.
            if (null == logPath || TextUtils.isEmpty(logPath)) {
                disconnect();
                AppLogger.INSTANCE.log(logContext, logTag, "onStartCommand：连接sdp时logpath为空，断开======");
                return START_NOT_STICKY;
            }
            String level = ServiceConfig.INSTANCE.getVpnLevelMes();
            if (TextUtils.isEmpty(level)) {
                level = "Info";
            }
            AppLogger.INSTANCE.log(logContext, logTag, "onStartCommand：SetLoggerLevel:" + level);

            // The native log level is set before connect so the connection is logged at that
            // level.
            NgvCore.SetLoggerLevel(level, logPath);

            if (initParam != null && !TextUtils.isEmpty(initParam)) {
                Log.d(logTag, "onStartCommand: ======连接sdp的参数非空==" + initParam);

                connect(initParam);
            } else {
                disconnect();
                AppLogger.INSTANCE.log(logContext, logTag, "onStartCommand：连接sdp的数据为空，断开======");
                return START_NOT_STICKY;
            }

        }

        // START_STICKY is returned after any connect call, including when connect took its
        // teardown branch.
        return START_STICKY;
    }


    public void disconnect() {
        // 关闭前台通知
        stopForeground(true);

        if (handler != null) {
            // Sent so handleMessage runs on the handler's thread; its what value is the one that
            // handleMessage filters out.
            handler.sendEmptyMessage(R.string.state_disconnected);
        }
        // With no manager there is nothing to stop, so only a fixed "0,0,0" state is broadcast.
        if (clientManager == null) {
            AppLogger.INSTANCE.log(logContext, logTag, "disconnectVpn: ====多次疯狂点击时停止sdp====");
            stateIntent.putExtra("vpnState", "0,0,0");
            sendBroadcast(stateIntent);
            return;
        } else {
            if (clientManager != null) {
                clientManager.stop();
                if (workerThread != null) {
                    try {
                        // Blocks the calling thread until runWorkLoop returns; an interrupt is
                        // ignored and teardown carries on.
                        workerThread.join();
                    } catch (InterruptedException ignore) {
                    }
                }
                // Reset happens after the worker has exited so the loop never runs on a reset
                // manager; nulling the field lets the next connect start a session.
                clientManager.reset();
                clientManager = null;
                workerThread = null;
                AppLogger.INSTANCE.log(logContext, logTag, "disconnectVpn: ====clientManager不为空的情况断开====");
            }

        }

    }
}
