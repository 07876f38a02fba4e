package com.valvimex.velnoria.utils.netReceiver;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState;
import com.valvimex.velnoria.utils.netReceiver.interfaces.NetworkMonitor;
import com.valvimex.velnoria.utils.netReceiver.util.NetworkStateUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the default network through ConnectivityManager and calls the {@link NetworkMonitor}
 * methods of the registered objects whose filter holds the new state. A change is delivered on the
 * main thread once the network has been still for the delay given to init, and only when the state
 * differs from the last one delivered (setLastState can ask for the next one to be delivered anyway).
 */
public class NetworkMonitorManager {
    private static volatile NetworkMonitorManager instance;

    private final Map<Object, List<NetworkStateReceiverMethod>> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private long delayMs;
    private NetworkState lastState = NetworkState.NONE;
    private boolean deliverNext;
    /** Set while the VPN was stopped because the network went away; cleared once it connects again. */
    private boolean autoDisconnect;
    private Runnable pending;

    public static NetworkMonitorManager getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitorManager.class) {
                if (instance == null) {
                    instance = new NetworkMonitorManager();
                }
            }
        }
        return instance;
    }

    private NetworkMonitorManager() {
    }

    /** Starts watching; later calls do nothing. */
    public void init(Application app, long delayMs) {
        if (application != null) return;
        application = app;
        this.delayMs = delayMs;
        lastState = NetworkStateUtils.INSTANCE.getNetworkState(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onChanged();
            }

            @Override
            public void onLost(Network network) {
                onChanged();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                onChanged();
            }
        });
    }

    private void onChanged() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = () -> deliver(NetworkStateUtils.INSTANCE.getNetworkState(application));
        handler.postDelayed(pending, delayMs);
    }

    private void deliver(NetworkState state) {
        if (state == lastState && !deliverNext) return;
        lastState = state;
        deliverNext = false;
        List<NetworkStateReceiverMethod> methods = new ArrayList<>();
        synchronized (receivers) {
            for (List<NetworkStateReceiverMethod> list : receivers.values()) methods.addAll(list);
        }
        for (NetworkStateReceiverMethod receiver : methods) {
            NetworkState[] filter = receiver.getMonitorFilter();
            if (filter == null || !Arrays.asList(filter).contains(state)) continue;
            try {
                receiver.getMethod().invoke(receiver.getAny(), state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Registers the {@link NetworkMonitor} methods (one NetworkState parameter) of target. */
    public void register(Object target) {
        if (target == null) return;
        List<NetworkStateReceiverMethod> list = new ArrayList<>();
        for (Method method : target.getClass().getDeclaredMethods()) {
            NetworkMonitor monitor = method.getAnnotation(NetworkMonitor.class);
            Class<?>[] params = method.getParameterTypes();
            if (monitor == null || params.length != 1 || params[0] != NetworkState.class) continue;
            method.setAccessible(true);
            list.add(new NetworkStateReceiverMethod(target, method, monitor.monitorFilter()));
        }
        synchronized (receivers) {
            receivers.put(target, list);
        }
    }

    public void unregister(Object target) {
        synchronized (receivers) {
            receivers.remove(target);
        }
    }

    /** Records state as the last one seen; with deliverNext the next change is delivered even if equal. */
    public void setLastState(NetworkState state, boolean deliverNext) {
        lastState = state;
        this.deliverNext = deliverNext;
    }

    public NetworkState getLastState() {
        return lastState;
    }

    public boolean getAutoDisconnect() {
        return autoDisconnect;
    }

    public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }
}
