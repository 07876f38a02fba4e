/*
 * Tests the token tab on a MainActivity with a TokenFragment added by hand. The user is logged in
 * as alice, and her uuid is set to this device's tag. RxJava 2's computation scheduler becomes the
 * `time` test clock, RxJava 3's becomes `clicks`, and io work runs inline, so after() moves the
 * timers and click throttles together and then runs the main looper. cdk() builds activation
 * codes, config() wraps one in QR authority JSON, and scan() drives the scanner screen and hands
 * its result back to the main screen, so codes reach the app the way a user would enter them.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.cazerotrust.zxing.CaptureActivity;
import com.dalletec.token.identity.fragment.IdentityTokenFragment;
import com.dalletec.token.identity.fragment.InactiveFragment;
import com.dalletec.token.identity.fragment.InputKeyFragment;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.fragment.TokenFragment;
import com.dalletec.token.ui.widget.TokenView;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.valvimex.velnoria.api.CaLocalInterfaceApi;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.config.ServiceConfig;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import prefs.SharedPrefsHelper;
import repository.AccountRepository;

/** The token tab of the main screen: device tag, activation by scan or typed key, codes, reset. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    /** The test secrets of RFC 4226 (SHA-1) and RFC 6238 (SHA-256): "1234567890..." as hex. */
    static final String SECRET = "3132333435363738393031323334353637383930", SECRET32 = SECRET + "313233343536373839303132";
    ActivityController<MainActivity> screen;
    MainActivity main;
    TokenFragment token;
    /**
     * The short id of the device uuid; it is also alice's uuid, so codes built for this device
     * match the login.
     */
    String tag; // the device tag
    /** Test clocks for the app's timers (RxJava 2) and its click throttles (RxBinding, RxJava 3). */
    final TestScheduler time = new TestScheduler();
    /**
     * This clock drives RxJava 3's computation scheduler and moves only when after() advances it.
     */
    final io.reactivex.rxjava3.schedulers.TestScheduler clicks = new io.reactivex.rxjava3.schedulers.TestScheduler();

    /** The account store and the app's settings store (a singleton) outlive a test. */
    @After
    public void forgetAccountsAndToken() {
        // Restoring the plugins gives later tests the real schedulers again.
        RxJavaPlugins.reset();
        io.reactivex.rxjava3.plugins.RxJavaPlugins.reset();
        // The screen closes before the stores are cleared, so it does not write into them after
        // the clear.
        if (screen != null) screen.close();
        SharedPrefsHelper.getInstance().clear(true);
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** Logged in as alice, the main screen opens with its token tab. */
    void openTokenTab() throws Exception {
        // Computation timers run only when after() advances `time`, and io work runs on the
        // calling thread. Results are therefore already there when the main looper is idled.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clicks);
        MainActivityTest.routerOnThisApp();
        // no server here: an earlier test's server config and policy (other tabs) are dropped
        ServiceConfig.INSTANCE.getSpUtils().clear(true);
        ServiceConfig.INSTANCE.getPolicySpUtils().clear(true);
        // The tag is derived the same way as the value shown on the inactive page and checked
        // inside activation codes.
        tag = app.util.UuidUtils.toShortId(app.util.UuidUtils.getDeviceUuid());
        Account alice = new Account();
        alice.setUserName("alice");
        alice.setUuid(tag); // as a login stores her
        AccountRepository.INSTANCE.save(alice);
        AppSp.INSTANCE.setCurrentAccount(alice);
        AppSp.INSTANCE.setAccountLogin(true);
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        token = new TokenFragment();
        // commitNow attaches the fragment right away, so the looper idle below runs the page
        // choice it posts.
        main.getSupportFragmentManager().beginTransaction().add(token, "token").commitNow();
        ShadowLooper.idleMainLooper();
    }

    /** An activation code as the SDK reads it (CaLocalInterfaceApi's header); expiry in epoch seconds. */
    static String cdk(String uid, String uuid, long expiry, String secretHex) throws Exception {
        // The format is uid|uuid|expiry|secret, followed by "|" and a check value. The check is
        // the first four SHA-256 bytes as eight lowercase hex digits; %02x on a negative byte adds
        // 256, so each byte gives exactly two digits. The whole string is then Base64-encoded.
        String signed = uid + "|" + uuid + "|" + expiry + "|" + secretHex;
        byte[] h = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8));
        String check = String.format("%02x%02x%02x%02x", h[0], h[1], h[2], h[3]);
        return Base64.getEncoder().encodeToString((signed + "|" + check).getBytes(StandardCharsets.UTF_8));
    }

    /** The authority JSON of a token QR code, with a code valid for 10 minutes unless one is given. */
    String config(String cdk, int alg) throws Exception {
        // Only null builds a fresh code for u-1 on this device, with expiry now plus 600 s and the
        // SHA-1 secret. An empty string is passed through, giving a QR code with no key.
        if (cdk == null) cdk = cdk("u-1", tag, System.currentTimeMillis() / 1000 + 600, SECRET);
        // The alg and cycle values are JSON strings; cycle is 30.
        return "{\"alias\":\"t\",\"uid\":\"u-1\",\"tokenid\":\"1\",\"cdk\":\"" + cdk
                + "\",\"domain\":\"d\",\"alg\":\"" + alg + "\",\"cycle\":\"30\"}";
    }

    /** Scan on the inactive page: the scanner screen reads the text and hands it back. */
    void scan(String text) {
        after(1);
        // With the camera granted, the app's permission check passes and the tap starts the
        // scanner instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        token.getCurrentFragment().requireView().findViewById(R.id.tv_scan_active).performClick();
        // The scanner was started for a result, and its request is needed later to send the result
        // back.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The scanner's form is reached by position: child 1 is the text field and child 2 is the
        // submit button, so a change to that layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(text);
        form.getChildAt(2).performClick();
        // Robolectric does not return results between activities on its own, so the scanner's
        // result intent is handed to the main screen by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps "get a code" on the token page and waits until it can be tapped again. */
    String refresh() {
        // The current page must be the token page here, or the cast throws.
        IdentityTokenFragment page = (IdentityTokenFragment) token.getCurrentFragment();
        page.requireView().findViewById(R.id.tv_refresh_token).performClick();
        // Six seconds passes the button's 5-second rest, so the next call to refresh() is
        // accepted.
        after(6);
        return page.otpCode;
    }

    void after(int seconds) {
        // Both clocks move by the same amount before the looper runs what their timers posted;
        // after(0) only flushes work that is already due.
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
        clicks.advanceTimeBy(seconds, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inactivePageShowsTheDeviceTagAndATapCopiesIt() throws Exception {
        openTokenTab();
        assertTrue(token.getCurrentFragment() instanceof InactiveFragment);
        TextView shown = token.getCurrentFragment().requireView().findViewById(R.id.tv_device_tag);
        // The label and the tag are joined with nothing between them.
        assertEquals(main.getString(R.string.identity_string_device_tag) + tag, shown.getText().toString());
        shown.performClick();
        ClipboardManager clip = main.getSystemService(ClipboardManager.class);
        assertEquals(tag, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scanningAnAuthorityActivatesAndCodesFollowTheCounterWithTheAppsTiming() throws Exception {
        openTokenTab();
        scan(config(null, 0));
        IdentityTokenFragment page = (IdentityTokenFragment) token.getCurrentFragment();
        // The account name shown is the uid from the QR JSON ("u-1"), not the logged-in user.
        assertEquals("u-1", ((TextView) page.requireView().findViewById(R.id.tv_acount_name)).getText().toString());

        TextView button = page.requireView().findViewById(R.id.tv_refresh_token);
        TokenView code = page.requireView().findViewById(R.id.tokenView);
        button.performClick();
        // With zero seconds, only the work the tap queued runs, and no timer advances.
        after(0);
        assertEquals("755224", page.otpCode); // alg 0 = HOTP with HMAC-SHA1, RFC 4226 counter 0
        // Tracing from the tap at t=0: at t=5 the button is still off, at t=6 it is on and the
        // code is visible, and at t=10 the code is hidden.
        after(5);
        assertFalse("the button rests 5 s", button.isEnabled());
        after(1);
        assertTrue(button.isEnabled());
        assertTrue(code.getIsShowCode());
        after(4);
        assertFalse("the code shows 10 s", code.getIsShowCode());
        assertEquals("287082", refresh()); // counter 1
    }

    @Test
    public void aScanWithoutKeyOpensTheKeyPageAndTheTypedKeyActivatesWithItsAlgorithm() throws Exception {
        openTokenTab();
        // An empty cdk with alg 1 makes a QR code with no key, which sends the tab to the key
        // page.
        scan(config("", 1));
        assertTrue(token.getCurrentFragment() instanceof InputKeyFragment);
        View keyPage = token.getCurrentFragment().requireView();
        // a typed key is checked against the logged-in user and this device
        ((EditText) keyPage.findViewById(R.id.et_key)).setText(cdk("alice", tag, System.currentTimeMillis() / 1000 + 600, SECRET32));
        keyPage.findViewById(R.id.tv_active_token).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(token.getCurrentFragment() instanceof IdentityTokenFragment);
        // The first refresh uses counter 0, so the next one gives counter 1.
        refresh();
        assertEquals("119246", refresh()); // alg 1 = HMAC-SHA256, counter 1 (RFC 6238's T = 1)
    }

    @Test
    public void expiredOrMalformedCodesAreRefused() throws Exception {
        openTokenTab();
        // The expiry is one second in the past, so the SDK's expiry check fails.
        String expired = cdk("u-1", tag, System.currentTimeMillis() / 1000 - 1, SECRET);
        scan(config(expired, 0));
        assertEquals(main.getString(R.string.identity_string_active_error), ShadowToast.getTextOfLatestToast());
        // The SDK is called directly to pin down the result behind the toast.
        assertEquals("the SDK's expiry code", -5, CaLocalInterfaceApi.activeCdk(0, "u-1", tag, expired).getCode());
        assertTrue(token.getCurrentFragment() instanceof InactiveFragment);
        // Text that is not authority JSON gives the scan error, which is a different toast from
        // the activation error.
        scan("not a token");
        assertEquals(main.getString(R.string.identity_string_scan_error), ShadowToast.getTextOfLatestToast());
        // Neither refused scan leaves the activation flag set.
        assertFalse(SharedPrefsHelper.getInstance().getBoolean("isPwdActive"));
    }

    @Test
    public void resetFromTheTokenPageReturnsToTheInactivePage() throws Exception {
        openTokenTab();
        scan(config(null, 0));
        // right_view opens a confirmation dialog, and its positive button performs the reset.
        token.getCurrentFragment().requireView().findViewById(R.id.right_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.identity_string_reset_token_success), ShadowToast.getTextOfLatestToast());
        assertTrue(token.getCurrentFragment() instanceof InactiveFragment);
        assertFalse(SharedPrefsHelper.getInstance().getBoolean("isPwdActive"));
    }

    @Test
    public void forcedLogOffFromTheHeartbeatResetsTheToken() throws Exception {
        openTokenTab();
        scan(config(null, 0));
        // what the heartbeat service broadcasts on the server's LOGOUT code
        main.sendBroadcast(new Intent("sdk.nextgenvpn.event.sdkinteractive").setPackage(main.getPackageName())
                .putExtra(app.util.ErrorCodes.code10122, app.util.ErrorCodes.INSTANCE.getLogoutCode()));
        ShadowLooper.idleMainLooper();
        // The login flag is cleared as well as the token page.
        assertFalse(AppSp.INSTANCE.isAccountLogin());
        assertTrue(token.getCurrentFragment() instanceof InactiveFragment);
    }
}
