// Stand-in for the vendor's native OTP/crypto SDK (no source shipped with the app), written from
// the app's call sites (CaAccountController.encrptCertificate): an out-parameter that
// DalleTecAppApi.AppEncryptCert fills.
package com.valvimex.otp.api;

public class CaString {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
