/*
 * Base for API classes. The constructor builds a Retrofit instance for a given base URL on the
 * client from getOkHttpClient. ApiSubscribe runs a stream through scheduling calls and the shared
 * ErrorTransformer before handing it the given observable. getUnSafeOkHttpClient builds an
 * alternative client with its own TLS setup, and getJsonBody pairs a JSON string with a UTF-8 JSON
 * media type.
 */
package com.valvimex.velnoria.netservice.http;

import cb.interface__2;
import cb.private__2;
import app.http.HttpUserAgentInterceptor;
import app.http.OkHttpDnsResolver;
import httperror.ErrorMappingFunction;
import httperror.ResponseCheckFunction;
import od.try__2;
import pd.while__2;
import q6.finally__2;
import q6.transient__2;
import q6.volatile__2;
import retrofit2.Retrofit;
import w8.continue__2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class ApiBase {
    public String baseUrl;
    public Retrofit retrofit;
    private static final String TAG = "ApiBase";
    /**
     * One raw-typed instance is shared by every ApiBase and every ApiSubscribe call; it holds no
     * state.
     */
    private static ErrorTransformer sErrorTransformer = new ErrorTransformer();


    public static class ErrorTransformer<T> implements q6.interface__2 {
        @Override
        public volatile__2<T> if__4(finally__2 upstream) {
            // Upstream passes through ResponseCheckFunction first and ErrorMappingFunction second,
            // so the mapping step sees what the check produced.
            return upstream.N2(new ResponseCheckFunction<>())
                    .t3(new ErrorMappingFunction<>());
        }
    }

    public ApiBase(String baseUrl) {
        this.baseUrl = baseUrl;
        // getOkHttpClient builds a new client on each call, so each ApiBase gets its own client.
        retrofit = new Retrofit.Builder()
                .else__4(getOkHttpClient())
                .baseUrl(baseUrl)
                .while__5(try__2.do__4())
                .continue__4(while__2.for__4())
                .build();
    }

    public void ApiSubscribe(finally__2<?> flowable, transient__2<?> observable) {
        // The transformer is applied after the scheduling calls and before the observable is
        // handed to protected__4.
        flowable.W4(continue__2.do__4()).A6(continue__2.do__4())
                .o3(t6.while__2.protected__4())
                .F(sErrorTransformer)
                .protected__4(observable);
    }

    public private__2 getOkHttpClient() {
        // Three durations are set: 8, 8 and 15 seconds. The builder also receives
        // OkHttpDnsResolver and HttpUserAgentInterceptor.
        private__2 client = new private__2.continue__2()
                .class__3(new OkHttpDnsResolver())
                .case__3(8, TimeUnit.SECONDS)
                .package__3(8, TimeUnit.SECONDS)
                .transient__3(15, TimeUnit.SECONDS)
                .while__5(new HttpUserAgentInterceptor())
                .do__4();
        client.catch__3().super__3(20);
        return client;
    }

    public private__2 getUnSafeOkHttpClient() {
        try {
            // A TrustManagerFactory initialised with a null KeyStore uses the platform default
            // trust store. Its first manager is assumed to be an X509TrustManager, and the cast
            // throws otherwise.
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(
                                java.security.cert.X509Certificate[] chain,
                                String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(
                                java.security.cert.X509Certificate[] chain,
                                String authType) throws CertificateException {
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[0];
                        }
                    }
            };

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            private__2.continue__2 builder = new private__2.continue__2();
            // The builder gets the socket factory together with the same trust manager the context
            // was built on.
            builder.interface__3(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.import__3(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Hostnames are checked by the default verifier of HttpsURLConnection.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            // This client uses 15 seconds for all three durations, unlike the 8, 8 and 15 of
            // getOkHttpClient.
            builder.case__3(15, TimeUnit.SECONDS).class__3(new OkHttpDnsResolver())
                    .package__3(15, TimeUnit.SECONDS)
                    .transient__3(15, TimeUnit.SECONDS)
                    .while__5(new HttpUserAgentInterceptor());
            return builder.do__4();
        } catch (Exception e) {
            // Any setup failure, such as a missing TLS algorithm, is rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }


    public interface__2 getJsonBody(String jsonString) {
        // The text is passed unchanged, paired with the application/json UTF-8 media type string.
        return interface__2.do__4(cb.finally__2.do__4("application/json; charset=utf-8"),
                jsonString);
    }
}
