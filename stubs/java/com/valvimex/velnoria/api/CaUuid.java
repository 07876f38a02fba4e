// Stand-in for the vendor's native SDK (no source shipped with the app), written from the app's
// call sites; see CaLocalInterfaceApi for what it does.
package com.valvimex.velnoria.api;

/** Result of CaLocalInterfaceApi.generateUuid: the new uuid, null on failure. */
public class CaUuid extends BaseNativeResponse {
    private final String uuid;

    public CaUuid(int code, String uuid) {
        super(code);
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
