/*
 * Maps Android network capabilities to NetworkState values through three separate entry points
 * that return NONE instead of throwing. checkNetworkCapabilities classifies a capabilities object
 * already in hand, getNetworkState looks up the active network through ConnectivityManager, and
 * isNetworkVPN inspects one given network only for the VPN transport. Their rules differ, so the
 * same network can be named differently by each.
 */
package com.valvimex.velnoria.utils.netReceiver.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState

/**
 * checkNetworkCapabilities needs the internet capability first; then Wi-Fi or Wi-Fi Aware gives
 * WIFI, cellular or Ethernet gives CELLULAR, and any other internet-capable transport, Bluetooth
 * for instance, falls through to VPN.
 */
object NetworkStateUtils {

    // 定义一个工具方法，专门用于分析和处理网络能力信息，返回对应的网络状态枚举
    fun checkNetworkCapabilities(networkCapabilities: NetworkCapabilities): NetworkState {
        // 检查网络是否具备访问互联网的能力
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            // 逐一判断网络的传输类型（如WiFi、移动数据等）
            when {
                // 判断网络是否为WiFi或WiFi Aware
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ->
                    return NetworkState.WIFI
                // 判断网络是否为移动数据或以太网
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                    return NetworkState.CELLULAR
                // 以上条件都不满足，判定为VPN
                else -> return NetworkState.VPN
            }
        } else {
            // 网络不具备访问互联网的能力，判定为无网络状态
            return NetworkState.NONE
        }
    }

    fun getNetworkState(context: Context?): NetworkState {
        return try {
            val cm = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            // A null context, a missing service or no active network all end as NONE.
            val activeNetwork = cm?.activeNetwork ?: return  NetworkState.NONE
            val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return NetworkState.NONE
            // There is no internet check here and order decides ties, so a network with both Wi-Fi
            // and VPN transports reports WIFI, and Ethernet alone reports NONE.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.CELLULAR
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkState.VPN
                else -> NetworkState.NONE
            }
        } catch (e: Exception) {
            // Any exception is printed and reported as NONE rather than rethrown.
            e.printStackTrace()
            NetworkState.NONE
        }
    }
    fun isNetworkVPN(context: Context?, network: Network?): NetworkState {
        return try {
            // Returns only VPN or NONE, so a connected network without the VPN transport is still
            // NONE.
            if (network == null) return NetworkState.NONE
            val cm = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            val capabilities = cm?.getNetworkCapabilities(network)
            if (capabilities == null)
                return NetworkState.NONE
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                NetworkState.VPN
            } else {
                NetworkState.NONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
            NetworkState.NONE
        }
    }
}
