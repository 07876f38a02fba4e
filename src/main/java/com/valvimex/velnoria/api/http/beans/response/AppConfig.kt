/*
 * Holds the app configuration Gson reads from one JSON object: switch values, URL and SSID lists,
 * portal addresses, certificate and key strings with their common names, CSR fields, and nested
 * feedback, VPN tunnel and tab-control data. Most properties are nullable; authswitch, coll_urls,
 * ssids and vpnServers are declared non-null.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class AppConfig(@field:SerializedName("modswitch")
var modswitch: Int?, @field:SerializedName("authswitch")
                var authswitch: Int, @field:SerializedName("proxyswitch")
                var proxyswitch: Int?, @field:SerializedName("coll_urls")
                var coll_urls: List<String>, @field:SerializedName("ssids")
                var ssids: List<String>, @field:SerializedName("portal_login_url")
                var portalLoginUrl: String?, @field:SerializedName("app_portal_login_url")
                var app_portal_login_url: String?, @field:SerializedName("portal_server")
                var portalServer: String?, @field:SerializedName("portal_agent_login_url")
                var portal_agent_login_url: String?, @field:SerializedName("rootca_cn")
                var rootCaCn: String?, @field:SerializedName("rootca")
                var rootCa: String?, @field:SerializedName("secondaryca_cn")
                var secondaryCaCn: String?, @field:SerializedName("secondaryca")
                var secondaryCa: String?,
                @field:SerializedName("tempcert_cn")
                var tempcert_cn: String?,
                @field:SerializedName("tempcertificate")
                var tempcertificate: String?,
                @field:SerializedName("temp_key")
                var temp_key: String?,
                @field:SerializedName("package_Authority")
                var package_Authority: List<String>?,
                @field:SerializedName("csr_subjectAltName")
                var csr_subjectAltName: String?,
                @field:SerializedName("csr_nsComment")
                var csr_nsComment: String?,
                @field:SerializedName("ssl_rootca")
                var ssl_rootca: String?,
                @field:SerializedName("ssl_secondaryca")
                var ssl_secondaryca: String?,
                @field:SerializedName("spaswitch")
                var spaswitch: Int?,
                @field:SerializedName("ssl_clent_certificate")
                var ssl_clent_certificate: String?,
                @field:SerializedName("ssl_clent_key")
                var ssl_clent_key: String?,
                @field:SerializedName("feedback")
                var feedback: List<Feedback>?,
                @field:SerializedName("vpn_tunnel")
                var vpnServers: List<VpnServer>,
                @field:SerializedName("tab_control")
                var tabControl: TabControl?
)
