/*
 * Tests the server set-up screen against a local BackendServer, judging each case by the request
 * paths the server recorded and by what the app stored. The server is opened on port 0 and the
 * actual port is read back from it. One helper runs a first set-up to completion, so later tests
 * can reopen the screen with isModifyConfig true to check an unchanged config, a scanned changed
 * config, and invalid input. Network work finishes on other threads, so results are awaited by
 * polling with real sleeps while idling the main looper.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.dalletec.token.login.activities.ServiceConfigActivity;
import com.valvimex.velnoria.main.config.ServiceConfig;
import com.cazerotrust.zxing.CaptureActivity;
import common.AppConfig2;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.BackendServer;

/** Server set-up screen (/login/serviceconfig) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfigActivityTest {

    /**
     * Up to 100 rounds of 100 ms, about 10 s; it returns quietly on timeout, so the assertions
     * that follow are what report a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * isModifyConfig false opens the screen as on a first start, true as a change to the saved
     * server.
     */
    private static ActivityController<ServiceConfigActivity> open(boolean modify) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceConfigActivity.class)
                .putExtra("isModifyConfig", modify);
        return Robolectric.buildActivity(ServiceConfigActivity.class, intent).setup();
    }

    /** The user sets up the server on the screen as on a first start; the screen stays open. */
    private static ActivityController<ServiceConfigActivity> setUp(BackendServer server) throws Exception {
        // The privacy flag is stored app-wide, and connecting is refused without it.
        AppConfig2.INSTANCE.setPrivacyAgreed(true);
        ActivityController<ServiceConfigActivity> c = open(false);
        ServiceConfigActivity a = c.get();
        ((EditText) a.findViewById(R.id.edit_ip)).setText("127.0.0.1");
        ((EditText) a.findViewById(R.id.edit_port)).setText(String.valueOf(server.port()));
        a.findViewById(R.id.tv_init_config).performClick();
        // Because of the short-circuit, the latest dialog is only looked up once the last set-up
        // request has arrived.
        waitFor(() -> server.requests.contains("/relay/operator/2") && !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    @Test
    public void firstSetUpFetchesConfigRegistersAndGetsPolicy() throws Exception {
        // Port 0 lets the system choose a free port, and port() reports the one chosen.
        try (BackendServer server = new BackendServer(0)) {
            try (ActivityController<ServiceConfigActivity> c = setUp(server)) {
                // containsAll checks that all four requests were made, not the order they came in.
                assertTrue(server.requests.containsAll(java.util.Arrays.asList(
                        "/relay/agent/conf", "/relay/operator/1", "/relay/sys/codes", "/relay/operator/2")));
                assertFalse("the loading dialog closes on success", ShadowDialog.getLatestDialog().isShowing());
                // The stored config must equal the server's config body exactly.
                assertEquals(server.config, ServiceConfig.INSTANCE.getLocalConfigStr());
                assertEquals(String.valueOf(server.port()), AppConfig2.INSTANCE.getSavedPort());
            }
        }
    }

    @Test
    public void modifyWithUnchangedServerConfigSaysNewest() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            // Closed at once: only the saved set-up is needed before the modify screen is opened.
            setUp(server).close();
            // Cleared so the checks below see only requests made from the modify screen.
            server.requests.clear();
            try (ActivityController<ServiceConfigActivity> c = open(true)) {
                ServiceConfigActivity a = c.get();
                assertEquals("127.0.0.1", ((EditText) a.findViewById(R.id.edit_ip)).getText().toString());
                a.findViewById(R.id.tv_init_config).performClick();
                String newest = a.getString(R.string.login_main_string_newest_version);
                waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(newest, ShadowToast.getTextOfLatestToast());
                // Only the config checksum is fetched; with it unchanged, set-up is not rerun.
                assertTrue(server.requests.contains("/relay/agent/conf/md5"));
                assertFalse("no second set-up", server.requests.contains("/relay/operator/1"));
            }
        }
    }

    @Test
    public void scannedChangedServerReinitialises() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            setUp(server).close();
            server.requests.clear();
            // Changing one field makes the server's config differ from the saved one.
            server.config = server.config.replace("\"name\":\"Support\"", "\"name\":\"Help desk\""); // changed on the server
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            try (EventRecorder recorder = new EventRecorder(); ActivityController<ServiceConfigActivity> c = open(true)) {
                ServiceConfigActivity a = c.get();
                a.findViewById(R.id.tv_scan).performClick();
                // Clicking scan must start the capture screen, whose intent is taken from the
                // queue here.
                Intent scan = shadowOf(a).getNextStartedActivity();
                assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
                // Returns a scan result whose JSON names host and port, as the capture screen
                // would.
                shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_RESULT,
                        "{\"host\":\"127.0.0.1\",\"port\":\"" + server.port() + "\"}"));
                waitFor(() -> server.requests.contains("/relay/operator/2"));
                assertEquals("127.0.0.1", ((EditText) a.findViewById(R.id.edit_ip)).getText().toString());
                // The recorder must have seen a reInit event while it was open.
                assertTrue(recorder.events.contains("reInit"));
                assertEquals(server.config, ServiceConfig.INSTANCE.getLocalConfigStr());
            }
        }
    }

    @Test
    public void refusesWithoutPrivacyOrValidPortAndWarnsWhenServerUnreachable() throws Exception {
        int closedPort;
        try (BackendServer server = new BackendServer(0)) {
            // The server is closed right after its port is read, so the port should refuse
            // connections later in the test.
            closedPort = server.port();
        }
        try (ActivityController<ServiceConfigActivity> c = open(false)) {
            ServiceConfigActivity a = c.get();
            EditText ip = a.findViewById(R.id.edit_ip);
            EditText port = a.findViewById(R.id.edit_port);
            TextView connect = a.findViewById(R.id.tv_init_config);
            TextView warn = a.findViewById(R.id.tv_warn);
            ip.setText("127.0.0.1");
            port.setText("12a3");
            // The port field keeps digits only, so 12a3 becomes 123.
            assertEquals("letters are filtered out of the port", "123", port.getText().toString());
            assertTrue(connect.isEnabled());

            AppConfig2.INSTANCE.setPrivacyAgreed(false);
            connect.performClick();
            // With agreement withdrawn, the click gives the no-agreement toast.
            assertEquals(a.getString(R.string.login_string_no_check_agree_tips), ShadowToast.getTextOfLatestToast());

            // Clicking the agreement box turns agreement back on so the port checks below can be
            // reached.
            a.findViewById(R.id.agree_privacy).performClick();
            // 70000 is above the largest TCP port, 65535.
            port.setText("70000");
            assertFalse("an out-of-range port disables connecting", connect.isEnabled());

            port.setText(String.valueOf(closedPort));
            Thread.sleep(1100); // the connect button takes one click a second
            connect.performClick();
            // Connecting to the closed port ends with the warning text shown.
            waitFor(() -> warn.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, warn.getVisibility());
            assertEquals(a.getString(R.string.login_string_service_warn), warn.getText().toString());
        }
    }
}
