/*
 * Exercises the H5 login page against BackendServer. openLoginPage runs server set-up, takes the
 * H5LoginActivity intent it started and fires the page-loaded callback by hand, because the
 * Robolectric WebView only records loaded URLs. A login has two halves. portalLogin posts the form
 * over HTTPS as the page would and copies the session cookies into CookieManager. pageCalls then
 * delivers a bridge message such as setLoginInfo so the app continues from that session. Tests
 * steer outcomes through server fields (failures, maxDevices, devices, boundDevices, untrusted,
 * users) and read results from started intents, dialogs, popups, toasts and the server's recorded
 * requests and reports.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dalletec.token.MainActivityTest.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalletec.token.login.activities.LogOffDeviceActivity;
import com.dalletec.token.main.activity.UnRegisterActivity;
import com.dalletec.token.main.fragment.SettingFragment;
import com.dalletec.token.setting.activity.AccountActivity;
import org.robolectric.shadows.ShadowToast;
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
import org.junit.After;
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

    /** The account store outlives a test: later tests start without these accounts. */
    @After
    public void forgetAccounts() {
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** Server set-up as the user does it; it leads to the login page, which is opened and loads the portal. */
    static ActivityController<H5LoginActivity> openLoginPage(BackendServer server) throws Exception {
        // Singletons left by earlier tests are reset before set-up, so set-up talks to fresh
        // helpers. The network is reported online before the login page intent is looked for in
        // the started-activity queue.
        MainActivityTest.freshVpnHelpers();
        MainActivityTest.setUpServer(server);
        MainActivityTest.goOnline();
        Intent login = nextStarted(H5LoginActivity.class);
        assertNotNull("server set-up leads to the login page", login);
        // setup() runs create, start and resume, during which the activity loads the portal URL
        // into its WebView.
        ActivityController<H5LoginActivity> c = Robolectric.buildActivity(H5LoginActivity.class, login).setup();
        CaWebView web = c.get().findViewById(R.id.webView);
        String portal = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://127.0.0.1:" + server.port() + "/app/login.html", portal);
        // The shadow WebView loads nothing, so onPageFinished is called by hand with the URL it
        // recorded.
        shadowOf(web).getWebViewClient().onPageFinished(web, portal);
        return c;
    }

    /** The page calls a bridge handler as a WebView hands it over: the queue notice, then the queue on the return URL. */
    static void pageCalls(CaWebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        // callbackId is cb_ plus the handler name, for example cb_getPlatForm, which lets a test
        // find the app's answer in the next URL the WebView loads.
        String queue = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", "cb_" + handler)).toString();
        // URLEncoder writes spaces as '+'; they are rewritten to %20, the percent form of a space,
        // so data such as 'wrong password' keeps its space in percent form.
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8").replace("+", "%20"));
        // Work the handler posts to the main looper runs here, so callers can check its effects
        // right after the call.
        ShadowLooper.idleMainLooper();
    }

    /** The portal page's form post as the page sends it; the session cookies it answers go where the WebView keeps them. */
    static int portalLogin(BackendServer server, String user, String password) throws Exception {
        // Builds a TLS context that trusts only the server's PKCS12 store and uses it for this one
        // connection rather than the platform default.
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
        // setDoOutput makes this a POST whose body is the form fields username and password.
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        // Reading the input stream sends the request and waits for the whole JSON answer.
        String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
        // Header names are matched without regard to case. Every Set-Cookie value is stored under
        // the portal login URL the app reads, so the app finds the session as if the WebView had
        // logged in.
        for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
            if ("set-cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(ServiceConfig.INSTANCE.getPortalLoginUrl(), cookie);
                }
            }
        }
        // Returns the answer's code field: the tests expect 10000 for user1's right password and
        // 40001 for a wrong or empty one.
        return new JSONObject(answer).getInt("code");
    }

    @Test
    public void portalLoginStoresTheAccountWithCertificateJwtAndNodesAndOpensMain() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
            assertNotNull("the login ends on the main screen", nextStarted(MainActivity.class));
            // The launch mode is read from the package manager's record of MainActivity, so the
            // manifest entry is checked rather than any intent flags.
            assertEquals("it brings an existing main screen forward", android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                    c.get().getPackageManager().getActivityInfo(new android.content.ComponentName(c.get(), MainActivity.class), 0).launchMode);
            // The stored account must match what the server issued: a certificate for user1, a
            // non-empty P12 in the account, and a JWT the server maps back to user1.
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
    public void aSignInThatFailsAtTheJwtCanBeTriedAgain() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // failures maps a request path to the error code the server answers with. Here only
            // the JWT request fails, after the portal login itself succeeded.
            server.failures.put("/portal/jwt/jwtToken", "50000");
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> server.requests.contains("/portal/jwt/jwtToken"));
            // The failure shows as a dialog; the wait is needed because the JWT request completes
            // asynchronously.
            MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertFalse("the failed sign-in stays on the login page", c.get().isFinishing());
            // With the failure cleared, the same page handles a second full login, so the failed
            // attempt leaves nothing that blocks a retry.
            server.failures.clear();
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
            assertNotNull("the second try ends on the main screen", nextStarted(MainActivity.class));
        }
    }

    /** The user logs in on the portal page of c. */
    static void logIn(BackendServer server, ActivityController<H5LoginActivity> c, String user, String password) throws Exception {
        // Trust and the ARouter context are set first so the app's HTTPS calls and screen starts
        // during sign-in work in this test's process. The portal step must answer 10000 before the
        // page reports setLoginInfo with an empty object, which sends the app on with the cookies
        // portalLogin stored.
        MainActivityTest.trustServer(server);
        MainActivityTest.routerOnThisApp();
        assertEquals(10000, portalLogin(server, user, password));
        pageCalls(c.get().findViewById(R.id.webView), "setLoginInfo", "{}");
    }

    @Test
    public void tooManyDevicesListsTheOthersAndLoggingOneOffContinuesTheLogin() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // One device is allowed and one is already registered, so user1's login has to log a
            // device off before it can continue.
            server.maxDevices = 1;
            server.devices.put("user1", new java.util.ArrayList<>(List.of(
                    new BackendServer.Device("agent-old", "user1@0000000001.cas", "dev-old", "old phone", "Android 12", 1))));
            logIn(server, c, "user1", "password1");
            Intent[] logOff = new Intent[1];
            MainActivityTest.waitFor(() -> (logOff[0] = nextStarted(LogOffDeviceActivity.class)) != null);
            assertEquals("user1", logOff[0].getStringExtra("logoffUserId"));
            try (ActivityController<LogOffDeviceActivity> list = Robolectric.buildActivity(LogOffDeviceActivity.class, logOff[0]).setup()) {
                RecyclerView devices = list.get().findViewById(R.id.log_off_device_recy);
                // The device list fills asynchronously; the wait ends once its single row is
                // counted by the adapter.
                MainActivityTest.waitFor(() -> devices.getAdapter().getItemCount() == 1);
                // A RecyclerView creates child views only when measured and laid out, so it gets a
                // 1000 by 1000 area before row 0 is tapped.
                devices.measure(0, 0);
                devices.layout(0, 0, 1000, 1000);
                // Tapping the row selects the old device, and the log-off button then removes it
                // on the server, after which the original login page finishes.
                devices.getChildAt(0).performClick();
                list.get().findViewById(R.id.logoff_device).performClick();
                MainActivityTest.waitFor(() -> c.get().isFinishing());
            }
            assertTrue(server.devices.get("user1").stream().noneMatch(d -> d.agentId.equals("agent-old")));
            assertNotNull("the login went on to the main screen", nextStarted(MainActivity.class));
        }
    }

    @Test
    public void accountBoundElsewhereOpensTheUnbindRequestPage() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // An account bound to another device sends the login to UnRegisterActivity. The extras
            // carry that device's agent id, its device id and the user name under the keys the
            // activity reads.
            server.boundDevices.put("user1", new BackendServer.Device("agent-b", "user1@0000000002.cas", "dev-b", "pad", "Android 13", 1));
            logIn(server, c, "user1", "password1");
            Intent[] unbind = new Intent[1];
            MainActivityTest.waitFor(() -> (unbind[0] = nextStarted(UnRegisterActivity.class)) != null);
            assertEquals("agent-b", unbind[0].getStringExtra("unAgentId"));
            assertEquals("dev-b", unbind[0].getStringExtra("unBindDeviuId"));
            assertEquals("user1", unbind[0].getStringExtra("userName"));
        }
    }

    @Test
    public void untrustedDeviceShowsTheApplyPopupAndTheReasonReachesTheServer() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // Marking user1 untrusted makes the login end in the apply-for-trust popup instead of
            // the main screen.
            server.untrusted.add("user1");
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.tet_feedback_content)).setText("my work phone");
            // Committing sends the typed reason to the server; the popup then shows its committed
            // layout, which is what the wait watches.
            popup.findViewById(R.id.tv_commit_apply).performClick();
            MainActivityTest.waitFor(() -> popup.findViewById(R.id.textend_dia_layout_commited).getVisibility() == View.VISIBLE);
            // The server records exactly one reason, with the text as typed.
            assertEquals(List.of("my work phone"), server.applyReasons);
            assertEquals(c.get().getString(R.string.main_string_apply_trust_reqed),
                    ((TextView) popup.findViewById(R.id.trust_title_reqed)).getText().toString());
        }
    }

    @Test
    public void aSecondAccountIsAddedAndSwitchedToAndASixthIsRefused() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // A second user the server accepts, used for the add-account login below.
            server.users.put("user2", "password2");
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
            assertNotNull(nextStarted(MainActivity.class));
            try (ActivityController<AccountActivity> accounts = Robolectric.buildActivity(AccountActivity.class).setup();
                 EventRecorder recorder = new EventRecorder()) {
                RecyclerView list = accounts.get().findViewById(R.id.rv);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
                Intent add = nextStarted(H5LoginActivity.class);
                assertEquals(1, add.getIntExtra("TYPE", 0));
                try (ActivityController<H5LoginActivity> second = Robolectric.buildActivity(H5LoginActivity.class, add).setup()) {
                    CaWebView web = second.get().findViewById(R.id.webView);
                    // The second login page is also finished by hand, using the URL its WebView
                    // recorded.
                    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                    logIn(server, second, "user2", "password2");
                    MainActivityTest.waitFor(() -> second.get().isFinishing());
                    // Adding an account finishes its login page without starting another main
                    // screen; nextStarted returns null when no such start is queued.
                    assertEquals("adding an account stays off the main screen", null, nextStarted(MainActivity.class));
                }
                // pause then resume refreshes the rows: two accounts plus the add entry give 3,
                // and the newest login is the current account.
                accounts.pause().resume();
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                assertEquals(3, list.getAdapter().getItemCount());
                assertEquals("user2", AppSp.INSTANCE.getCurrentAccount().getUserName());
                // the list still marks the account it opened with; each tap on another row switches
                list.getChildAt(1).performClick();
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                // Tapping row 1 (user2) and then row 0 (user1) gives two switches, hence two
                // AccountChangeEvent posts, with user1 current again. The list is measured and
                // laid out again between the taps.
                list.getChildAt(0).performClick();
                assertEquals("user1", AppSp.INSTANCE.getCurrentAccount().getUserName());
                assertEquals(2, recorder.events.stream().filter(e -> e.startsWith("AccountChangeEvent")).count());

                // Accounts user3 to user5 are written straight to the repository, bringing the
                // total to five without logging in.
                for (int i = 3; i <= 5; i++) {
                    Account more = new Account();
                    more.setUserName("user" + i);
                    repository.AccountRepository.INSTANCE.save(more);
                }
                accounts.pause().resume();
                list.measure(0, 0);
                // Six rows (five accounts and the add entry) need a taller layout. Row 5 is the
                // add entry, and tapping it shows the five-account limit toast and starts no login
                // page.
                list.layout(0, 0, 1000, 5000);
                ((android.view.ViewGroup) list.getChildAt(5)).getChildAt(0).performClick();
                assertEquals(accounts.get().getString(R.string.setting_max_five_account), ShadowToast.getTextOfLatestToast());
                assertEquals(null, nextStarted(H5LoginActivity.class));
            }
        }
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndReturnsToTheLoginPage() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
            // The privacy prompt is marked answered so the main screen opens without its consent
            // dialog.
            prefs.SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
            try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
                // the access tab's device bind goes out at once; its answer is awaited before the server closes
                MainActivityTest.waitFor(() -> server.requests.contains("/CasCenterApi/v3.0/deviceBind"));
                // The settings fragment is added without a container and committed at once, so its
                // view exists for the click below.
                SettingFragment settings = new SettingFragment();
                main.get().getSupportFragmentManager().beginTransaction().add(settings, "s").commitNow();
                settings.requireView().findViewById(R.id.tv_logout).performClick();
                Dialog logout = ShadowDialog.getLatestDialog();
                RecyclerView rows = logout.findViewById(R.id.rv);
                rows.measure(0, 0);
                rows.layout(0, 0, 1000, 1000);
                // The first row of the logout dialog's list logs out. Afterwards the session flag
                // is off, the account store is empty and the login page is started with its logout
                // extra.
                rows.getChildAt(0).performClick();
                assertFalse(AppSp.INSTANCE.isAccountLogin());
                assertTrue(repository.AccountRepository.INSTANCE.findAll().isEmpty());
                assertEquals("logout", nextStarted(H5LoginActivity.class).getStringExtra("logout"));
            }
        }
    }

    @Test
    public void wrongPasswordGetsNoSessionAndTheLoginError() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            // A wrong password and an empty one both get code 40001, and the server issues no
            // ticket for either.
            assertEquals(40001, portalLogin(server, "user1", "wrong"));
            assertEquals(40001, portalLogin(server, "user1", ""));
            assertTrue(server.tickets.isEmpty());
            // The page then reports the failure through the bridge; the dialog shows the app's own
            // error string, not the text the page sent.
            pageCalls(c.get().findViewById(R.id.webView), "loginFailed", "wrong password");
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(c.get().getString(R.string.login_string_H5_error),
                    ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        }
    }

    @Test
    public void pageLearnsThePlatformAndItsKnockReachesTheServer() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            CaWebView web = c.get().findViewById(R.id.webView);
            // getPlatForm takes no data. The app answers by loading a URL that carries the
            // callback id and the platform names checked below.
            pageCalls(web, "getPlatForm", "");
            String answer = shadowOf(web).getLastLoadedUrl();
            assertTrue(answer, answer.contains("cb_getPlatForm") && answer.contains("android")
                    && answer.contains("wework") && answer.contains("lark") && answer.contains("dingtalk"));
            int before = server.knocks.size();
            // knockSpa gets the server's host and port as JSON. The knock arrives asynchronously,
            // so the knocks list is compared with its size before the call.
            pageCalls(web, "knockSpa", new JSONObject().put("host", "127.0.0.1").put("port", server.port()).toString());
            MainActivityTest.waitFor(() -> server.knocks.size() > before);
            assertTrue(server.knocks.size() > before);
        }
    }

    @Test
    public void thirdPartyLoginsWithoutTheirAppsFallBackToTheBrowser() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<H5LoginActivity> c = openLoginPage(server)) {
            CaWebView web = c.get().findViewById(R.id.webView);
            // No WeWork or Lark app is installed on the test device, so each of these logins opens
            // the browser instead.
            for (String type : new String[] {"wework", "lark"}) {
                String param = new JSONObject().put("appId", "app-" + type).put("sch", "cb://" + type)
                        .put("stateType", "s").put("agentId", "1").toString();
                pageCalls(web, "getThirdloginInfo", new JSONObject().put("type", type).put("param", param)
                        .put("stateType", type).toString());
                Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                // The URL joins the portal page with appid, the encoded scheme and the outer
                // stateType. For lark it ends
                // /app/login.html?appid=app-lark&redirect_url=cb%3A%2F%2Flark&state=lark.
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
            // The activity is started as the DingTalk answer would start it, with an auth code and
            // a state extra.
            Intent answer = new Intent().putExtra("authCode", "code-1").putExtra("state", "s");
            Robolectric.buildActivity(DDAuthActivity.class, answer).setup();
            ShadowLooper.idleMainLooper();
            // The result reaches the login page as the last URL loaded into its WebView, which
            // names getThirdLoginResult and carries the auth code.
            String js = shadowOf(web).getLastLoadedUrl();
            assertTrue(js, js.contains("getThirdLoginResult") && js.contains("code-1"));
        }
    }
}
