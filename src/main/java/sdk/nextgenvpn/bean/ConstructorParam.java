/*
 * Turns a JSON VPN configuration into sectioned key = value text, with a [manager] block and one
 * [client.x] block per entry of the clients array. fitConfigStyle builds the text top to bottom,
 * and compatibleIpv6 brackets IPv6 server addresses before a port is appended. The SdkVersion
 * value together with the type argument switches on extra manager keys and a fixed proto value.
 */
package sdk.nextgenvpn.bean;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SdkVersion;

import app.vpn.util.Ipv6Utils;

public class ConstructorParam {

    private static final String TAG = "ConstructorParam";

    /**
     * Supplies section letters by client index, so client 0 becomes [client.a]; the array holds
     * fourteen letters.
     */
    public char[] chars = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n'};

    /**
     * Brackets IPv6 text so the port appended later stays separate: "::1" gives "[::1]" and then
     * "udp:[::1]:443". Other values pass through unchanged.
     */
    private String compatibleIpv6(String title) {
        StringBuffer stringBuilder = new StringBuffer();
        if (Ipv6Utils.INSTANCE.isIpv6Address(title)) {
            // ipv6 addr
            Log.d(TAG, "compatibleIpv6: current is ipv6 ");
            stringBuilder.append("[");
            stringBuilder.append(title);
            stringBuilder.append("]");
        } else {
            stringBuilder.append(title);
        }
        Log.d(TAG, "server_ip value=" + stringBuilder.toString());
        return stringBuilder.toString();
    }


    /**
     * Expects bean to hold a "manager" object and a "clients" array. optJSONObject and
     * optJSONArray give null when either is absent, and the resulting NullPointerException is not
     * covered by the JSONException catch. On a JSONException the text built so far is returned.
     */
    public String fitConfigStyle(String bean, int type) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject(bean);
            JSONObject manager = jsonObject.optJSONObject("manager");
            stringBuffer.append("[manager]\n");
            stringBuffer.append("delegate_ip_subnet= " + manager.optString("delegate_ip_subnet") + "\n");
            // optString yields an empty string, not null, for a missing key, so the emptiness test
            // alone decides whether this line is written.
            if (manager.optString("dns_default_servers") != null && !TextUtils.isEmpty(manager.optString("dns_default_servers"))) {
                stringBuffer.append("dns_default_servers  = " + manager.optString("dns_default_servers") + "\n");
            }
            stringBuffer.append("tundev_client_virtual_ip= " + manager.optString("tundev_client_virtual_ip") + "\n");
            stringBuffer.append("tundev_mtu= " + manager.optInt("tundev_mtu") + "\n");
            stringBuffer.append("tundev_peer_virtual_ip= " + manager.optString("tundev_peer_virtual_ip") + "\n");
            stringBuffer.append("tundev_server_ip_range= " + manager.optString("tundev_server_ip_range") + "\n");

            if (manager.has("natLruDuration")) {
                stringBuffer.append("natLruDuration= "+ manager.optString("natLruDuration") + "\n");
            }
            // The three keys are searched in the raw JSON text, so a match anywhere in it counts.
            // optInt then writes 0 when manager itself lacks the key.
            if (SdkVersion.INSTANCE.getVersion().equals("2") && type == 2) {
                if (bean.contains("dns_delegate_target_resend_interval_ms")) {
                    stringBuffer.append("dns_delegate_target_resend_interval_ms= " + manager.optInt("dns_delegate_target_resend_interval_ms") + "\n");
                }
                if (bean.contains("dns_delegate_target_response_timeout_ms")) {
                    stringBuffer.append("dns_delegate_target_response_timeout_ms= " + manager.optInt("dns_delegate_target_response_timeout_ms") + "\n");
                }
                if (bean.contains("generated_route_count_limit")) {
                    stringBuffer.append("generated_route_count_limit= " + manager.optInt("generated_route_count_limit") + "\n");
                }
            }

            /** client **/
            JSONArray clients = jsonObject.optJSONArray("clients");
            for (int i = 0; i < clients.length(); i++) {
                JSONObject clientObject = clients.optJSONObject(i);
                stringBuffer.append("[client." + chars[i] + "] \n");
                stringBuffer.append("auth_retry_interval  = " + clientObject.optInt("auth_retry_interval") + "\n");
                stringBuffer.append("auth_timeout_seconds  = " + clientObject.optInt("auth_timeout_seconds") + "\n");
                stringBuffer.append("disabled  = " + clientObject.optInt("disabled") + "\n");
                stringBuffer.append("proto_cipher  = " + clientObject.optString("proto_cipher") + "\n");
                stringBuffer.append("proto_key  = " + clientObject.optString("proto_key") + "\n");

                // In this mode proto is forced to ngv-vpn, yet the address scheme below still
                // follows the JSON proto value.
                if (SdkVersion.INSTANCE.getVersion().equals("2") && type == 2){
                    stringBuffer.append("proto  = " + "ngv-vpn" + "\n");
                } else {
                    stringBuffer.append("proto  = " + clientObject.optString("proto") + "\n");
                    if (clientObject.optString("proto").equals("ngv-proxy")){
                        stringBuffer.append("proxy_impl  = " + "tun" + "\n");
                    }
                }
                String server_ip = compatibleIpv6(clientObject.optString("server_ip"));
                if (clientObject.optString("proto").equals("ngv-proxy")) {
                    stringBuffer.append("server_addresses  = " + "tcp:" + server_ip + ":" + clientObject.optString("server_port") + "\n");
                } else {
                    stringBuffer.append("server_addresses  = " + "udp:" + server_ip + ":" + clientObject.optString("server_port") + "\n");
                }
                stringBuffer.append("session_id  = " + clientObject.optString("session_id") + "\n");

                JSONArray routes = clientObject.optJSONArray("routes");
                // Routes go between triple quotes, one per line, so an empty array yields just the
                // opening and closing quotes.
                stringBuffer.append("routes  = ");
                stringBuffer.append("\"\"\"");
                stringBuffer.append("\n");
                for (int j = 0; j < routes.length(); j++) {
                    stringBuffer.append(routes.optString(j) + "\n");
                }
                stringBuffer.append("\"\"\"");
                stringBuffer.append("\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

}
