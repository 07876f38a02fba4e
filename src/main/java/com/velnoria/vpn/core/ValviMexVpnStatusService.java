/*
 * Declares an Android Service subclass holding no state, with a public no-argument constructor and
 * an onBind override.
 */
package com.velnoria.vpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ValviMexVpnStatusService extends Service {
    /**
     * Android creates services through a public no-argument constructor, so this one must stay
     * public.
     */
    public ValviMexVpnStatusService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
