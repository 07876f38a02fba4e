package sdk.nextgenvpn.bean

import com.google.gson.annotations.SerializedName

/** A node's server address and the IP it resolved to. */
class ServerAndIpReflect(
    @SerializedName("server_ip") var server_ip: String,
    @SerializedName("reflectIp") var reflectIp: String
)
