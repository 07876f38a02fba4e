/*
 * Counts how long the VPN has been connected by letting a main-thread Handler post itself a what=0
 * message once per second. startComputeTime sets the context, zeroes the count, clears the stop
 * flag and posts the first tick. Each handled tick adds one second, formats the total through
 * formatTime and hands it to the listener. stop raises the flag and drops pending ticks. The
 * fields time, vpnStop and context are shared by these steps, and startComputeTime must run before
 * the first format because formatTime reads the stored context for the day suffix.
 */
package sdk.nextgenvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import build.R;

import app.util.LocalizedText;

/**
 * ================================================
 * 说 明 ：VPN 连接计时器单例，负责统计 VPN 连接的持续时长。
 *         内部使用 {@link Handler} 每秒触发一次，
 *         并通过 {@link OnComputeTimeListener} 回调格式化后的时长字符串（如 "01:23:45"）。
 * ================================================
 */

public class CaVpnConnectedController {

    /**
     * 计时任务执行间隔 1 秒
     */
    public static final long TICK_MS = 1000;
    /**
     * 1 分钟的毫秒数
     */
    public static final long MINUTE_MS = 1000 * 60;
    /**
     * 1 小时的毫秒数
     */
    public static final long HOUR_MS = MINUTE_MS * 60;
    /**
     * 1 天的毫秒数
     */
    public static final long DAY_MS = HOUR_MS * 24;
    /**
     * 日志 TAG
     */
    public static final String LOG_TAG = "sdk-vpn";
    /**
     * 当前连接已持续的毫秒数
     */
    public long time = 0;
    /**
     * 计时是否已停止，计时中为false，未计时为true，默认true
     */
    public boolean vpnStop = true;
    public static final String TIME_KEY = "connectedTime";
    /**
     * 连接时长计时Timer，停止计时时取消
     */
    public final Timer timer = new Timer();
    /**
     * 计时器任务
     */
    public TimerTask timerTask;
    public OnComputeTimeListener onComputeTimeListener;
    public ValviMexVpnService vpnService;
    public Context context;
    public SharedPreferences preferences;
    /**
     * 主线线程handle，每秒调用一次handleMessage
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            super.handleMessage(msg);
            // Once stopped, the tick returns without posting a successor, which ends the chain
            // even if one message was already being dispatched when stop ran.
            if (vpnStop) {
                if (timer != null) {
                    if (timerTask != null) {
                        handler.removeCallbacks(timerTask);
                        timer.cancel();
                        timerTask = null;
                    }
                }
                return;
            }
            // The count is the number of ticks delivered, not a clock reading, so any delay in the
            // main looper makes it lag behind real elapsed time.
            time += TICK_MS;

            if (onComputeTimeListener != null) {
                String connectedTime = formatTime();
                onComputeTimeListener.setComputeTime(connectedTime);
            }
            // Each tick posts exactly one successor, so one chain is running at a time.
            sendEmptyMessageDelayed(0, TICK_MS);

        }
    };


    public interface OnComputeTimeListener {
        /**
         * 连接时长计算回调接口
         *
         * @param time "HH:mm:ss"，超过一天时追加天数
         */
        void setComputeTime(String time);
    }

    /**
     * 单例实例
     */
    public static volatile CaVpnConnectedController instance;

    /**
     * @Description:单例
     */
    public static CaVpnConnectedController getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads without taking the lock on every call.
        if (instance == null) {
            synchronized (CaVpnConnectedController.class) {
                if (instance == null) {
                    instance = new CaVpnConnectedController();
                }
            }
        }
        return instance;
    }


    /**
     * 追加两位数字到 StringBuilder（不足两位补 0）。
     *
     * @param sb     目标 StringBuilder
     * @param value  数值
     * @param suffix 后缀（如 ":" 或 ""）
     */
    public final void appendPadded(StringBuilder sb, int value, String suffix) {
        // Pads single digits only: 5 becomes "05" and 12 stays "12".
        if (value > 9) {
            sb.append(value).append(suffix);
        } else {
            sb.append("0").append(value).append(suffix);
        }
    }

    /**
     * 启动计时器，将已记录的时长清零，每秒回调 {@link OnComputeTimeListener#setComputeTime(String)}。
     *
     * @param context 应用上下文
     */
    public void startComputeTime(Context context) {
        // The context is stored even on a repeated call, so a later call replaces the context used
        // for formatting.
        this.context = context;
        //防止多次调用
        if (!vpnStop) {
            // Returning here keeps a second call from zeroing the count or posting a second
            // message chain, which would double the counting rate.
            return;
        }
        time = 0;
        vpnStop = false;

        // The first tick comes after one second, so the listener first sees "00:00:01".
        handler.sendEmptyMessageDelayed(0, TICK_MS);
    }

    /**
     * 停止计时器。
     */
    public void stop() {
        vpnStop = true;
        // Removes queued ticks; they all use what=0.
        handler.removeMessages(0);

    }


    /**
     * 将毫秒时长格式化为 "HH:mm:ss" 字符串，超过一天时追加天数后缀。
     */
    public final String formatTime() {
        StringBuilder timeBuilder = new StringBuilder();
        // Example for time = 90061000 ms: hour = 3661000 / 3600000 = 1, minute = 61000 / 60000 =
        // 1, second = 1000 / 1000 = 1, day = 1, giving "01:01:01" followed directly by "1" and the
        // day string; hours wrap at 24 because whole days go into the suffix.
        int hour = (int) (time % DAY_MS / HOUR_MS);
        appendPadded(timeBuilder, hour, ":");
        int minute = (int) (time % HOUR_MS / MINUTE_MS);
        appendPadded(timeBuilder, minute, ":");
        int second = (int) (time % MINUTE_MS / TICK_MS);
        appendPadded(timeBuilder, second, "");
        int day = (int) (time / DAY_MS);
        if (day > 0) {
            timeBuilder.append(day).append(context.getString(R.string.main_string_vpn_day_size));
        }
        // The plural "s" is added only from two days on, and only when the language code does not
        // contain "zh".
        if (day > 1) {
            //因为做了多语言，英文复数需要加s，但是大陆地区，没必要加s。
            if (!LocalizedText.INSTANCE.getLanguage(context).contains("zh")) {
                timeBuilder.append("s");
            }
        }


        return timeBuilder.toString();
    }

    /**
     * 创建通过 Handler 发送延迟消息的 TimerTask。
     */
    public final TimerTask createTask() {
        // When it runs, the task posts a what=0 message one second later through the same handler,
        // which feeds the tick chain.
        return new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendEmptyMessageDelayed(0, TICK_MS);
            }
        };
    }


    /**
     * 设置计时回调监听器。
     */
    public void setOnComputeTimeListener(OnComputeTimeListener onComputeTimeListener) {
        // Passing null only silences the callbacks; ticks keep counting because the handler checks
        // for a listener each time.
        this.onComputeTimeListener = onComputeTimeListener;
    }
}
