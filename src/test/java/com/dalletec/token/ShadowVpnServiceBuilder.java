package com.dalletec.token;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's side of VpnService.Builder, which Robolectric leaves to the framework: its String
 * forms call the Android-only InetAddress.parseNumericAddress, and establish() asks a system
 * service the JVM does not have. Here the builder keeps what it is given and establish() hands
 * out a TUN device that is only a descriptor number (no packets flow). The last device built is
 * `last`.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** Addresses ("ip/prefix"), routes ("ip/prefix") and DNS servers of the last device built. */
    public static volatile List<String> last = new ArrayList<>();
    private final List<String> settings = new ArrayList<>();
    @RealObject private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) {
        settings.add(address + "/" + prefix);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) {
        settings.add(address + "/" + prefix);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        settings.add(address);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        last = settings;
        return new ParcelFileDescriptor(new FileDescriptor()) {
            @Override
            public int detachFd() { // a descriptor number only: nothing reads or writes the device
                return 1000;
            }
        };
    }
}
