/*
 * Single callback that receives a boolean connected flag whenever a status change is reported.
 */
package app.notify

interface SdpStatusListener {
    fun onStatusChanged(connected: Boolean)
}
