/*
 * Fronts the native ngvcore VPN client through one lazily created instance, and the library is
 * loaded when the class initializes. Native methods set up, run and stop the client on a tunnel
 * file descriptor and report its settings, routes and byte counts. Only socket protection runs in
 * Java, through whichever VpnService the caller stored in currentVpnService.
 */
package sdk.nextgenvpn;

import android.net.VpnService;

public class NgvClientManager {

    private static NgvClientManager ngvClientManager;

    private NgvClientManager() {
    }

    /**
     * The instance is built on the first call; later calls skip the lock and return the stored
     * object.
     */
    public static NgvClientManager getNgvClientManager() {
        if (ngvClientManager == null) {
            synchronized (NgvClientManager.class) {
                if (ngvClientManager == null) {
                    ngvClientManager = new NgvClientManager();
                }
            }
        }
        return ngvClientManager;
    }

    public native boolean initWithConfig(String s);

    public native void reset();

    public native void stop();

    public native boolean attachDev(int tun_fd);

    public native boolean workLoop();

    public native void onTunDevReady();

    public native int getTunDevMtu();

    public native String getTunDevClientVirtualIp();

    public native String getTunDevDns();

    public native String generateFinalRoutes(int limit);

    public native String getClientReports();


    public native long getNetRxBytes();

    public native long getNetTxBytes();

    public native void test();

    public VpnService currentVpnService;

    /**
     * Returns false while no service has been stored; otherwise VpnService.protect keeps this
     * socket's traffic outside the tunnel and its result is returned.
     */
    public boolean protectSocketFd(int fd) {
        if (currentVpnService != null) {
            return currentVpnService.protect(fd);
        }
        return false;
    }


    static {
        System.loadLibrary("ngvcore");
    }

}
