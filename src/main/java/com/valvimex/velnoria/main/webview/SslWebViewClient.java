/*
 * A WebView client that keeps an optional header map for BridgeWebViewClient, answers
 * client-certificate requests with a PKCS#12 identity stored on an account, and decides whether to
 * continue past TLS errors. The map and switch are built once when the class loads, and each
 * constructor call passes them on. setAccountId must be called before a page asks for a client
 * certificate, because that handler looks up the account by this id. TLS errors are allowed only
 * when the server certificate is signed directly by a CA certificate from ServiceConfig.
 */
package com.valvimex.velnoria.main.webview;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.valvimex.velnoria.jsbridge.BridgeWebViewClient;
import com.valvimex.velnoria.main.config.ServiceConfig;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.fenvobex.utils.spa;

import repository.AccountRepository;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class SslWebViewClient extends BridgeWebViewClient {
    private long accountId;
    private static final String TAG = "SslClient";
    /**
     * Shared by all instances and filled only in the static block, so it holds the switch and
     * exported data as they were at class load.
     */
    private static HashMap<String, String> headerMap = new HashMap<>();
    private Context mContext;
    private static int spaSwitch=0;
    //1:开启spa服务
    //构建Spa参数
    static {
        Log.d(TAG, "SslWebViewClient  ==11=buildHeaderMap: when is called this method  buildHeaderMap" );
        // Only a switch value of 1 puts the header in the map; any other value leaves it empty.
        spaSwitch = ServiceConfig.INSTANCE.getSpaswitchState();
        if (spaSwitch == 1) {

            String clientLoginBlock = spa.getSpaInstance().getExportedData();
            Log.d(TAG, "SslWebViewClient  =22==shouldInterceptRequest: =====Spa ==11=clientHelloStr received");
            headerMap.put("X-Spa-Auth-Signature", clientLoginBlock);
        }
    }

    public SslWebViewClient(CaWebView webView, Context context) {
        super(webView, context, headerMap,spaSwitch);
        mContext = context;

    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        Log.d(TAG, "onReceivedClientCertRequest: ===get the msg of header===");
        AccountRepository accountRepository = AccountRepository.INSTANCE;
        try {

            // Uses the id given to setAccountId; if none was set, the default 0 is looked up as
            // is.
            Account account = accountRepository.getAccount(accountId);

            byte[] p12Data = Base64.decode(account.getP12Cert(), Base64.DEFAULT);
            InputStream in = new ByteArrayInputStream(p12Data);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String p12pwd = account.getP12Pwd();
            Log.d(TAG, "onReceivedClientCertRequest: ===get the msg of header= password loaded");


            // The same password opens the keystore and the key entry, and only the first alias is
            // used, so any other entries in the PKCS#12 are ignored.
            keyStore.load(in, p12pwd.toCharArray());
            String alias = keyStore.aliases().nextElement();
            Key key = keyStore.getKey(alias, p12pwd.toCharArray());
            X509Certificate[] certificate = null;
            PrivateKey privateKey = null;
            if (key instanceof PrivateKey) {
                privateKey = (PrivateKey) key;
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                certificate = new X509Certificate[]{cert};
                Log.d(TAG, "onReceivedClientCertRequest: ===key instanceof PrivateKey satiffied");
            }
            in.close();
            Log.d(TAG, "onReceivedClientCertRequest: ===kBuild.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP satiffied");
            for(X509Certificate crt:certificate)
            {
                Log.d(TAG, "onReceivedClientCertRequest: ==the value of each cert="+crt.getSigAlgName()+"  signAlGId="+ crt.getSigAlgOID() );
            }
            request.proceed(privateKey, certificate);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onReceivedClientCertRequest: =cathc exception ==" + e.getCause());
            // Any failure, such as a missing account, bad Base64 or a wrong password, cancels the
            // request, so the page gets no client certificate.
            request.cancel();
        }
    }

    /**
    * 重写此方法，https证书校验失败时取消请求；由配置下发的服务端CA签发的证书放行
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // With a null handler nothing is done.
        if (handler != null) {
            if (isIssuedByConfiguredCa(error)) {
                handler.proceed(); // signed by a server CA from the config, which the native requests trust too
            } else {
                handler.cancel(); // Reject connections with SSL certificate errors
            }
        }
    }

    private static boolean isIssuedByConfiguredCa(SslError error) {
        // Only a primary untrusted-issuer error with no hostname mismatch is considered;
        // SslCertificate.getX509Certificate needs API 29 (Q), so older devices always refuse.
        if (error == null || error.getPrimaryError() != SslError.SSL_UNTRUSTED || error.hasError(SslError.SSL_IDMISMATCH)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || error.getCertificate() == null) {
            return false;
        }
        X509Certificate server = error.getCertificate().getX509Certificate();
        try {
            server.checkValidity();
        } catch (Exception e) {
            return false; // null, expired or not yet valid
        }
        // The four PEM strings are tried in this order; null or blank ones are skipped, and one
        // that fails to parse is passed over.
        String[] pems = {ServiceConfig.INSTANCE.getSSLRootCa(), ServiceConfig.INSTANCE.getSSLSecRootCa(),
                ServiceConfig.INSTANCE.getRootCa(), ServiceConfig.INSTANCE.getSecondaryCa()};
        for (String pem : pems) {
            if (pem == null || pem.trim().isEmpty()) continue;
            try {
                for (Certificate ca : CertificateFactory.getInstance("X.509")
                        .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)))) {
                    try {
                        // verify checks only that this CA key signed the server certificate
                        // itself, so a chain through an intermediate absent from the PEMs is
                        // refused. The first match returns true.
                        server.verify(ca.getPublicKey());
                        return true;
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

}
