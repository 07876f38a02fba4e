/*
 * Builds HTTP clients of type private__2 through the builder private__2.continue__2, each with its
 * own TLS setup. One client sends server checks to the system trust store, one trusts only the
 * certificates it is given, and one also presents a client key from a PKCS12 store.
 * buildTrustManagers turns certificate streams into a KeyStore and then trust managers,
 * loadKeyManagers turns a PKCS12 stream into key managers, and createMutualTlsClient combines the
 * two. The first two clients are cached in static fields on first success, so later calls return
 * that instance and ignore new arguments, while createMutualTlsClient builds a new client each
 * time.
 */
package net.ralmero;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import cb.private__2;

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

public class SslHelper {

    /**
     * Set once by createPinnedClient; nothing in this class clears it.
     */
    public static private__2 pinnedClient;
    public static private__2 defaultClient;
    /**
     * Set once by createTrustAllClient and returned on every later call.
     */
    public static private__2 trustAllClient;
    public SSLContext sslContext;
    /**
     * Created when the class loads and handed out by getInstance.
     */
    public static SslHelper INSTANCE = new SslHelper();


    public static SslHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 根据证书流构建证书验证管理类
     */
    public final TrustManager[] buildTrustManagers(InputStream... certInputStreams) {
        // Null or empty input returns null, which createMutualTlsClient turns into an
        // IllegalArgumentException.
        if (certInputStreams == null || certInputStreams.length <= 0) {
            return null;
        }
        TrustManager[] trustManagers = null;
        try {
            //证书工厂
            CertificateFactory certificateFactory = CertificateFactory.
                    getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream and password initialise an empty keystore for the entries added below.
            keyStore.load(null, null);

            //证书工厂根据证书文件的流生成证书 cert
            int index = 0;
            // Each certificate is stored under its position as its alias, "0", "1" and so on, and
            // its stream is closed after parsing. A parse failure leaves the loop, is caught below
            // and makes the method return null.
            for (InputStream certInputStream : certInputStreams) {
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certInputStream));
                if (certInputStream != null) {
                    try {
                        certInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            //信任管理器工厂创建
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.
                    getInstance(TrustManagerFactory.getDefaultAlgorithm());
            //用这个keyStore初始化信任管理器工厂
            trustManagerFactory.init(keyStore);
            //获取可信任的证书管理器
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            // Every failure is printed and swallowed, which leaves trustManagers null for the
            // caller to check.
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustManagers;
    }

    /**
     * 把证书管理类转为 x509 格式  (其实就是强转)
     *
     * @param trustManagers trustManagers
     * @return X509TrustManager
     */
    public final X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first X509TrustManager in array order, or null when the array has none; a
        // null array throws NullPointerException from the loop.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                return x509TrustManager;
            }
        }
        return null;
    }

    public private__2 createTrustAllClient() {
        try {

            //服务器证书由系统默认信任管理器校验
            TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's installed CA
            // certificates.
            defaultTmf.init((KeyStore) null);
            final X509TrustManager systemTrustManager = findX509TrustManager(defaultTmf.getTrustManagers());
            //创建证书管理类
            TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            systemTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            X509Certificate[] x509Certificates = new X509Certificate[0];
                            return x509Certificates;
                        }
                    }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            SSLSocketFactory sslFactory = sslContext.getSocketFactory();
            private__2.continue__2 builder = new private__2.continue__2();
            // The builder receives the socket factory together with the same trust manager that
            // produced it.
            builder.interface__3(sslFactory, (X509TrustManager) trustAllCerts[0]);
            // 校验非空主机名
            builder.import__3(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if ("".equals(hostname)) {
                        return false;
                    } else {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                }
            });

            // Each of the three chained builder calls gets 5 seconds.
            builder.case__3(5, TimeUnit.SECONDS).package__3(5, TimeUnit.SECONDS).transient__3(5, TimeUnit.SECONDS);
            // The builder is set up on every call, but only the first client is kept; later calls
            // discard the new builder and return the cached client.
            if (trustAllClient == null) {
                trustAllClient = builder.do__4();
            }
            return trustAllClient;

        } catch (Exception e) {
            // Checked setup exceptions surface as an unchecked RuntimeException, so callers never
            // get a null client back.
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建只信任给定证书的客户端
     */
    public private__2 createPinnedClient(InputStream... certInputStreams) {
        try {
            // The certificate arguments are read only on the first successful call; once
            // pinnedClient is set, they are ignored.
            if (pinnedClient == null) {
                //证书工厂
                CertificateFactory certificateFactory = CertificateFactory.
                        getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Passing null initialises an empty keystore.
                keyStore.load(null);

                //证书工厂根据证书文件的流生成证书 cert
                int index = 0;
                for (InputStream certInputStream : certInputStreams) {
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certInputStream));
                    if (certInputStream != null) {
                        try {
                            certInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");
                //信任管理器工厂创建
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.
                        getInstance(TrustManagerFactory.getDefaultAlgorithm());
                //用这个keyStore初始化信任管理器工厂
                trustManagerFactory.init(keyStore);
                //获取可信任的证书管理器
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                SSLSocketFactory sslFactory = sslContext.getSocketFactory();

                // getTrustManagers is called again, and its first entry is cast to
                // X509TrustManager; the cast throws ClassCastException if that entry is of another
                // kind.
                pinnedClient = new private__2.continue__2().interface__3(sslFactory, (X509TrustManager) trustManagerFactory.getTrustManagers()[0]).
                                do__4();
            }
            return pinnedClient;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public private__2 createMutualTlsClient(String[] cer, String p12, String password){
        // Each certificate string becomes a stream of its bytes in the platform default charset; a
        // null cer array throws NullPointerException here.
        InputStream[] certInputStreams = new InputStream[cer.length];
        for(int i = 0;i<cer.length;i++){
            certInputStreams[i] = new ByteArrayInputStream(cer[i].getBytes());
        }
        TrustManager[] trustManagers = buildTrustManagers(certInputStreams);
        // Null here means no certificate strings were given or one of them failed to parse.
        if (trustManagers == null) {
            throw new IllegalArgumentException("invalid server certificates");
        }
        X509TrustManager x509TrustManager = findX509TrustManager(trustManagers);
        if(x509TrustManager == null){
            x509TrustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    X509Certificate[] x509Certificates = new X509Certificate[0];
                    return x509Certificates;
                }
            };
        }

        // p12 is Base64 text of a PKCS12 store, decoded with the DEFAULT flags. Malformed Base64
        // throws IllegalArgumentException from decode, outside the try below.
        InputStream p12InputStream = new ByteArrayInputStream(Base64.decode(p12,Base64.DEFAULT));
        String password1 = password; // p12证书密码
        // A null result, from an empty password or a failed load, is passed to SSLContext.init
        // unchanged, and the installed providers then choose the key managers.
        KeyManager[] keyManagers = loadKeyManagers(p12InputStream, password1);

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // The context combines the client keys with exactly the one trust manager chosen
            // above.
            sslContext.init(keyManagers, new TrustManager[]{x509TrustManager}, new SecureRandom());
            private__2.continue__2 builder = new private__2.continue__2();

            builder.interface__3(sslContext.getSocketFactory(),x509TrustManager);

            // Hostnames go straight to the platform default verifier, without the empty-hostname
            // check that createTrustAllClient adds.
            builder.import__3(HttpsURLConnection.getDefaultHostnameVerifier());
             private__2 client = builder.do__4();
            return client;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    public final KeyManager[] loadKeyManagers(InputStream p12InputStream, String password1) {
        try {
            // A null stream or a null or empty password skips loading and returns null.
            if(p12InputStream !=null && !TextUtils.isEmpty(password1)){
                KeyStore ks = KeyStore.getInstance("PKCS12");
                char[] password = password1.toCharArray();
                ks.load(p12InputStream, password);
                try {
                    p12InputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The store password also unlocks the private keys, so a key protected by a
                // different password fails here and the method returns null.
                factory.init(ks, password);
                KeyManager[] keyManagers = factory.getKeyManagers();
                return keyManagers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    // 接受所有主机名
    public static boolean acceptAllHosts(String hostname, SSLSession session) {
        return true;
    }

}
