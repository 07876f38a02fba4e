/*
 * Callback that NetworkBroadcast calls with true when an active network exists.
 */
package com.valvimex.velnoria.main.accesswork

interface OnAccessWifiChangedListener {
    public fun onAccessWifiChanged(isWifiAccess:Boolean)
}
