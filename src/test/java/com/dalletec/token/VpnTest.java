/*
 * Tests the VPN tab end to end against a local BackendServer. openVpnTab shapes the server from
 * the ssids and gateways fields, logs user1 in through the H5 login page, and opens MainActivity
 * from the intent that login started. It then finds the VpnFragment and waits for the node name.
 * connect() accepts the VPN consent, builds ValviMexVpnService from the start intent the app sent
 * and runs its start command; ShadowVpnServiceBuilder records the TUN settings. Tests then drive
 * stops and restarts by passing each intent that nextService() returns to the same service
 * controller. close() resets the VPN shadow, the stores and the account, which outlive a test.
 */
package com.dalletec.token;

import static com.dalletec.token.MainActivityTest.nextStarted;
import static com.dalletec.token.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import app.util.ErrorCodes;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.activity.SettingInnerConfigActivity;
import com.dalletec.token.main.activity.WifiGuideActivity;
import com.dalletec.token.main.fragment.VpnFragment;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.config.ServiceConfig;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import prefs.SharedPrefsHelper;
import sdk.nextgenvpn.core.ValviMexVpnService;
import standin.BackendServer;

/** The VPN tab of the main screen, logged in: nodes, connect and disconnect, errors, measure, Wi-Fi password. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    /**
     * Created by openVpnTab and closed in close().
     */
    BackendServer server;
    ActivityController<MainActivity> screen;
    MainActivity main;
    /**
     * Found among the main screen's fragments, not created here.
     */
    VpnFragment vpn;
    /** The Wi-Fi networks of the server's admission config (JSON). */
    String ssids = "[]";
    /** How many gateways (of one node each) the server hands out. */
    int gateways = 1;

    @After
    public void close() {
        if (screen != null) screen.close();
        if (server != null) server.close();
        // Clears the prepare result that connect() set, so the next test starts without consent
        // given.
        ShadowVpnService.reset();
        SharedPrefsHelper.getInstance().clear(true);
        ServiceConfig.INSTANCE.setBindState(false); // the settings store outlives a test
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** user1 logs in on the portal page, and the main screen opens with its access tab. */
    void openVpnTab() throws Exception {
        server = new BackendServer(0);
        // Replaces the empty ssids array in the server's config JSON with this field; if that
        // exact text is absent, the config stays unchanged.
        server.config = server.config.replace("\"ssids\":[]", "\"ssids\":" + ssids);
        // The server starts with one node, so the numbering begins at 2. For example, gateways =
        // 15 adds nodes 2 to 15, all on loopback at the server's port.
        for (int i = 2; i <= gateways; i++) server.nodes.add(BackendServer.node(i, "Gateway " + i, "127.0.0.1", server.port()));
        // The login page's controller closes once the login has finished the page.
        try (ActivityController<H5LoginActivity> c = LoginTest.openLoginPage(server)) {
            LoginTest.logIn(server, c, "user1", "password1");
            waitFor(() -> c.get().isFinishing());
        }
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        // The device is on Wi-Fi before the main screen opens and reads the network.
        MainActivityTest.goOnWifi();
        // The main screen is built from the intent the login page started, with its extras.
        screen = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        main = screen.get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VpnFragment) vpn = (VpnFragment) f;
        }
        assertNotNull("the access tab is there", vpn);
        // A non-empty node address shows that the node list has loaded.
        waitFor(() -> !text(R.id.tv_conn_smart_address).isEmpty());
    }

    String text(int id) {
        return ((TextView) vpn.requireView().findViewById(id)).getText().toString();
    }

    /** The user taps connect and agrees to the VPN; the service the app starts reports connected. */
    ServiceController<ValviMexVpnService> connect() throws Exception {
        // A previous test's VPN helper, left with a request to its closed server, may still stop its VPN: Robolectric
        // lists that in this test's started services, so the list starts empty here.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        // The first tap on this layout asks the system for VPN consent, which the app starts for a
        // result.
        vpn.requireView().findViewById(R.id.start_sdp_layout).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A null prepare result makes VpnService.prepare report that consent is already given.
        ShadowVpnService.setPrepareResult(null); // the user agrees
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = nextService();
        assertEquals(ValviMexVpnService.startAction, start.getAction());
        // Robolectric does not run services on its own, so the service is built from the app's own
        // start intent and given its start command with start id 1.
        ServiceController<ValviMexVpnService> service = Robolectric.buildService(ValviMexVpnService.class, start).create();
        service.startCommand(0, 1);
        // connected: the timer counts the seconds
        waitFor(() -> {
            // Each poll moves Robolectric's clock by one second, so the connection timer ticks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // "00:00:0" matches any of the first ten seconds after connecting.
            return text(R.id.tv_compute_time).startsWith("00:00:0");
        });
        assertTrue(text(R.id.tv_compute_time), text(R.id.tv_compute_time).startsWith("00:00:0"));
        return service;
    }

    @Test
    public void nodesFromTheServerAndConnectAfterConsentThenDisconnect() throws Exception {
        openVpnTab();
        assertEquals("Stand-in gateway", text(R.id.tv_conn_smart_address));
        ServiceController<ValviMexVpnService> service = connect();
        // the TUN device got the session's virtual IP, the node's routes and the peer as DNS
        assertEquals(java.util.List.of("10.8.0.2/32", "10.8.0.0/24", "10.8.0.1"), ShadowVpnServiceBuilder.last);

        // A second tap on the same layout, while connected, asks the service to stop.
        vpn.requireView().findViewById(R.id.start_sdp_layout).performClick();
        Intent stop = nextService();
        assertEquals(ValviMexVpnService.stopAction, stop.getAction());
        // The stop runs on the same service instance with start id 2.
        service.withIntent(stop).startCommand(0, 2);
        // When disconnected, the timer field shows the connect label again.
        waitFor(() -> text(R.id.tv_compute_time).equals(main.getString(R.string.main_string_connect)));
        assertEquals(main.getString(R.string.main_string_connect), text(R.id.tv_compute_time));
        service.destroy();
    }

    @Test
    public void aChangedPolicyFromTheHeartbeatStopsTheVpn() throws Exception {
        openVpnTab();
        ServiceController<ValviMexVpnService> service = connect();
        // what the heartbeat sends when the server's policy changed (code 1016)
        main.sendBroadcast(new Intent("sdk.nextgenvpn.event.sdkinteractive")
                .putExtra(ErrorCodes.code10122, ErrorCodes.INSTANCE.getCode1016()));
        Intent stop = nextService();
        assertEquals(ValviMexVpnService.stopAction, stop.getAction());
        // Besides stopping, the app stores "policy" under policyChanged.
        assertEquals("policy", prefs.SharedPrefsHelper.getInstance().getString("policyChanged"));
        service.withIntent(stop).startCommand(0, 2);
        service.destroy();
    }

    @Test
    public void choosingUdpReconnectsOverTheNodesUdpTransport() throws Exception {
        openVpnTab();
        assertEquals(main.getString(R.string.main_string_mode_tcp), text(R.id.tv_model)); // the node's default
        ServiceController<ValviMexVpnService> service = connect();
        vpn.requireView().findViewById(R.id.tv_model).performClick();
        // The mode list is in the latest popup window. RecyclerView creates rows only when laid
        // out, so it is measured and laid out in a 1000 by 1000 box.
        RecyclerView modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 1000);
        assertEquals("the node offers TCP and UDP", 2, modes.getChildCount());
        // Row 1 is the second mode, UDP.
        modes.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.main_string_mode_udp), text(R.id.tv_model));
        // Changing the mode while connected reconnects: a stop first, then a new start once the
        // stop has run.
        Intent stop = nextService();
        assertEquals(ValviMexVpnService.stopAction, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        Intent again = nextService();
        assertEquals(ValviMexVpnService.startAction, again.getAction());
        // The assertion message is the whole InitParam extra, so a failure shows what the new
        // start carried.
        assertTrue(again.getStringExtra("InitParam"), again.getStringExtra("InitParam").contains("ngv-vpn"));
        service.destroy();
    }

    @Test
    public void theVpnComesBackWithTheNetwork() throws Exception {
        openVpnTab();
        ServiceController<ValviMexVpnService> service = connect();
        // Losing Wi-Fi and mobile data stops the connected VPN.
        MainActivityTest.networkChangesTo(MainActivityTest.goOnline()); // neither Wi-Fi nor mobile data
        Intent stop = nextService();
        assertEquals(ValviMexVpnService.stopAction, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        // Getting Wi-Fi back asks the service to start again without a tap.
        MainActivityTest.networkChangesTo(MainActivityTest.goOnWifi());
        assertEquals(ValviMexVpnService.startAction, nextService().getAction());
        service.destroy();
    }

    @Test
    public void autoConnectOnOpeningAfterAnEarlierConnect() throws Exception {
        // the user turns on Settings → Configuration → Connect automatically
        try (ActivityController<SettingInnerConfigActivity> c = Robolectric.buildActivity(SettingInnerConfigActivity.class).setup()) {
            // The switch is the one inside the auto-connect row, so this click turns that setting
            // on.
            c.get().findViewById(R.id.auto_connect_sdp).findViewById(R.id.switch_view).performClick();
        }
        // what an earlier connect (not stopped by hand) left
        SharedPrefsHelper.getInstance().setBoolean("isFirstStart", true);
        SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", false, true);
        openVpnTab();
        // the VPN consent (the system's own screen, no component of the app's)
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null
                && shadowOf(main).peekNextStartedActivityForResult().intent.getComponent() == null);
        assertNull("the VPN consent is asked for", shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void aFailedTicketRenewalReportsTheNodeFetchAndKeepsTheLogin() throws Exception {
        openVpnTab();
        // Clearing requests means the check below sees only what the refresh asked for.
        server.tickets.clear(); // the ticket expired, and getting a new one fails
        server.failures.put("/portal/jwt/userTicket", "50000");
        server.requests.clear();
        // Refreshing the node list first needs a ticket, and that request fails with the code set
        // above.
        vpn.requireView().findViewById(R.id.select_node_refresh).performClick();
        waitFor(() -> main.getString(R.string.main_string_vpnnode_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.main_string_vpnnode_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.contains("/portal/jwt/userTicket"));
        // This idle lets any work posted after the toast run before the login is checked.
        ShadowLooper.idleMainLooper();
        assertTrue("still logged in", AppSp.INSTANCE.isAccountLogin());
    }

    @Test
    public void sessionRefusedByTheServerShowsTheAppsMessage() throws Exception {
        openVpnTab();
        // A blacklisted user1 makes the server refuse the session.
        server.blackList.add("user1");
        server.tickets.clear(); // the ticket expired: the app gets a new one with its JWT first
        server.requests.clear();
        vpn.requireView().findViewById(R.id.start_sdp_layout).performClick();
        waitFor(() -> main.getString(R.string.main_string_black_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.main_string_black_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.contains("/portal/jwt/userTicket"));
        // the app stops the VPN service, which reports it stopped
        Robolectric.buildService(ValviMexVpnService.class, nextService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        server.blackList.clear();
        // With no virtual IPs left to give out, the next connect fails with a different message.
        server.virtualIps = 0;
        vpn.requireView().findViewById(R.id.start_sdp_layout).performClick();
        waitFor(() -> main.getString(R.string.main_string_virtual_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.main_string_virtual_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void measuringInTheNodePopupShowsEachNodesLatency() throws Exception {
        gateways = 15; // more nodes than the 14 letters of the measure config's section names
        openVpnTab();
        // Tapping this layout opens the node popup.
        vpn.requireView().findViewById(R.id.layout_login).performClick();
        PopupWindow nodes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(nodes.isShowing());
        nodes.getContentView().findViewById(R.id.measure_rate).performClick();
        // the stand-in engine times TCP connects to the node (the stand-in server on loopback)
        RecyclerView list = nodes.getContentView().findViewById(R.id.rv);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            // The first row must show a number of milliseconds such as "12ms" before the wait
            // ends.
            return list.getChildCount() > 0 && delay(list).matches("\\d+ms");
        });
        assertTrue(delay(list), delay(list).matches("\\d+ms"));
        // The tab shows the same latency as the popup's first row.
        assertEquals(delay(list), text(R.id.conneted_delay_time));
    }

    @Test
    public void wifiPasswordRefreshesToANewChallengeCode() throws Exception {
        openVpnTab();
        // Opening the tab bound the device, which is needed before Wi-Fi passwords can be issued.
        assertTrue("the device was bound for Wi-Fi admission", server.requests.contains("/CasCenterApi/v3.0/deviceBind"));
        String first = null;
        // Each of two taps must change the shown value to the server's current challenge code for
        // user1 and copy it to the clipboard. The second value must differ from the first.
        for (int i = 0; i < 2; i++) {
            // The value is captured before each tap, so the wait detects that round's change.
            String before = text(R.id.pwd_value);
            vpn.requireView().findViewById(R.id.pwd_copy).performClick();
            waitFor(() -> !text(R.id.pwd_value).equals(before));
            assertEquals(server.challengeCodes.get("user1"), text(R.id.pwd_value));
            assertEquals(text(R.id.pwd_value), main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
            if (first == null) first = text(R.id.pwd_value); else assertNotEquals(first, text(R.id.pwd_value));
            Thread.sleep(500); // the button takes one tap per half second
        }
    }

    @Test
    public void wifiAccessOpensTheGuideWithTheAllowedNetworksAndWifiUser() throws Exception {
        // The field is set before openVpnTab, so the server's admission config lists "Office".
        ssids = "[\"Office\"]";
        openVpnTab();
        vpn.requireView().findViewById(R.id.wifi_connect_sdp_img).performClick();
        // The guide is opened from the intent the tab started, so it gets the tab's extras.
        Intent guide = nextStarted(WifiGuideActivity.class);
        assertNotNull(guide);
        try (ActivityController<WifiGuideActivity> c = Robolectric.buildActivity(WifiGuideActivity.class, guide).setup()) {
            assertEquals("Office", ((TextView) c.get().findViewById(R.id.gconnect_wifi_name)).getText().toString());
            assertEquals("user1", ((TextView) c.get().findViewById(R.id.tv_user_name_one)).getText().toString());
        }
    }

    static String delay(RecyclerView list) {
        // Reads the latency text of the list's first row.
        return ((TextView) list.getChildAt(0).findViewById(R.id.sel_gw_delay_time)).getText().toString();
    }

    /** The next start of the VPN service the app asked for. */
    static Intent nextService() throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it popped. Each poll removes one
        // started service, so starts of other components are dropped until one targets
        // ValviMexVpnService.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && ValviMexVpnService.class.getName().equals(next[0].getComponent().getClassName()));
        // This asserts that a start was actually found before it is returned.
        assertNotNull(next[0]);
        return next[0];
    }
}
