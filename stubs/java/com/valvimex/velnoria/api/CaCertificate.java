// Stand-in for the vendor's native SDK (no source shipped with the app), written from the app's
// call sites; see CaLocalInterfaceApi for what it does.
package com.valvimex.velnoria.api;

/** Result of CaLocalInterfaceApi.generateClientCertificate: PKCS#10 CSR and PKCS#8 private key, both PEM. */
public class CaCertificate extends BaseNativeResponse {
    private final String csr;
    private final String key;

    public CaCertificate(int code, String csr, String key) {
        super(code);
        this.csr = csr;
        this.key = key;
    }

    public String getCsr() {
        return csr;
    }

    public String getKey() {
        return key;
    }
}
