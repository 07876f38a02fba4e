/*
 * Holds a tunnel configuration as plain mutable objects. A Manager carries the shared
 * tunnel-device and DNS settings, and Client entries carry per-server protocol, key, session and
 * route settings. Field names match the JSON keys that ConstructorParam.fitConfigStyle reads, with
 * manager and clients mirroring its "manager" object and "clients" array. Setters and constructors
 * store the given references directly, with no checks or copies.
 */
package com.dalletec.token.main.bean;

import java.util.List;

public class VpnConfigData {

    /**
     * No key that fitConfigStyle reads matches this single client; only the clients list
     * corresponds to its "clients" array.
     */
    private Client client;
    /**
     * Order matters when rendered through fitConfigStyle: the entry at position i becomes the
     * section [client.<chars[i]>], so position 1 gives [client.b].
     */
    private List<Client> clients;
    private Manager manager;

    public Client getClient() {
        return client;
    }

    public List<Client> getClients() {
        return clients;
    }

    public Manager getManager() {
        return manager;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public void setManager(Manager manager) {
        this.manager = manager;
    }

    /**
     * Settings that correspond to the [manager] section of the generated text.
     */
    public static class Manager {

        /**
         * Optional in the output: fitConfigStyle leaves out the dns_default_servers line when this
         * value is empty.
         */
        private String dns_default_servers;
        private String delegate_ip_subnet;
        private String tundev_peer_virtual_ip;
        private String tundev_client_virtual_ip;
        private String tundev_server_ip_range;
        /**
         * fitConfigStyle reads this key with optInt, so a missing value renders as 0.
         */
        private int tundev_mtu;
        /**
         * Not set by the constructor, so it stays null until setNatLruDuration is called;
         * fitConfigStyle writes this line only when the key exists.
         */
        private String natLruDuration;

        /**
         * Takes every manager setting except natLruDuration, which has to be supplied afterwards
         * through its setter if it is wanted.
         */
        public Manager(String dns_default_servers, String delegate_ip_subnet,
                String tundev_peer_virtual_ip, String tundev_client_virtual_ip, String tundev_server_ip_range, int tundev_mtu) {
            this.dns_default_servers = dns_default_servers;
            this.delegate_ip_subnet = delegate_ip_subnet;
            this.tundev_peer_virtual_ip = tundev_peer_virtual_ip;
            this.tundev_client_virtual_ip = tundev_client_virtual_ip;
            this.tundev_server_ip_range = tundev_server_ip_range;
            this.tundev_mtu = tundev_mtu;
        }

        public String getDelegate_ip_subnet() {
            return delegate_ip_subnet;
        }

        public String getDns_default_servers() {
            return dns_default_servers;
        }

        public String getNatLruDuration() {
            return natLruDuration;
        }

        public String getTundev_client_virtual_ip() {
            return tundev_client_virtual_ip;
        }

        public int getTundev_mtu() {
            return tundev_mtu;
        }

        public String getTundev_peer_virtual_ip() {
            return tundev_peer_virtual_ip;
        }

        public String getTundev_server_ip_range() {
            return tundev_server_ip_range;
        }

        public void setDelegate_ip_subnet(String delegate_ip_subnet) {
            this.delegate_ip_subnet = delegate_ip_subnet;
        }

        public void setDns_default_servers(String dns_default_servers) {
            this.dns_default_servers = dns_default_servers;
        }

        public void setNatLruDuration(String natLruDuration) {
            this.natLruDuration = natLruDuration;
        }

        public void setTundev_client_virtual_ip(String tundev_client_virtual_ip) {
            this.tundev_client_virtual_ip = tundev_client_virtual_ip;
        }

        public void setTundev_mtu(int tundev_mtu) {
            this.tundev_mtu = tundev_mtu;
        }

        public void setTundev_peer_virtual_ip(String tundev_peer_virtual_ip) {
            this.tundev_peer_virtual_ip = tundev_peer_virtual_ip;
        }

        public void setTundev_server_ip_range(String tundev_server_ip_range) {
            this.tundev_server_ip_range = tundev_server_ip_range;
        }
    }

    /**
     * One remote endpoint, which corresponds to its own [client.x] section in the generated text.
     */
    public static class Client {

        private int auth_retry_interval = 4;
        private int auth_timeout_seconds = 0;
        /**
         * Kept as an int flag, and fitConfigStyle writes it as a number rather than a boolean.
         */
        private int disabled = 0;
        /**
         * When this equals ngv-proxy, the generated section gains the line proxy_impl = tun.
         */
        private String proto;
        private String proto_cipher;
        private String proto_key;
        /**
         * Stored here, but fitConfigStyle derives the proxy_impl line from proto alone rather than
         * from this value.
         */
        private String proxy_impl;
        /**
         * Each entry becomes one line inside the triple-quoted routes block. The caller's list is
         * kept as passed, so later changes to that list show up here.
         */
        private List<String> routes;
        private String server_ip;
        /**
         * Kept as text, matching fitConfigStyle, which reads server_port with optString.
         */
        private String server_port;
        private String session_id;

        /**
         * Assigns every field directly from the arguments, so the field initializers above are
         * replaced by whatever the caller passes.
         */
        public Client(int auth_retry_interval, int auth_timeout_seconds, int disabled,
                String proto, String proto_cipher, String proto_key, String proxy_impl, List<String> routes, String server_ip, String server_port, String session_id) {
            this.auth_retry_interval = auth_retry_interval;
            this.auth_timeout_seconds = auth_timeout_seconds;
            this.disabled = disabled;
            this.proto = proto;
            this.proto_cipher = proto_cipher;
            this.proto_key = proto_key;
            this.proxy_impl = proxy_impl;
            this.routes = routes;
            this.server_ip = server_ip;
            this.server_port = server_port;
            this.session_id = session_id;
        }

        public int getAuth_retry_interval() {
            return auth_retry_interval;
        }

        public int getAuth_timeout_seconds() {
            return auth_timeout_seconds;
        }

        public int getDisabled() {
            return disabled;
        }

        public String getProto() {
            return proto;
        }

        public String getProto_cipher() {
            return proto_cipher;
        }

        public String getProto_key() {
            return proto_key;
        }

        public String getProxy_impl() {
            return proxy_impl;
        }

        /**
         * Returns the stored list itself, so a caller can change this client's routes through the
         * returned reference.
         */
        public List<String> getRoutes() {
            return routes;
        }

        public String getServer_ip() {
            return server_ip;
        }

        public String getServer_port() {
            return server_port;
        }

        public String getSession_id() {
            return session_id;
        }

        public void setAuth_retry_interval(int auth_retry_interval) {
            this.auth_retry_interval = auth_retry_interval;
        }

        public void setAuth_timeout_seconds(int auth_timeout_seconds) {
            this.auth_timeout_seconds = auth_timeout_seconds;
        }

        public void setDisabled(int disabled) {
            this.disabled = disabled;
        }

        public void setProto(String proto) {
            this.proto = proto;
        }

        public void setProto_cipher(String proto_cipher) {
            this.proto_cipher = proto_cipher;
        }

        public void setProto_key(String proto_key) {
            this.proto_key = proto_key;
        }

        public void setProxy_impl(String proxy_impl) {
            this.proxy_impl = proxy_impl;
        }

        /**
         * Replaces the reference without copying; an empty list still produces an empty
         * triple-quoted routes block in the generated text.
         */
        public void setRoutes(List<String> routes) {
            this.routes = routes;
        }

        public void setServer_ip(String server_ip) {
            this.server_ip = server_ip;
        }

        public void setServer_port(String server_port) {
            this.server_port = server_port;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }
    }
}
