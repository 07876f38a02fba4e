/*
 * Robolectric tests for the device management and device certificate screens, run against a local
 * BackendServer. Each test uses fromSettings, which seeds a second device for user1, logs in,
 * waits for the deviceBind request, and clicks a settings row. It then builds the screen from the
 * Intent that click started. The tests act on the rendered rows and dialogs, then check both the
 * UI and the server's recorded devices, unbind requests and certificates.
 */
package com.dalletec.token;

import static com.dalletec.token.MainActivityTest.nextStarted;
import static com.dalletec.token.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.activity.ManageDeviceActivity;
import com.dalletec.token.main.activity.SettingInnerConfigActivity;
import com.dalletec.token.main.activity.UnRegisterActivity;
import com.dalletec.token.main.fragment.SettingFragment;
import com.dalletec.token.setting.activity.CertificateActivity;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.BackendServer;

/** Device management and the device certificate, reached from the settings tab after a login. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Runs after every test and calls clearAccount on the controller's shared instance, before the
     * next test logs in again.
     */
    @After
    public void forgetAccounts() {
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** user1 logs in (with another device of the account on the server); the settings row item opens the next screen. */
    static Intent fromSettings(BackendServer server, int item, Class<?> screen) throws Exception {
        // The seeded list is copied into a CopyOnWriteArrayList because List.of is immutable. That
        // lets the server later remove agent-old, as the log-off test checks, while the test
        // thread reads the list.
        server.devices.put("user1", new java.util.concurrent.CopyOnWriteArrayList<>(List.of(
                new BackendServer.Device("agent-old", "user1", "user1@0000000001", "old phone", "Android", 1))));
        try (ActivityController<H5LoginActivity> c = LoginTest.openLoginPage(server)) {
            LoginTest.logIn(server, c, "user1", "password1");
            waitFor(() -> c.get().isFinishing());
        }
        prefs.SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Waits until the server has recorded the deviceBind path, the one accessNetworkReq
            // appends to its URL, before the settings fragment is attached.
            waitFor(() -> server.requests.contains("/CasCenterApi/v3.0/deviceBind"));
            SettingFragment settings = new SettingFragment();
            main.get().getSupportFragmentManager().beginTransaction().add(settings, "s").commitNow();
            settings.requireView().findViewById(item).performClick();
        }
        // By this point the try block has closed MainActivity. nextStarted returns the Intent of
        // the screen started by the click.
        return nextStarted(screen);
    }

    /**
     * RecyclerView only creates row views during layout. Measuring with zero specs and laying out
     * in a 1000 by 3000 box makes getChildAt return real rows. The method is called again after
     * the data changes.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    static ActivityController<ManageDeviceActivity> openDevices(BackendServer server) throws Exception {
        ActivityController<ManageDeviceActivity> c = Robolectric.buildActivity(ManageDeviceActivity.class,
                fromSettings(server, R.id.item_devic_manage, ManageDeviceActivity.class)).setup();
        RecyclerView list = c.get().findViewById(R.id.mRecycleView);
        // Two rows are expected: the device just logged in and the seeded agent-old.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        laidOut(list);
        return c;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsTheServersDevicesCurrentFirst() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<ManageDeviceActivity> c = openDevices(server)) {
            RecyclerView list = c.get().findViewById(R.id.mRecycleView);
            // Row 0 must be the current device and row 1 the seeded one, so the list puts the
            // current device first.
            assertEquals(c.get().getString(R.string.main_login_string_current_device), text(list.getChildAt(0), R.id.device_type_state));
            assertEquals("old phone", text(list.getChildAt(1), R.id.device_name_value));
        }
    }

    @Test
    public void loggingOffADeviceRemovesItOnTheServerAndFromTheList() throws Exception {
        try (BackendServer server = new BackendServer(0);
             ActivityController<ManageDeviceActivity> c = openDevices(server)) {
            RecyclerView list = c.get().findViewById(R.id.mRecycleView);
            // Row 1 is agent-old. Its log-off button opens a confirmation dialog, and clicking
            // tv_positive confirms it.
            list.getChildAt(1).findViewById(R.id.unreister_login).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, list.getAdapter().getItemCount());
            // Checks the server side too, not only the adapter count.
            assertTrue(server.devices.get("user1").stream().noneMatch(d -> d.agentId.equals("agent-old")));
        }
    }

    @Test
    public void unbindRequestWithAReasonReachesTheServer() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            // the account is bound to this device (strong binding), so the list offers unbinding the others
            server.boundDevices.put("user1", new BackendServer.Device(server.agentId, "user1", "", "", "Android", 1));
            try (ActivityController<ManageDeviceActivity> c = openDevices(server)) {
                RecyclerView list = c.get().findViewById(R.id.mRecycleView);
                // With the account strongly bound, row 1 offers unbind, which starts
                // UnRegisterActivity.
                list.getChildAt(1).findViewById(R.id.unbind_device).performClick();
                try (ActivityController<UnRegisterActivity> u = Robolectric.buildActivity(UnRegisterActivity.class,
                        nextStarted(UnRegisterActivity.class)).setup()) {
                    ((EditText) u.get().findViewById(R.id.tv_unregister_content)).setText("lost it");
                    u.get().findViewById(R.id.tv_commit_unregister).performClick();
                    waitFor(() -> u.get().isFinishing());
                }
                // The recorded request body is passed as the assertion message, so a failure shows
                // what actually reached the server.
                assertTrue(server.unbinds.get(0), server.unbinds.get(0).contains("lost it") && server.unbinds.get(0).contains("agent-old"));
            }
        }
    }

    @Test
    public void certificateShowsItsFieldsAndReapplyWaitsAMinute() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            Intent inner = fromSettings(server, R.id.item_inner_config, SettingInnerConfigActivity.class);
            Robolectric.buildActivity(SettingInnerConfigActivity.class, inner).setup().get()
                    .findViewById(R.id.item_equipment_cert).performClick();
            try (ActivityController<CertificateActivity> c = Robolectric.buildActivity(CertificateActivity.class,
                    nextStarted(CertificateActivity.class)).setup()) {
                RecyclerView rows = laidOut(c.get().findViewById(R.id.rv));
                BigInteger first = server.certificates.get("user1").getSerialNumber();
                // Row 1 shows the certificate serial number in hexadecimal, for example serial 255
                // is shown as ff.
                assertEquals(first.toString(16), text(rows.getChildAt(1), R.id.tv_content));
                assertEquals("the subject is the user", "user1", text(rows.getChildAt(3), R.id.tv_content));
                assertEquals(server.certificates.get("user1").getSigAlgName(), text(rows.getChildAt(4), R.id.tv_content));

                // lastApplyTime is static, so it is written with a null receiver. Setting it to
                // now makes the reapply click hit the too-frequent branch and show its toast.
                Field last = CertificateActivity.class.getDeclaredField("lastApplyTime");
                last.setAccessible(true);
                last.set(null, System.currentTimeMillis());
                c.get().findViewById(R.id.tv_reapply_cert).performClick();
                assertEquals(c.get().getString(R.string.setting_apply_cert_frequent), ShadowToast.getTextOfLatestToast());

                // Moving the last apply time 61000 ms, just over a minute, into the past lets the
                // second click go through to the server.
                last.set(null, System.currentTimeMillis() - 61000);
                Thread.sleep(600);
                c.get().findViewById(R.id.tv_reapply_cert).performClick();
                // Waits until the server holds a certificate with a new serial and a popup window
                // has been shown.
                waitFor(() -> !first.equals(server.certificates.get("user1").getSerialNumber())
                        && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
                // The rows are laid out again so row 1 shows the new serial rather than the first
                // one.
                laidOut(rows);
                assertNotEquals(first, server.certificates.get("user1").getSerialNumber());
                assertEquals(server.certificates.get("user1").getSerialNumber().toString(16), text(rows.getChildAt(1), R.id.tv_content));
                assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            }
        }
    }
}
