// Stand-in for the vendor's native SDK (no source shipped with the app), written from the app's
// call sites; see CaLocalInterfaceApi for what it does.
package com.valvimex.velnoria.api;

/** Result of CaLocalInterfaceApi.encryptData: the Base64 ciphertext, null on failure. */
public class CaEncryption extends BaseNativeResponse {
    private final String encrypt;

    public CaEncryption(int code, String encrypt) {
        super(code);
        this.encrypt = encrypt;
    }

    public String getEncrypt() {
        return encrypt;
    }
}
