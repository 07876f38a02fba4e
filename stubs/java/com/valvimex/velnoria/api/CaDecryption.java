// Stand-in for the vendor's native SDK (no source shipped with the app), written from the app's
// call sites; see CaLocalInterfaceApi for what it does.
package com.valvimex.velnoria.api;

/** Result of CaLocalInterfaceApi.decryptionData / decryptionCert: the plain text, null on failure. */
public class CaDecryption extends BaseNativeResponse {
    private final String data;

    public CaDecryption(int code, String data) {
        super(code);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
