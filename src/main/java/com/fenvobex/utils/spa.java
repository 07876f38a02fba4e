/*
 * Holds one shared instance whose two native methods run a knock against a server and return a log
 * string. The native code comes from the two libraries loaded when the class initialises. The
 * public exportedData field is read back through a getter that logs it.
 */
package com.fenvobex.utils;

import android.util.Log;

public class spa {
    private static final String TAG = "CUA";

    public native int portknocking(int switchSpecific, int serverSpecific, String ztpServerIp, String ztpServerTotpKey, String ztpServerPubkey, String ztpServerToken, String tunnelFirstNode, String corporateTag);

    public native String spaLog();

    public static spa spaInstance;
    public String exportedData;

    private spa() {
    }

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("ztpaspa");
    }

    /**
     * Builds the instance on first call while holding the class lock. The second null check stops
     * two threads that both saw null from each creating one.
     */
    public static spa getSpaInstance() {
        if (spaInstance == null) {
            synchronized (spa.class) {
                if (spaInstance == null) {
                    spaInstance = new spa();
                    return spaInstance;
                }
            }
        }
        return spaInstance;
    }

    public String getExportedData() {
        // Logs whatever the public field holds at that moment, which is null until something
        // assigns it.
        Log.d(TAG, "getExportedData: ====the value of client hello extend field=" + exportedData);
        return exportedData;
    }
}
