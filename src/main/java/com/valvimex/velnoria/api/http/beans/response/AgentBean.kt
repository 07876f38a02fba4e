/*
 * Describes one agent record as Gson maps it from JSON, each constructor property bound through
 * @SerializedName on its backing field to a key of the same name. It holds identity, network,
 * hardware and OS details, with timestamps kept as plain strings, plus an isSelected flag.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without running its constructor, since it has no no-arg one, so a missing
 * key leaves a non-null String null and an Int or Boolean at 0 or false.
 */
class AgentBean(@field:SerializedName("agentBit")
                var agentBit: Int, @field:SerializedName("agentId")
                var agentId: String, @field:SerializedName("agentIp")
                var agentIp: String, @field:SerializedName("agentName")
                var agentName: String, @field:SerializedName("agentRelease")
                var agentRelease: String, @field:SerializedName("agentStatus")
                var agentStatus: Int, @field:SerializedName("bios")
                var bios: String, @field:SerializedName("created")
                var created: String, @field:SerializedName("devuid")
                var devuid: String, @field:SerializedName("disk")
                var disk: String, @field:SerializedName("macAddr")
                var macAddr: String, @field:SerializedName("mainboard")
                var mainboard: String, @field:SerializedName("note")
                var note: String, @field:SerializedName("offsetTime")
                var offsetTime: String, @field:SerializedName("osType")
                var osType: String, @field:SerializedName("osVersion")
                var osVersion: String, @field:SerializedName("packageId")
                var packageId: Int, @field:SerializedName("proxyIp")
                var proxyIp: String, @field:SerializedName("relayId")
                var relayId: Int, @field:SerializedName("updated")
                var updated: String, @field:SerializedName("userid")
                var userid: String, @field:SerializedName("isSelected")
                var isSelected: Boolean
)
