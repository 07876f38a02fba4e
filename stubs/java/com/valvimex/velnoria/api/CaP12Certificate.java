// Stand-in for the vendor's native SDK (no source shipped with the app), written from the app's
// call sites; see CaLocalInterfaceApi for what it does.
package com.valvimex.velnoria.api;

/** Result of CaLocalInterfaceApi.convertP12Certificate: Base64 of the PKCS#12 file and its password. */
public class CaP12Certificate extends BaseNativeResponse {
    private final String base64;
    private final String pwd;

    public CaP12Certificate(int code, String base64, String pwd) {
        super(code);
        this.base64 = base64;
        this.pwd = pwd;
    }

    public String getBase64() {
        return base64;
    }

    public String getPwd() {
        return pwd;
    }
}
