/*
 * Robolectric tests that drive the main screen's workbench tab against a local BackendServer, plus
 * the About screen's version check. Most tests log user1 in through the login page, build
 * MainActivity, tap the workbench entry in the bottom navigation and wait for the resumed
 * WorkbenchFragment. They then check what happens around the portal page: its cookies, ticket and
 * JWT renewal, back and reload handling, the title-bar menu, calls made from the page, and
 * downloads. openWorkbench stores the main screen in the shared `screen` field, which the @After
 * method closes.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.dalletec.token.login.activities.SplashActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.activity.SettingAboutActivity;
import com.dalletec.token.update.service.DownLoadService;
import com.dalletec.token.main.fragment.WorkbenchFragment;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.webview.CaWebView;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import prefs.SharedPrefsHelper;
import repository.AccountRepository;
import standin.BackendServer;

/** The workbench tab (the portal page, its menu and page actions) and About's version check. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    /**
     * Set only by openWorkbench; it stays null in tests that never open the main screen, such as
     * the version check, hence the null check in forgetAccounts.
     */
    ActivityController<MainActivity> screen;

    /** Accounts outlive a test; so does FileProvider's static cache of folders, which the next test's app has elsewhere. */
    @After
    public void forgetAccounts() throws Exception {
        // Reads FileProvider's private static field by name, so getDeclaredField throws
        // NoSuchFieldException, and every test fails in teardown, if androidx renames it.
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
        if (screen != null) screen.close();
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** user1 logs in on the portal page. */
    static void logIn(BackendServer server) throws Exception {
        // try-with-resources closes the login page's controller once the login has gone through.
        try (ActivityController<H5LoginActivity> c = LoginTest.openLoginPage(server)) {
            LoginTest.logIn(server, c, "user1", "password1");
            // The login activity finishing is taken as the sign that the login is complete, so the
            // main screen built afterwards sees the account.
            MainActivityTest.waitFor(() -> c.get().isFinishing());
        }
    }

    /** The main screen opens and the user taps its workbench tab, which is returned. */
    WorkbenchFragment openWorkbench() throws Exception {
        // Stored before MainActivity is built, so the value is already in place when setup()
        // creates and resumes the screen.
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        // setup() takes the activity through create, start, postCreate, resume and making it
        // visible.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // the user taps the workbench tab at the bottom
        RecyclerView nav = screen.get().findViewById(R.id.rv_nav);
        // Robolectric does not lay views out by itself, and a RecyclerView binds no children until
        // it is laid out. Measuring unspecified and laying out in a 1000x200 box makes
        // getChildCount non-zero.
        nav.measure(0, 0);
        nav.layout(0, 0, 1000, 200);
        // Tabs are matched by their shown label, not by position. If no label matches, nothing is
        // clicked and the wait below finds no resumed WorkbenchFragment.
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView name = nav.getChildAt(i).findViewById(R.id.tv);
            if (name.getText().toString().equals(screen.get().getString(R.string.main_string_workbench))) nav.getChildAt(i).performClick();
        }
        // A one-element array lets the lambda hand back the fragment it found, since it can only
        // capture effectively final locals.
        WorkbenchFragment[] tab = new WorkbenchFragment[1];
        // Requiring isResumed skips a WorkbenchFragment that is added but not the shown tab.
        MainActivityTest.waitFor(() -> (tab[0] = (WorkbenchFragment) screen.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof WorkbenchFragment && f.isResumed()).findFirst().orElse(null)) != null);
        assertNotNull("the workbench tab shows", tab[0]);
        return tab[0];
    }

    /** The tab's page once the portal has loaded. */
    static CaWebView portal(BackendServer server, WorkbenchFragment tab) throws Exception {
        CaWebView web = tab.requireView().findViewById(R.id.webView);
        String portal = "https://127.0.0.1:" + server.port() + "/app/index.html";
        // The shadow records the last URL passed to loadUrl. The load can come after network
        // calls, so it is awaited and then asserted again so that a wrong URL fails with both
        // values shown.
        MainActivityTest.waitFor(() -> portal.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(portal, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The shown dialog saying that text, after waiting for it. */
    static Dialog dialogSaying(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        // A dialog counts only if it is still showing, has a tv_content view and that view's text
        // equals the given text exactly; the first such dialog wins.
        MainActivityTest.waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.tv_content) != null
                && text.equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString())).findFirst().orElse(null)) != null);
        assertNotNull(text, found[0]);
        return found[0];
    }

    /** The download service runs as the system starts it; the file is returned once written. */
    static File runDownload(String file) throws Exception {
        // Each getNextStartedService call removes the intent it returns, so the loop discards any
        // services started before DownLoadService.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !DownLoadService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the download service is started", start);
        // Robolectric never runs a started service on its own. The test builds it with the
        // captured intent and calls onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        // The path is relative to the cache folder, e.g. "acme/report.txt" gives
        // <cacheDir>/acme/report.txt; only the File is made here, and the caller reads it.
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        String full = RuntimeEnvironment.getApplication().getString(R.string.update_string_download_full);
        // A notification titled with update_string_download_full is taken as the sign that the
        // file has been written.
        MainActivityTest.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> full.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertTrue("the download's notification", shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> full.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        return saved;
    }

    /** The next activity started for a VIEW intent (a browser, the installer). */
    static Intent nextView() {
        // Like runDownload, this consumes the queue of started activities. It returns null if no
        // VIEW intent is left, and callers then fail on getDataString.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void workbenchLoadsThePortalWithTheAccountsCookies() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            String portal = shadowOf(web).getLastLoadedUrl();
            // The portal loads only after the stored ticket has been checked with the server.
            assertTrue(server.requests.contains("/portal/jwt/checkUserTicket"));
            Account account = AppSp.INSTANCE.getCurrentAccount();
            String cookies = CookieManager.getInstance().getCookie(portal);
            // The cookie string is included in the message, so a failure shows what was set.
            assertTrue(cookies, cookies.contains("ssousername=user1") && cookies.contains("casuniquecred=" + account.getUserTicket()));
        }
    }

    @Test
    public void backGoesBackInThePortalsHistory() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            // Makes the shadow report that history exists; no real page is loaded.
            shadowOf(web).setCanGoBack(true); // the user opened a page from the portal
            // The key goes to the activity, not the web view, so this checks that MainActivity
            // passes back to the tab's page exactly once.
            screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(web).getGoBackInvocations());
        }
    }

    @Test
    public void aNetworkChangeReloadsThePage() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            // Reloads from the page's first load are counted first, so only a reload after the
            // network change counts.
            int reloads = shadowOf(web).getReloadInvocations();
            // the phone moves to Wi-Fi
            MainActivityTest.networkChangesTo(MainActivityTest.goOnWifi());
            MainActivityTest.waitFor(() -> shadowOf(web).getReloadInvocations() > reloads);
            assertTrue("the page is reloaded", shadowOf(web).getReloadInvocations() > reloads);
        }
    }

    @Test
    public void expiredTicketIsRenewedWithTheJwtAndThePortalLoads() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            // With the server's tickets forgotten, user1's stored ticket is no longer accepted,
            // and the test expects renewal through /portal/jwt/userTicket.
            server.tickets.clear();
            CaWebView web = portal(server, openWorkbench());
            assertTrue(server.requests.contains("/portal/jwt/userTicket"));
            String ticket = AppSp.INSTANCE.getCurrentAccount().getUserTicket();
            // The ticket the account holds afterwards must be one the server has just issued.
            assertTrue("the renewed ticket", server.tickets.containsKey(ticket));
            assertTrue(CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl()).contains("casuniquecred=" + ticket));
        }
    }

    @Test
    public void expiredTicketThatCannotBeRenewedShowsTheDialogAndLeadsToLogin() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            server.tickets.clear();
            // The renewal call is answered with this error code, so the ticket can neither be
            // checked nor renewed.
            server.failures.put("/portal/jwt/userTicket", "40000");
            openWorkbench();
            Dialog overdue = dialogSaying(screen.get().getString(R.string.main_string_account_overdue));
            // Confirming the dialog is what removes the account and opens the login page.
            overdue.findViewById(R.id.tv_positive).performClick();
            assertTrue("the account is removed", AccountRepository.INSTANCE.findAll().isEmpty());
            assertNotNull("the login page opens", MainActivityTest.nextStarted(H5LoginActivity.class));
        }
    }

    @Test
    public void expiredJwtLogsOutAndTheTabOffersTheLogin() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            server.tickets.clear();
            // With the JWT also forgotten, neither the ticket nor its renewal works, so the app is
            // expected to log out, show the toast and show the tab's login prompt.
            server.jwts.clear();
            WorkbenchFragment tab = openWorkbench();
            String expired = screen.get().getString(R.string.login_string_jwttoken_error);
            MainActivityTest.waitFor(() -> expired.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(expired, ShadowToast.getTextOfLatestToast());
            assertFalse(AppSp.INSTANCE.isAccountLogin());
            assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.go_login_layout).getVisibility());
        }
    }

    @Test
    public void menuOpensTheCurrentPageInTheBrowser() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            WorkbenchFragment tab = openWorkbench();
            CaWebView web = portal(server, tab);
            // the user follows a link of the portal: the title bar shows its menu
            String page = "https://127.0.0.1:" + server.port() + "/app/news.html";
            // Robolectric's loadUrl only records the URL, so onPageStarted is called by hand to
            // let the tab's WebViewClient react as it would to a followed link.
            web.loadUrl(page);
            shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
            tab.requireView().findViewById(R.id.right_view_near).performClick();
            // The menu opens as a popup window, and the shadow application keeps the latest one
            // shown.
            RecyclerView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_browse);
            // The popup's list is laid out by hand for the same reason as the navigation bar.
            items.measure(0, 0);
            items.layout(0, 0, 1000, 1000);
            // The first menu item is expected to open the page in the browser, as a VIEW intent
            // for that URL.
            items.getChildAt(0).performClick();
            assertEquals(page, nextView().getDataString());
        }
    }

    @Test
    public void pageLaunchesAnInstalledAppAndNamesAMissingOne() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            String mail = new JSONObject().put("schemeUrl", "mail://inbox").put("bundleID", "com.example.mail")
                    .put("bundleCn", "\u90ae\u4ef6").put("bundleEn", "Mail").toString();
            LoginTest.pageCalls(web, "launchApp", mail);
            // Under Robolectric's default English locale, the not-installed message names
            // bundleEn, "Mail".
            assertEquals(String.format(screen.get().getString(R.string.main_string_launchapp_not_install), "Mail"),
                    ShadowToast.getTextOfLatestToast());
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.mail";
            // Registering the package makes the second identical call find the app and launch
            // schemeUrl instead.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            LoginTest.pageCalls(web, "launchApp", mail);
            assertEquals("mail://inbox", nextView().getDataString());
        }
    }

    @Test
    public void withSpaOnEachPageOpenedIsKnockedFor() throws Exception {
        // A second server plays the other site, so its knocks are recorded apart from the
        // portal's.
        try (BackendServer server = new BackendServer(0); BackendServer site = new BackendServer(0)) {
            // This only takes effect if the config text contains exactly "\"spaswitch\":0";
            // otherwise replace changes nothing and no knock is expected.
            server.config = server.config.replace("\"spaswitch\":0", "\"spaswitch\":1");
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            // a link of the portal leads to another site: its knock goes there first
            String page = "https://127.0.0.1:" + site.port() + "/app/news.html";
            web.loadUrl(page);
            shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
            MainActivityTest.waitFor(() -> !site.knocks.isEmpty());
            assertFalse(site.knocks.isEmpty());
        }
    }

    @Test
    public void pageDownloadIsConfirmedAndSavedWithItsNotification() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            logIn(server);
            CaWebView web = portal(server, openWorkbench());
            // The body the server sends for the download, compared byte for byte after saving.
            server.download = "quarterly report";
            LoginTest.pageCalls(web, "downloadAction", new JSONObject()
                    .put("downloadUrl", "https://127.0.0.1:" + server.port() + "/download/report.txt").toString());
            // The download starts only after the confirm dialog's positive button is tapped.
            dialogSaying(screen.get().getString(R.string.main_string_workbeanch_install)).findViewById(R.id.tv_positive).performClick();
            File saved = runDownload("acme/report.txt");
            // Decoding as UTF-8 matches how the body was set as a Java string.
            assertEquals("quarterly report", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        }
    }

    @Test
    public void checkVersionOffersANewerServerVersionAndSaysNewestForTheSame() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            MainActivityTest.trustServer(server);
            MainActivityTest.setUpServer(server);
            MainActivityTest.routerOnThisApp();
            // The splash screen is built, set up and closed straight away, before any About screen
            // opens.
            Robolectric.buildActivity(SplashActivity.class).setup().close();
            // Lets the install intent be sent without being held back for the permission to
            // install packages.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            server.appVersionName = "1.0.1";
            // Version 1.0.1 with code 2 is expected to count as newer than the app; 1.0.0 with
            // code 1 later is expected to count as the same.
            server.appVersionCode = 2;
            server.download = "new package";
            try (ActivityController<SettingAboutActivity> c = Robolectric.buildActivity(SettingAboutActivity.class).setup()) {
                c.get().findViewById(R.id.item_check_version).performClick();
                Dialog[] update = new Dialog[1];
                // The dialog's title is the string followed directly by the version name, with no
                // separator.
                String title = c.get().getString(R.string.main_string_find_new_version) + "1.0.1";
                MainActivityTest.waitFor(() -> (update[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                        && d.findViewById(R.id.tv_title) != null
                        && title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString())).findFirst().orElse(null)) != null);
                update[0].findViewById(R.id.tv_positive).performClick();
                File apk = runDownload("valvimex/token.apk");
                assertEquals("new package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
                Intent install = nextView();
                assertEquals("application/vnd.android.package-archive", install.getType());
                // The APK is handed over through the app's FileProvider as a content URI, which is
                // why FileProvider's cache is cleared between tests.
                assertEquals("com.dalletec.token.DalletecTokenUpdateFileProvider", install.getData().getAuthority());
            }
            server.appVersionName = "1.0.0";
            server.appVersionCode = 1;
            // A fresh About screen is opened for the second check, so the first screen's state
            // plays no part.
            try (ActivityController<SettingAboutActivity> c = Robolectric.buildActivity(SettingAboutActivity.class).setup()) {
                c.get().findViewById(R.id.item_check_version).performClick();
                String newest = c.get().getString(R.string.main_string_is_the_last_version);
                MainActivityTest.waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(newest, ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
