/*
 * Converts a JSON description of a tunnel setup into TOML-style configuration text. The single
 * method reads a "manager" object and a "clients" array. It writes one [manager] section, then one
 * [client.x] section per array entry, and returns the accumulated text. The chars field supplies
 * the section letters, so it must hold at least as many letters as there are clients.
 */
package com.dalletec.token.main.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstructorParam {
    /**
     * Client index i takes the letter chars[i], so the first client becomes [client.a] and the
     * third [client.c]; 14 letters are available.
     */
    public char[] chars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n' };


    /**
     * Every read uses the opt* accessors, so a missing key comes out as empty text for strings and
     * 0 for ints. If parsing fails, the stack trace is printed and whatever was appended so far is
     * returned, which is empty when the input itself is not valid JSON.
     */
    public String fitConfigStyle(String str) {
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject js = new JSONObject(str);
            JSONObject jsObj = js.optJSONObject("manager");
            sb.append("[manager]\n");
            sb.append("delegate_ip_subnet= " + jsObj.optString("delegate_ip_subnet") + "\n");
            // The DNS line is written only when the value is non-empty, while the other manager
            // keys are always written, even when empty.
            if (jsObj.optString("dns_default_servers") != null && !TextUtils.isEmpty(jsObj.optString("dns_default_servers"))) {
                sb.append("dns_default_servers  = " + jsObj.optString("dns_default_servers") + "\n");
            }
            sb.append("tundev_client_virtual_ip= " + jsObj.optString("tundev_client_virtual_ip") + "\n");
            sb.append("tundev_mtu= " + jsObj.optInt("tundev_mtu") + "\n");
            sb.append("tundev_peer_virtual_ip= " + jsObj.optString("tundev_peer_virtual_ip") + "\n");
            sb.append("tundev_server_ip_range= " + jsObj.optString("tundev_server_ip_range") + "\n");
            // Presence of the key decides here, not its content: an existing natLruDuration key
            // with an empty value still produces the line.
            if (jsObj.has("natLruDuration")) {
                sb.append("natLruDuration= " + jsObj.optString("natLruDuration") + "\n");
            }
            JSONArray clients_objs = js.optJSONArray("clients");
            for (int i = 0; i < clients_objs.length(); i++) {
                JSONObject clients = clients_objs.optJSONObject(i);
                sb.append("[client." + chars[i] + "] \n");
                sb.append("auth_retry_interval  = " + clients.optInt("auth_retry_interval") + "\n");
                sb.append("auth_timeout_seconds  = " + clients.optInt("auth_timeout_seconds") + "\n");
                sb.append("disabled  = " + clients.optInt("disabled") + "\n");
                sb.append("proto  = " + clients.optString("proto") + "\n");
                sb.append("proto_cipher  = " + clients.optString("proto_cipher") + "\n");
                sb.append("proto_key  = " + clients.optString("proto_key") + "\n");
                // proxy_impl is not copied from the client JSON; the fixed line "proxy_impl = tun"
                // is added only when proto is exactly ngv-proxy.
                if (clients.optString("proto").equals("ngv-proxy")) {
                    sb.append("proxy_impl  = tun\n");
                }
                sb.append("server_ip  = " + clients.optString("server_ip") + "\n");
                sb.append("server_port  = " + clients.optString("server_port") + "\n");
                sb.append("session_id  = " + clients.optString("session_id") + "\n");
                JSONArray routes = clients.optJSONArray("routes");
                sb.append("routes  = ");
                // Routes go inside a triple-quoted multi-line string, one route per line; two
                // routes yield the opening quotes, two route lines and then the closing quotes.
                sb.append("\"\"\"");
                sb.append("\n");
                for (int j = 0; j < routes.length(); j++) {
                    sb.append(routes.optString(j) + "\n");
                }
                sb.append("\"\"\"");
                sb.append("\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
