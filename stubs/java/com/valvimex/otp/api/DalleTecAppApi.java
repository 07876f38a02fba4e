// Stand-in for the vendor's native OTP/crypto SDK (no source shipped with the app), written from
// the app's call sites (CaAccountController.encrptCertificate). The app encrypts the certificates
// and the PKCS#12 password it hands to the native curl library (CertificateBean, flag "1") with it.
//
// Format, so that the curl stand-in can read it: AES-256-GCM, key = SHA-256(UTF-8 "DalleTecAppApi")
// = hex 003008f09229b1289c258343f995829e4561788e038ef60ebf6bdfcde1ee3755; text = Base64
// (standard alphabet, padded, one line) of 12-byte IV || ciphertext || 16-byte tag; the plain
// text is the UTF-8 input.
package com.valvimex.otp.api;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DalleTecAppApi {
    private static final String KEY_TEXT = "DalleTecAppApi";
    private static final SecureRandom RANDOM = new SecureRandom();

    private DalleTecAppApi() {
    }

    /** Encrypts originCert into out. Returns 0 on success, -1 for a missing argument, -100 on failure. */
    public static int AppEncryptCert(String originCert, CaString out) {
        if (originCert == null || out == null) return -1;
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(originCert.getBytes(StandardCharsets.UTF_8));
            out.setValue(Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array()));
            return 0;
        } catch (Exception e) {
            return -100;
        }
    }
}
