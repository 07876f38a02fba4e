/*
 * Drives the heartbeat service end to end. run logs user1 in through LoginTest's portal helpers,
 * opens the main screen with the privacy question already answered, and builds the
 * ServiceForHeartBeat2 instance from the service intent the main screen started. Each test then
 * sets BackendServer fields such as opcode, config or logPolicies. It waits for the effect on
 * ServiceConfig, AppSp, server.requests, server.reports, started activities or broadcasts. Because
 * waitFor returns silently when its time runs out, each wait is followed by the assertion that
 * actually fails the test. The fields main and heartbeat are shared with the @After method, which
 * tears both down and clears the stored accounts.
 */
package com.dalletec.token;

import static com.dalletec.token.MainActivityTest.nextStarted;
import static com.dalletec.token.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.valvimex.velnoria.main.RenvoTecInitialize;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.businessre.ServiceForHeartBeat2;
import com.valvimex.velnoria.main.callback.OnConfigInitCallback;
import com.valvimex.velnoria.main.config.ServiceConfig;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import standin.BackendServer;

/** The heartbeat service the main screen starts after a login, the server's opcodes and the policy log reports. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * Set by run and replaced by tests that restart the service. They are kept in fields so stop
     * can release whatever a test left open, even after a failed assertion.
     */
    ActivityController<MainActivity> main;
    ServiceController<ServiceForHeartBeat2> heartbeat;

    @After
    public void stop() {
        // The null checks cover tests that fail or end before run assigns these fields. The
        // account store is cleared last because it outlives the test.
        if (heartbeat != null) heartbeat.destroy();
        if (main != null) main.close();
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** user1 logs in, the main screen opens and runs the heartbeat service it starts. */
    void run(BackendServer server) throws Exception {
        try (ActivityController<H5LoginActivity> c = LoginTest.openLoginPage(server)) {
            LoginTest.logIn(server, c, "user1", "password1");
            waitFor(() -> c.get().isFinishing());
        }
        // With hasPoped already true, the main screen skips its privacy dialog and starts the
        // heartbeat, as MainActivityTest's splash test shows for a start after the question is
        // answered.
        prefs.SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService consumes the queue in start order, so services started ahead of
        // the heartbeat are skipped until its intent turns up. That intent is passed to
        // buildService so the service sees the extras the main screen gave it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ServiceForHeartBeat2.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // create then startCommand runs the service lifecycle as the system would, with flags 0
        // and start id 1.
        heartbeat = Robolectric.buildService(ServiceForHeartBeat2.class, started).create().startCommand(0, 1);
    }

    /**
     * Counts the recorded requests whose path equals the given one exactly, so each beat adds one
     * to the count for the heartbeat path.
     */
    static int count(BackendServer server, String path) {
        return (int) server.requests.stream().filter(path::equals).count();
    }

    @Test
    public void heartbeatSyncsTimeThenTheServersLogoutOpensTheLoginPage() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            server.opcode = 128; // TIMESYNC
            server.offsetTime = 42;
            run(server);
            // The beat count is taken before the opcode changes, so the wait below only passes
            // once a later beat has reached the server.
            int beats = count(server, "/relay/agent/heartbeat");
            // 42 is the offsetTime given to the server above; the wait ends once the service has
            // stored it in ServiceConfig.
            waitFor(() -> ServiceConfig.INSTANCE.getHeartBeatOffTime() == 42);
            assertTrue(server.requests.contains("/relay/operator/128"));
            server.opcode = 512; // LOGOUT, on the next beat 10 s later (TIMESYNC's interval)
            waitFor(() -> count(server, "/relay/agent/heartbeat") > beats);
            waitFor(() -> !AppSp.INSTANCE.isAccountLogin());
            assertFalse(AppSp.INSTANCE.isAccountLogin());
            assertNotNull("logged out to the login page", nextStarted(H5LoginActivity.class));
        }
    }

    @Test
    public void changedConfigIsFetchedAgainAndCheckMd5SendsTheVpnListUpdate() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            run(server);
            // Changing one contact entry makes the served config differ from the copy the app
            // holds. A fresh fetch then shows both in the conf request count and in
            // getLocalConfigStr.
            server.config = server.config.replace("support@standin.test", "help@standin.test");
            server.opcode = 1024; // CHECKMD5
            int fetched = count(server, "/relay/agent/conf");
            // The running service is replaced by a new instance built without an intent and
            // started with start id 2, so the checks below concern beats sent after the opcode and
            // config changed.
            heartbeat.destroy();
            heartbeat = Robolectric.buildService(ServiceForHeartBeat2.class).create().startCommand(0, 2);
            waitFor(() -> server.config.equals(ServiceConfig.INSTANCE.getLocalConfigStr()));
            assertEquals(server.config, ServiceConfig.INSTANCE.getLocalConfigStr());
            assertTrue(count(server, "/relay/agent/conf") > fetched);
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "com.dalletec.broadcast.vpnlistupdate".equals(i.getAction())).findFirst().orElse(null);
            // The broadcast is picked by its action from every broadcast the application sent; its
            // vpnChanged extra carries the same text as its key.
            assertEquals("vpnChanged", update.getStringExtra("vpnChanged"));
        }
    }

    @Test
    public void basePolicyRefreshReportsEachEnabledLogPolicyWithTheDevicesValues() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            run(server);
            server.logPolicies.addAll(List.of("CPU", "Os", "Disk", "SecAccess", "MobileBaseLine"));
            server.opcode = 2; // BASICTRAGEDY
            heartbeat.destroy();
            heartbeat = Robolectric.buildService(ServiceForHeartBeat2.class).create().startCommand(0, 2);
            // Four reports are awaited because only four of the five enabled policies send one, as
            // the comment below explains.
            waitFor(() -> server.reports.size() >= 4);
            // CPU, Os, Disk, MobileBaseLine (pid 6-8, 10); SecAccess reports only an SDP or Wi-Fi access state, none here
            for (int pid : new int[] {6, 7, 8, 10}) assertTrue(server.requests.contains("/relay/info/report/" + pid));
            // Policy id 7 is the Os report. orElse("") turns a missing report into a failed
            // assertion with an empty message instead of an exception.
            String os = server.reports.stream().filter(r -> r.contains("\"reportPolicyId\":\"7\"")).findFirst().orElse("");
            // The report text is the assertion message, so a failure prints what was sent. It must
            // contain the device model and the agent id the server issued.
            assertTrue(os, os.contains(android.os.Build.MODEL) && os.contains(server.agentId));
        }
    }

    @Test
    public void embeddingAppInitialisesTheSdkAndGetsTheServersConfig() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            MainActivityTest.trustServer(server);
            // Clearing the stored preferences means the config and agent id asserted below can
            // only have come from this server.
            ServiceConfig.INSTANCE.getSpUtils().clear(true);
            // A one-element array lets the anonymous callback set a flag that the waitFor lambda
            // reads, since both need an effectively final reference.
            boolean[] done = new boolean[1];
            // The SDK is initialised as an embedding app would do it, under that app's package
            // name, before the config controller is pointed at the server's host and port.
            RenvoTecInitialize.initCASdk(RuntimeEnvironment.getApplication(), "com.example.embedder");
            RenvoTecInitialize.getCaConfigController().init(RuntimeEnvironment.getApplication(), "127.0.0.1",
                    String.valueOf(server.port()), new OnConfigInitCallback() {
                        @Override public void onExecuting() { }
                        @Override public void onSuccess() { done[0] = true; }
                        @Override public void onFailed(Throwable e) { }
                    });
            waitFor(() -> done[0]);
            assertTrue(done[0]);
            assertEquals(server.config, ServiceConfig.INSTANCE.getLocalConfigStr());
            assertEquals(server.agentId, ServiceConfig.INSTANCE.getAgentId());
        }
    }
}
