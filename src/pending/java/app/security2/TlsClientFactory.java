/*
 * Builds configured HttpClient instances for HTTPS. createTrustAllClient verifies servers against
 * the platform's default trust store, createPinnedClient trusts only the certificates supplied on
 * its first call, and createMutualTlsClient combines supplied or platform trust with a client key
 * from a Base64 PKCS12 store. The first two cache their result in static fields, so only the first
 * successful call decides their configuration. The mutual TLS client is rebuilt on every call. Its
 * helpers return null when anything fails, and the caller then falls back to the platform trust
 * store.
 */
package app.security2;

import android.text.TextUtils;
import android.util.Base64;

import app.http.HttpUserAgentInterceptor;
import app.http.OkHttpDnsResolver;

import app.net.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsClientFactory {

    public SSLContext sslContext;
    /**
     * Created eagerly when the class loads and handed out by getInstance.
     */
    public static TlsClientFactory instance = new TlsClientFactory();
    public static HttpClient defaultClient = null;
    /**
     * Set by the first createTrustAllClient call and returned unchanged by every later call.
     */
    public static HttpClient trustAllClient = null;
    /**
     * Set by the first createPinnedClient call, so certificates passed to later calls are not
     * read.
     */
    public static HttpClient pinnedClient = null;

    /**
     *
     * @param in 证书
     * @return TrustManager[]
     */
    public final TrustManager[] createTrustManagers(InputStream... in) {
        // A null or empty varargs array yields null, which findX509TrustManager also maps to null.
        if (in != null && in.length > 0) {

            try {
                int index = 0;
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty in-memory store; setCertificateEntry throws
                // if the store was never loaded.
                keyStore.load(null, null);
                for (InputStream is : in) {
                    // Aliases are the stream positions, so three streams become entries "0", "1"
                    // and "2".
                    keyStore.setCertificateEntry(Integer.toString(index++),
                            certificatefactory.generateCertificate(is));
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TrustManagerFactory trustmanagerfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustmanagerfactory.init(keyStore);
                return trustmanagerfactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on empty input or after any exception, which is only printed.
        return null;
    }

    public final X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        if (trustManagers == null) {
            return null;
        }
        // Returns the first X509TrustManager in array order, or null if none is present.
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }


    private X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects the init(KeyStore) overload, and null there means the platform's
        // default trust store.
        tmf.init((KeyStore) null);
        X509TrustManager tm = findX509TrustManager(tmf.getTrustManagers());
        if (tm == null) {
            // Callers treat a missing X509 manager as a hard failure rather than returning null.
            throw new KeyStoreException("No X509TrustManager available");
        }
        return tm;
    }

    public HttpClient createTrustAllClient() {
        try {
            final X509TrustManager xx = platformTrustManager();
            final TrustManager[] trustManagers = new TrustManager[]{xx};
            SSLContext trust = SSLContext.getInstance("TLS");
            SecureRandom secureRandom = new SecureRandom();
            trust.init(null, trustManagers, secureRandom);
            SSLSocketFactory factory = trust.getSocketFactory();

            HttpClient.Builder okHttpBuilder = new HttpClient.Builder();
            // trustManagers holds only the platform manager, so this cast always succeeds.
            okHttpBuilder.sslSocketFactory(factory, (X509TrustManager) trustManagers[0]);
            okHttpBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            // Every connect, read and write step is limited to 5 seconds, and host lookup goes
            // through OkHttpDnsResolver.
            okHttpBuilder.connectTimeout(5L, TimeUnit.SECONDS).dns(new OkHttpDnsResolver())
                    .readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS)
                    .interceptor(new HttpUserAgentInterceptor());

            // The builder is set up on every call but only built when nothing is cached yet.
            if (null == trustAllClient) {
                trustAllClient = okHttpBuilder.build();
            }

            return trustAllClient;
        } catch (Exception e) {
            // Any setup failure is wrapped unchecked, so callers get an exception rather than
            // null.
            throw new RuntimeException(e);
        }
    }

    public HttpClient createPinnedClient(InputStream... in) {
        try {
            if (null == pinnedClient) {
                int index = 0;

                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Same empty-store initialisation as in createTrustManagers, with the
                // password-less overload.
                keyStore.load(null);
                for (InputStream is : in) {
                    keyStore.setCertificateEntry(Integer.toString(index++),
                            certificatefactory.generateCertificate(is));
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }

                SSLContext sslContext2 = SSLContext
                        .getInstance("TLS");

                String algorithm = TrustManagerFactory
                        .getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(algorithm);
                tmf.init(keyStore);
                // No key managers are supplied, so this context presents no client certificate of
                // its own.
                sslContext2.init(null, tmf.getTrustManagers(), new SecureRandom());

                // Takes the first trust manager from the factory as the X509 one. No hostname
                // verifier or timeouts are set on this builder.
                pinnedClient = new HttpClient.Builder().interceptor(new HttpUserAgentInterceptor()).sslSocketFactory(sslContext2.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]).build();
            }

            return pinnedClient;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public HttpClient createMutualTlsClient(String[] certificates, String keyStoreContent, String keyStorePassword) {
        // Each string is converted with String.getBytes, so certificates arrive as text, such as
        // PEM, for the X.509 factory.
        InputStream[] certBytes = new InputStream[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            certBytes[i] = new ByteArrayInputStream(certificates[i].getBytes());
        }
        // An empty certificates array gives a zero-length stream array, so trustManagers is null
        // and the platform store is used below.
        TrustManager[] trustManagers = createTrustManagers(certBytes);
        X509TrustManager x509TrustManager = findX509TrustManager(trustManagers);
        if (x509TrustManager == null) {
            try {
                x509TrustManager = platformTrustManager();
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        // Base64.decode runs outside any try block, so malformed key store text throws out of this
        // method. An empty password makes createKeyManagers return null.
        KeyManager[] keyManagers = createKeyManagers(new ByteArrayInputStream(Base64.decode(keyStoreContent, Base64.DEFAULT)), keyStorePassword);
        
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers leave the SSLContext to choose its own defaults. Only the single
            // chosen X509 manager is used for trust.
            sslContext.init(keyManagers, new TrustManager[]{x509TrustManager}, new SecureRandom());
            HttpClient.Builder okHttpBuilder = new HttpClient.Builder();
            okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
            okHttpBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            okHttpBuilder.interceptor(new HttpUserAgentInterceptor());
            return okHttpBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();

            // Unlike the cached builders, this method reports failures by returning null instead
            // of throwing.
            return null;
        }
    }

    public final KeyManager[] createKeyManagers(InputStream in, String password) {
        try {
            // Null input or an empty password short-circuits to null without reading the stream.
            if (in != null && !TextUtils.isEmpty(password)) {

                KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
                char[] passwd = password.toCharArray();
                // The same password unlocks the store here and the private keys in factory.init
                // below.
                clientKeyStore.load(in, passwd);
                try {
                    // The stream is closed only after a successful load, so a load failure leaves
                    // it open.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(clientKeyStore, passwd);



                return factory.getKeyManagers();
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    public static TlsClientFactory getInstance() {
        return instance;
    }

    /**
     * Matches HostnameVerifier.verify's parameters and returns true for every host and session.
     */
    public static boolean acceptAllHostnames(String s, SSLSession sslSession) {
        return true;
    }
}
