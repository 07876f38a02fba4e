/*
 * Carries a VPN state, the received and sent byte counts, and an optional stop type and message.
 * Gson maps them to JSON, and the class is Serializable so it can be passed as a whole.
 */
package sdk.nextgenvpn.bean

import com.google.gson.annotations.SerializedName

class VpnTimeleStateBean(state : String ,
                         netRxBytes : String? ,
                         netTxBytes : String? ,
                         stopType : String? ,
                         stopMsg : String?): java.io.Serializable{
    /**
     * The constructor requires a non-null state, but the property is nullable and can be set to
     * null later.
     */
    @SerializedName("state")
    var state : String? = state

    @SerializedName("netRxBytes")
    var netRxBytes : String? = netRxBytes

    @SerializedName("netTxBytes")
    var netTxBytes : String? = netTxBytes

    @SerializedName("stopType")
    var stopType : String? = stopType

    @SerializedName("stopMsg")
    var stopMsg : String? = stopMsg
    /**
     * The shorter constructors fill the missing stop fields with empty strings, not null.
     */
    constructor(state : String ,
                netRxBytes : String? ,
                netTxBytes : String? ) : this(state,netRxBytes,netTxBytes,"","")

    constructor(state : String ,
                netRxBytes : String? ,
                netTxBytes : String? ,
                stopType : String? ) : this(state,netRxBytes,netTxBytes,stopType,"")

}
