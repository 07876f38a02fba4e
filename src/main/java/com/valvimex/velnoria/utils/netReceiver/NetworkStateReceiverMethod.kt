/*
 * Holds an object, one of its reflected methods and the network states it filters on, all optional
 * and mutable.
 */
package com.valvimex.velnoria.utils.netReceiver

import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState
import java.lang.reflect.Method

internal class NetworkStateReceiverMethod(var any: Any? = null,
                                         var method: Method? = null,
                                         var monitorFilter : Array<NetworkState>? = null)
