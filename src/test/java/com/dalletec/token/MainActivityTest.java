/*
 * Covers the main screen, its settings screens and feedback, and holds the static helpers the
 * login and heartbeat tests share. waitFor polls a condition while running the main looper.
 * freshVpnHelpers, routerOnThisApp and trustServer reset process-wide state or point it at the
 * current test. goOnline, goOnWifi and networkChangesTo fake the network. setUpServer performs the
 * server set-up screen against a BackendServer. nextStarted picks started activities out of
 * Robolectric's queue. Tests call setUpServer before screens that need the server's config, and
 * set hasPoped when the privacy prompt is not under test.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalletec.token.login.activities.ServiceConfigActivity;
import com.dalletec.token.login.activities.SplashActivity;
import com.dalletec.token.main.activity.FeedBackActivity;
import com.dalletec.token.main.activity.LinkManagerActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.activity.SettingAboutActivity;
import com.dalletec.token.main.activity.SettingInnerConfigActivity;
import com.dalletec.token.main.fragment.SettingFragment;
import com.dalletec.token.web.GeneralWebActivity;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.businessre.ServiceForHeartBeat2;
import common.AppConfig2;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import prefs.SharedPrefsHelper;
import repository.AccountRepository;
import standin.BackendServer;

/** The main screen the splash leads to, its privacy consent, the settings tab and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The account store outlives a test: later tests start without this one's accounts. */
    @After
    public void forgetAccounts() {
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /**
     * Checks the condition, then sleeps 100 ms and idles the main looper, for at most 100 rounds,
     * about 10 s in all. It returns without failing when time runs out, so callers assert the
     * condition again afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling runs work that background threads posted to the main thread before the
            // condition is checked again.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The VPN helper, the network monitor and the event bus are process-wide singletons: each test's app
     * gets its own helper and monitor, and screens of earlier tests stop listening on the bus.
     */
    static void freshVpnHelpers() throws Exception {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        // EventBus keeps its subscribers in the private map typesBySubscriber. Its keys are copied
        // to a list first because unregister removes entries from that same map while the loop
        // runs.
        java.lang.reflect.Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object screen : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) bus.unregister(screen);
        for (Class<?> c : new Class<?>[] {app.notify.SdpAccessHelper.class, com.valvimex.velnoria.utils.netReceiver.NetworkMonitorManager.class}) {
            // Setting each class's static instance field to null makes the next getInstance build
            // a new object for this test's application.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The monitor is built again with 1500 ms, the stillness period that networkChangesTo's
        // two-second idle is long enough to pass.
        com.valvimex.velnoria.utils.netReceiver.NetworkMonitorManager.getInstance().init(RuntimeEnvironment.getApplication(), 1500L);
    }

    /** The device is on Wi-Fi (set before the app looks, or handed to its network callbacks); its capabilities. */
    static NetworkCapabilities goOnWifi() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Wi-Fi needs both the internet capability and the Wi-Fi transport; goOnline below sets
        // only the capability.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the current active network, the one the app looks up
        // when it asks.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        return wifi;
    }

    /** The device reports a network with internet access (neither Wi-Fi nor mobile data). */
    static NetworkCapabilities goOnline() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        return online;
    }

    /** The system tells the app's network callbacks; the app acts once the network was still 1.5 s. */
    static void networkChangesTo(NetworkCapabilities capabilities) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Each registered callback is told directly; idling the looper for 2 s then runs the work
        // the app holds back for 1.5 s.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network.getActiveNetwork(), capabilities);
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Server set-up as a user does it, so the config, agent id and policy come from the stand-in. */
    static void setUpServer(BackendServer server) throws Exception {
        // Privacy is marked agreed before the set-up screen opens, as it would be after the user
        // accepted it.
        AppConfig2.INSTANCE.setPrivacyAgreed(true);
        try (ActivityController<ServiceConfigActivity> c = Robolectric.buildActivity(ServiceConfigActivity.class).setup()) {
            ServiceConfigActivity a = c.get();
            ((EditText) a.findViewById(R.id.edit_ip)).setText("127.0.0.1");
            ((EditText) a.findViewById(R.id.edit_port)).setText(String.valueOf(server.port()));
            // The init button starts the config fetch from the host and port typed in above.
            a.findViewById(R.id.tv_init_config).performClick();
            // Set-up counts as done once the server has seen /relay/operator/2 and the latest
            // dialog is no longer showing.
            waitFor(() -> server.requests.contains("/relay/operator/2") && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** ARouter keeps the application of the process's first test; point it at this test's. */
    static void routerOnThisApp() throws Exception {
        // _ARouter holds its context in the static field mContext. Replacing it by reflection
        // makes routed starts land in this test's application, where nextStarted looks for them.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** The next activity started of that class; the ones started before it are passed over. */
    static Intent nextStarted(Class<?> activity) {
        // getNextStartedActivity removes each intent from the queue, so passed-over intents are
        // gone for later calls too. null comes back when no intent of that class remains.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !activity.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** HTTPS clients that use the platform's trust accept the stand-in server. */
    static void trustServer(BackendServer server) {
        // The three properties name this server's PKCS12 trust store, its password and its type,
        // for HTTPS clients that take their trust from the system properties.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static ActivityController<MainActivity> openMainFromSplash() throws Exception {
        // ARouter is pointed at this application before the splash routes to the main screen.
        routerOnThisApp();
        try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
            // The splash finishes once it has moved on; the MainActivity intent it started is then
            // used to build the main screen.
            waitFor(() -> c.get().isFinishing());
        }
        Intent main = nextStarted(MainActivity.class);
        assertNotNull("the splash opens the main screen", main);
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void splashLeadsToPolicyTabsAndAgreeingToPrivacyLetsTheHeartbeatStart() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            setUpServer(server);
            // hasPoped false means the privacy prompt has not been answered, so the main screen
            // asks for consent first.
            SharedPrefsHelper.getInstance().putBoolean("hasPoped", false, true);
            try (ActivityController<MainActivity> c = openMainFromSplash()) {
                MainActivity main = c.get();
                Dialog privacy = ShadowDialog.getLatestDialog();
                assertTrue("first start asks for privacy consent", privacy.isShowing());
                // Agreeing stores hasPoped as true and lets the tabs load from the policy.
                privacy.findViewById(R.id.tv_positive).performClick();
                ShadowLooper.idleMainLooper();
                assertTrue(SharedPrefsHelper.getInstance().getBoolean("hasPoped"));
                RecyclerView nav = main.findViewById(R.id.rv_nav);
                // token, access, workbench from the policy's IdentityToken / MobileProxy /
                // MobileNavigation, and the settings tab last
                assertEquals(4, nav.getAdapter().getItemCount());
            }
            // once the privacy question is answered, each start runs the heartbeat
            try (ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup()) {
                // A second main screen, now past the prompt, must have started
                // ServiceForHeartBeat2 as the next service in the queue.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                assertEquals(ServiceForHeartBeat2.class.getName(), service.getComponent().getClassName());
            }
        }
    }

    @Test
    public void notificationPromptOpensSettingsAndBackOnceOnlyWarns() throws Exception {
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        // An empty sysNotifyReq together with disabled notifications makes the main screen show
        // the notification prompt.
        SharedPrefsHelper.getInstance().putString("sysNotifyReq", "", true);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = c.get();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.main_string_notify_content),
                    ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
            prompt.findViewById(R.id.tv_positive).performClick();
            // The positive button opens the system's per-app notification settings.
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

            // A single back press only shows the warning toast and leaves the activity open.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(main.getString(R.string.main_string_press_logout), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void settingsRowsOpenScreensExportLogsAndClearCacheKeepingValvimex() throws Exception {
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        File cache = app.getCacheDir();
        // One file goes under cache/valvimex and one at the cache root, so the test can tell what
        // clearing keeps from what it removes. createNewFile || exists passes whether the file was
        // created now or already existed.
        File kept = new File(cache, "valvimex/kept.txt");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile() || kept.exists());
        File dropped = new File(cache, "dropped.txt");
        assertTrue(dropped.createNewFile() || dropped.exists());

        SettingFragment settings = new SettingFragment();
        ((MainActivity) app).getSupportFragmentManager().beginTransaction().add(settings, "s").commitNow();
        // settings attach with no container: their view is the fragment's own root
        settings.requireView().findViewById(R.id.item_about).performClick();
        assertEquals(SettingAboutActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.requireView().findViewById(R.id.item_inner_config).performClick();
        assertEquals(SettingInnerConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // exporting logs zips the Downloads folder and offers it to the share sheet
        goOnline();
        // token_log.txt is written into the app's Downloads folder so the export has a file to
        // zip.
        File downloads = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        java.nio.file.Files.write(new File(downloads, "token_log.txt").toPath(), "log".getBytes());
        settings.requireView().findViewById(R.id.item_log).performClick();
        assertTrue(new File(downloads, "token_zip_log.zip").exists());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content URI, so the zip is offered through a provider rather than
        // by file path.
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        settings.requireView().findViewById(R.id.item_clear_memory).performClick();
        // Clearing runs asynchronously: the file at the cache root disappears, the valvimex folder
        // stays, and then the success toast appears.
        waitFor(() -> !dropped.exists());
        assertFalse(dropped.exists());
        assertTrue("the valvimex folder stays", kept.exists());
        waitFor(() -> app.getString(R.string.main_string_clear_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.main_string_clear_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensPolicyPageAndLinksListTheServerContacts() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            setUpServer(server);
            AppSp.INSTANCE.setAccountLogin(true);
            try (ActivityController<SettingAboutActivity> c = Robolectric.buildActivity(SettingAboutActivity.class).setup()) {
                SettingAboutActivity about = c.get();
                // The privacy policy link opens GeneralWebActivity with a title extra and a URL
                // extra, and that page loads exactly the URL it was given.
                about.findViewById(R.id.tv_about_privacy_policy).performClick();
                Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
                assertEquals(about.getString(R.string.login_string_app_privacy_policy), web.getStringExtra("WEB_TITLE"));
                try (ActivityController<GeneralWebActivity> page = Robolectric.buildActivity(GeneralWebActivity.class, web).setup()) {
                    assertEquals(web.getStringExtra("WEB_URL"),
                            shadowOf((WebView) page.get().findViewById(R.id.web_view)).getLastLoadedUrl());
                }
            }
            try (ActivityController<LinkManagerActivity> c = Robolectric.buildActivity(LinkManagerActivity.class).setup()) {
                RecyclerView list = c.get().findViewById(R.id.rc_view);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                // The link list shows one contact row, whose value comes from the config that
                // set-up fetched from this server.
                assertEquals(1, list.getAdapter().getItemCount());
                TextView value = list.getChildAt(0).findViewById(R.id.tv_value);
                assertEquals("support@standin.test", value.getText().toString());
            }
        }
    }

    @Test
    public void feedbackReachesServerAndEmptyFeedbackIsRefused() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            trustServer(server);
            setUpServer(server);
            // The feedback screen runs with a saved current account and the network online.
            Account account = new Account();
            account.setUserName("alice");
            account.setUid("u-1");
            AccountRepository.INSTANCE.save(account);
            AppSp.INSTANCE.setCurrentAccount(account);
            goOnline();
            try (ActivityController<FeedBackActivity> c = Robolectric.buildActivity(FeedBackActivity.class).setup()) {
                FeedBackActivity a = c.get();
                // Submitting with no text only shows the empty-content toast, and nothing reaches
                // the server.
                a.findViewById(R.id.bt_submit).performClick();
                assertEquals(a.getString(R.string.main_string_feedback_content_null), ShadowToast.getTextOfLatestToast());
                assertTrue(server.reports.isEmpty());

                ((EditText) a.findViewById(R.id.et_feedback_content)).setText("hello");
                a.findViewById(R.id.bt_submit).performClick();
                // A non-empty submission is sent, after which the screen finishes and shows the
                // success toast; the first report holds the typed text.
                waitFor(() -> a.isFinishing());
                assertTrue(server.reports.get(0).contains("hello"));
                assertEquals(a.getString(R.string.main_string_feedback_success), ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
