package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.config.ServiceConfig;
import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.shadows.ShadowDialog;
import android.webkit.WebViewClient;
import com.dalletec.token.ddauth.DDAuthActivity;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.valvimex.velnoria.main.webview.CaWebView;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.BackendServer;

/** The H5 portal login page from server set-up on: its bridge, third-party logins, special login answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Server set-up as the user does it; it leads to the login page, which is opened and loads the portal. */
    static ActivityController<H5LoginActivity> openLoginPage(BackendServer server) throws Exception {
        MainActivityTest.setUpServer(server);
        MainActivityTest.goOnline();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (login != null && !H5LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("server set-up leads to the login page", login);
        ActivityController<H5LoginActivity> c = Robolectric.buildActivity(H5LoginActivity.class, login).setup();
        CaWebView web = c.get().findViewById(R.id.webView);
        String portal = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://127.0.0.1:" + server.port() + "/app/login.html", portal);
        shadowOf(web).getWebViewClient().onPageFinished(web, portal);
        return c;
    }

    /** The page calls a bridge handler as a WebView hands it over: the queue notice, then the queue on the return URL. */
    static void pageCalls(CaWebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        String queue = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", "cb_" + handler)).toString();
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
        ShadowLooper.idleMainLooper();
    }

    /** The portal page's form post as the page sends it; the session cookies it answers go where the WebView keeps them. */
    static int portalLogin(BackendServer server, String user, String password) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server.trustStore)) {
            trust.load(in, "standin".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.port() + "/portal/login").openConnection();
        post.setSSLSocketFactory(ssl.getSocketFactory());
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
        for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
            if ("set-cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(ServiceConfig.INSTANCE.getPortalLoginUrl(), cookie);
                }
            }
        }
        return new JSONObject(answer).getInt("code");
    }

    static Intent nextStarted(Class<?> activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !activity.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void portalLoginStoresTheAccountWithCertificateJwtAndNodesAndOpensMain() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            MainActivityTest.routerOnThisApp();
            assertEquals(10000, portalLogin(server, "user1", "password1"));
            pageCalls(c.get().findViewById(R.id.webView), "setLoginInfo", "{}");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
            assertNotNull("the login ends on the main screen", nextStarted(MainActivity.class));
            Account account = AppSp.INSTANCE.getCurrentAccount();
            assertEquals("user1", account.getUserName());
            assertTrue(AppSp.INSTANCE.isAccountLogin());
            assertNotNull("certificate issued", server.certificates.get("user1"));
            assertFalse(account.getP12Cert().isEmpty());
            assertEquals("user1", server.jwts.get(account.getJwtToken()));
            assertTrue("nodes fetched", server.requests.contains("/vpnapi/nodes"));
        }
    }

    @Test
    public void wrongPasswordGetsNoSessionAndTheLoginError() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            assertEquals(40001, portalLogin(server, "user1", "wrong"));
            assertEquals(40001, portalLogin(server, "user1", ""));
            assertTrue(server.tickets.isEmpty());
            pageCalls(c.get().findViewById(R.id.webView), "loginFailed", "wrong password");
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(c.get().getString(R.string.login_string_H5_error),
                    ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        }
    }

    @Test
    public void thirdPartyLoginsWithoutTheirAppsFallBackToTheBrowser() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            CaWebView web = c.get().findViewById(R.id.webView);
            for (String type : new String[] {"wework", "lark"}) {
                String param = new JSONObject().put("appId", "app-" + type).put("sch", "cb://" + type)
                        .put("stateType", "s").put("agentId", "1").toString();
                pageCalls(web, "getThirdloginInfo", new JSONObject().put("type", type).put("param", param)
                        .put("stateType", type).toString());
                Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals("https://127.0.0.1:" + server.port() + "/app/login.html?appid=app-" + type
                        + "&redirect_url=" + URLEncoder.encode("cb://" + type, "UTF-8") + "&state=" + type,
                        browser.getDataString());
            }
        }
    }

    @Test
    public void dingTalkAnswerReachesTheLoginPage() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            CaWebView web = c.get().findViewById(R.id.webView);
            Intent answer = new Intent().putExtra("authCode", "code-1").putExtra("state", "s");
            Robolectric.buildActivity(DDAuthActivity.class, answer).setup();
            ShadowLooper.idleMainLooper();
            String js = shadowOf(web).getLastLoadedUrl();
            assertTrue(js, js.contains("getThirdLoginResult") && js.contains("code-1"));
        }
    }
}
