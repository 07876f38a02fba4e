/*
 * Callback that receives a Wi-Fi state, a network name and a security type as nullable strings.
 */
package com.valvimex.velnoria.main.accesswork

interface OnWifiListener {
    fun onWifiState(
        state: String?,
        name: String?,
        securityType: String?
    )
}
