package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
