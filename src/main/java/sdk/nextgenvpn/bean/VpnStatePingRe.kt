/*
 * Holds a ping request's type and config parameter, serialized by Gson under matching JSON keys.
 */
package sdk.nextgenvpn.bean

import com.google.gson.annotations.SerializedName

class VpnStatePingRe(type: String, pingConfigParam: String)  {

    @SerializedName("type")
    var type: String = type

    @SerializedName("pingConfigParam")
    var pingConfigParam: String = pingConfigParam



}
