/*
 * Helpers for resetting how the process reaches the network on Android. clearJavaDnsCache and
 * clearDnsCacheQuietly call InetAddress's non-public clearDnsCache through reflection, and differ
 * only in how they report. hasInternetConnection checks the active network's capabilities.
 * bindToInternetNetwork keeps one callback in the static sNetworkCallback, which binds the whole
 * process to internet-capable networks as they appear and clears the binding when the bound one is
 * lost. resetNetworkConnection clears the cache and then registers the callback.
 */
package app.vpn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class DnsUtils {

    public static final String TAG = "DnsUtils";

    /**
     * Holds the single live callback, shared by all callers. It is unregistered before a new one
     * is stored, so repeated calls never leave several callbacks binding the process.
     */
    private static ConnectivityManager.NetworkCallback sNetworkCallback;

    /**
     * 清除 Java VM 内部缓存的 DNS 条目。
     */
    public static void clearJavaDnsCache() {
        try {
            // If the runtime has no such method, or access is refused, the exception is caught and
            // only logged, so callers never see a failure.
            Method clearDnsCacheMethod = InetAddress.class.getDeclaredMethod("clearDnsCache");
            clearDnsCacheMethod.setAccessible(true);
            clearDnsCacheMethod.invoke(null);
            Log.e(TAG, "Clear Java DNS cache method invoked 111");
        } catch (Exception e) {
            Log.e(TAG, "Clear Java DNS cache failed 222", e);
        }
    }


    /**
     * Returns true only when the service, the active network and its capabilities are all non-null
     * and INTERNET is present. Any null along the way yields false.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network net = cm.getActiveNetwork();
            if (net != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                return caps != null
                        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }

    /**
     * 通过 ConnectivityManager 绑定到具备外网能力的网络。
     */
    public static void bindToInternetNetwork(Context context) {

        try {
            // 注册网络回调，绑定到具有外网能力的网络
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The request matches any network that advertises INTERNET capability, regardless of
            // transport.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Each call replaces the previously registered callback for networks with internet capability.
            if (sNetworkCallback != null) {
                try {
                    // If the callback is no longer registered, IllegalArgumentException is caught,
                    // so a stale reference still gets replaced.
                    connectivityManager.unregisterNetworkCallback(sNetworkCallback);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Unregister network callback failed", e);
                }
                sNetworkCallback = null;
            }
            sNetworkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    try {
                        // Each onAvailable rebinds, so when several matching networks appear, the
                        // last one reported stays bound.
                        connectivityManager.bindProcessToNetwork(network);
                        Log.e(TAG, "Clear Java DNS cache method invoked 3333333" + ":" + network.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "Bind network failed", e);
                        Log.e(TAG, "Clear bind network failed " + "error:" + e);
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // Passing null clears the process binding. This only happens when the lost
                    // network is the one currently bound.
                    if (network.equals(connectivityManager.getBoundNetworkForProcess())) {
                        connectivityManager.bindProcessToNetwork(null);
                    }
                    Log.e(TAG, "Clear Java DNS cache method invoked 44444" + ":" + network.toString());
                }
            };
            // Binding happens later, on the callback thread when onAvailable fires, not during
            // this call.
            connectivityManager.registerNetworkCallback(builder.build(), sNetworkCallback);
        } catch (Exception e) {
            // A null ConnectivityManager surfaces here as NullPointerException and is only logged.
            Log.e(TAG, "Reset network connection failed", e);
        }
    }

    /**
     * 重置网络连接（清除 DNS 缓存并绑定到有效的网络）。
     */
    public static void resetNetworkConnection(Context context) {

        // The cache is cleared before the callback is registered, while the binding itself happens
        // asynchronously afterwards.
        clearJavaDnsCache();
        bindToInternetNetwork(context);
    }

    /**
     * Same reflective call as clearJavaDnsCache, but failures go to printStackTrace and success is
     * not logged.
     */
    public static void clearDnsCacheQuietly() {
        try {
            // 反射清除 DNS 缓存
            Method clearDnsCacheMethod = InetAddress.class.getDeclaredMethod("clearDnsCache");
            clearDnsCacheMethod.setAccessible(true);
            clearDnsCacheMethod.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
