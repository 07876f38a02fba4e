package com.valvimex.velnoria.utils.netReceiver.interfaces

import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState

/**
 * Marks a one-argument (NetworkState) method of an object registered with NetworkMonitorManager; it
 * is called when the network changes to one of the states in monitorFilter.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetworkMonitor(
    val monitorFilter: Array<NetworkState> = [NetworkState.NONE, NetworkState.WIFI, NetworkState.CELLULAR, NetworkState.VPN]
)
