/*
 * Drives the safety settings screen and the gesture and validation screens it opens, checking each
 * step by the prompt text, toasts, row labels and whether a screen finishes. Before each test, the
 * computation scheduler is replaced by a TestScheduler and the lock watcher is renewed before
 * SafetyActivity is opened. Afterwards the scheduler hook is reset and the stored settings are
 * cleared. Screens are opened the way the user reaches them: a row is clicked, and the next
 * activity is built from the intent that click queued. Gestures are fed as touch strokes over a
 * 3x3 grid of points numbered 0 to 8 row by row.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;
import app.security.SecurityLifecycleCallback;
import com.dalletec.token.main.activity.SafetyActivity;
import com.dalletec.token.security.unlock.gestures.activity.GestureLockActivity;
import com.dalletec.token.security.unlock.gestures.activity.GestureManagerActivity;
import com.dalletec.token.security.unlock.validation.activity.SecurityValidationActivity;
import com.dalletec.token.ui.widget.GestureLockerView;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import prefs.SharedPrefsHelper;

/** Security locks: gesture set, change and turn off, unlock on return, fingerprint switch. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /** The click throttles' clock (RxBinding, RxJava 3). */
    final TestScheduler clicks = new TestScheduler();
    /**
     * Rebuilt before every test; tap, gestureLabel and setGesture all work on this one screen.
     */
    ActivityController<SafetyActivity> safety;

    @Before
    public void openSafety() throws Exception {
        // Any request for the computation scheduler returns the same TestScheduler, so a throttle
        // window only passes when a test calls clicks.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clicks);
        MainActivityTest.routerOnThisApp();
        // the process's lock watcher counts the activities earlier tests left started: a fresh one
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(SecurityLifecycleCallback.getInstance());
        SecurityLifecycleCallback.setInstance(new SecurityLifecycleCallback());
        app.security.SecurityInitializer.INSTANCE.register(RuntimeEnvironment.getApplication());
        safety = Robolectric.buildActivity(SafetyActivity.class).setup();
    }

    /** The settings store (the gesture) outlives a test. */
    @After
    public void forget() {
        // Removes the scheduler hook so later tests get RxJava's real schedulers again.
        RxJavaPlugins.reset();
        SharedPrefsHelper.getInstance().clear(true);
    }

    /**
     * Point p lies at column p % 3 and row p / 3, at the centre of its cell; with a 300-pixel-wide
     * pad the cell is 100, so point 5 is touched at (250, 150). Rows use the same cell size as
     * columns.
     */
    static void draw(Activity screen, int... points) {
        GestureLockerView pad = screen.findViewById(R.id.gestureLocker);
        float cell = pad.getWidth() / 3f;
        // All events share one timestamp and are dispatched synchronously, one DOWN followed by a
        // MOVE for each further point.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (points[i] % 3 + .5f) * cell, (points[i] / 3 + .5f) * cell, 0));
        }
        // Needs at least one point, because with none, reading the last point throws.
        int last = points[points.length - 1];
        // The UP at the last point ends the stroke, and the assertions after a draw depend on
        // that.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (last % 3 + .5f) * cell, (last / 3 + .5f) * cell, 0));
    }

    /**
     * Reads the prompt from the screen's R.id.text view, which the gesture screens use for their
     * instructions.
     */
    static String prompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text)).getText().toString();
    }

    /** Taps a row (a second after the last tap, past the throttle) and opens the screen it starts. */
    <T extends Activity> ActivityController<T> tap(Activity screen, int row, Class<T> next) {
        clicks.advanceTimeBy(1, TimeUnit.SECONDS);
        screen.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        // The intent comes from the one the click queued, so the new screen gets its extras, and
        // setup brings it to resumed; the caller must close the controller.
        return Robolectric.buildActivity(next, MainActivityTest.nextStarted(next)).setup();
    }

    String gestureLabel() {
        // Pausing and resuming lets any refresh the screen does on resume run before the row's
        // right label is read.
        safety.pause().resume();
        return ((TextView) safety.get().findViewById(R.id.item_gestures_unlock).findViewById(R.id.tv_right_label)).getText().toString();
    }

    /**
     * Only for the first gesture: with no gesture set, the row opens GestureLockActivity, which
     * takes the same stroke twice (enter, then confirm) and finishes.
     */
    void setGesture(int... points) {
        try (ActivityController<GestureLockActivity> lock = tap(safety.get(), R.id.item_gestures_unlock, GestureLockActivity.class)) {
            draw(lock.get(), points);
            draw(lock.get(), points);
            assertTrue(lock.get().isFinishing());
        }
    }

    @Test
    public void setGestureDrawnTwice() {
        try (ActivityController<GestureLockActivity> c = tap(safety.get(), R.id.item_gestures_unlock, GestureLockActivity.class)) {
            GestureLockActivity lock = c.get();
            // Three points are too few, so only a toast appears and the prompt is not checked.
            draw(lock, 0, 1, 2);
            assertEquals(lock.getString(R.string.sec_str_connect_point), ShadowToast.getTextOfLatestToast());
            // Four points are accepted and the prompt asks for the gesture again.
            draw(lock, 0, 1, 2, 5);
            assertEquals(lock.getString(R.string.gl_str_redraw_pwd), prompt(lock));
            // A second stroke that differs (4 instead of 5 at the end) gives the mismatch prompt.
            draw(lock, 0, 1, 2, 4);
            assertEquals(lock.getString(R.string.gl_str_different_input), prompt(lock));
            // A new pair of matching strokes is still accepted after the mismatch and finishes the
            // screen.
            draw(lock, 0, 4, 8, 7);
            draw(lock, 0, 4, 8, 7);
            assertTrue(lock.isFinishing());
        }
        assertEquals(safety.get().getString(R.string.main_string_has_open), gestureLabel());
    }

    /** The lock watcher times the return with the wall clock, which Robolectric leaves running. */
    static void leftAgo(long ms) throws Exception {
        // Overwrites the private lastCheckTime of the current watcher; leftAgo(61_000) makes the
        // last check appear 61 s old. Renaming that field makes this throw NoSuchFieldException.
        java.lang.reflect.Field left = SecurityLifecycleCallback.class.getDeclaredField("lastCheckTime");
        left.setAccessible(true);
        left.setLong(SecurityLifecycleCallback.getInstance(), System.currentTimeMillis() - ms);
    }

    @Test
    public void returnAfterAMinuteAsksForTheGesture() throws Exception {
        // Left column top to bottom, then bottom middle.
        setGesture(0, 3, 6, 7);
        safety.pause().stop();
        // The time is back-dated after stop and before restart, so it is the value the watcher
        // sees on return; 30 s is under the minute.
        leftAgo(30_000);
        safety.restart().resume();
        assertNull("back within a minute: no lock", MainActivityTest.nextStarted(SecurityValidationActivity.class));
        safety.pause().stop();
        // 61 s is past the minute, so the return should queue SecurityValidationActivity.
        leftAgo(61_000);
        safety.restart().resume();
        Intent unlock = MainActivityTest.nextStarted(SecurityValidationActivity.class);
        assertNotNull("back after a minute: the lock", unlock);
        ActivityController<SecurityValidationActivity> c = Robolectric.buildActivity(SecurityValidationActivity.class, unlock).setup();
        // A stroke that differs only in its last point (8 instead of 7) leaves the validation
        // screen open.
        draw(c.get(), 0, 3, 6, 8);
        assertFalse(c.get().isFinishing());
        draw(c.get(), 0, 3, 6, 7);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void changeAsksTheOldGestureThenTurnOff() {
        // With a gesture set, the same row now opens GestureManagerActivity instead of the lock
        // screen.
        setGesture(0, 1, 2, 5);
        try (ActivityController<GestureManagerActivity> manager = tap(safety.get(), R.id.item_gestures_unlock, GestureManagerActivity.class);
             ActivityController<GestureLockActivity> c = tap(manager.get(), R.id.item_update_gesture, GestureLockActivity.class)) {
            GestureLockActivity lock = c.get();
            assertEquals(lock.getString(R.string.gl_str_old_pwd), prompt(lock));
            // A wrong old gesture keeps the screen asking for the old one.
            draw(lock, 2, 4, 6, 8);
            assertEquals(lock.getString(R.string.gl_str_old_pwd), prompt(lock));
            draw(lock, 0, 1, 2, 5);
            assertEquals(lock.getString(R.string.gl_str_enter_new_pwd), prompt(lock));
            // The new gesture 2,4,6,8 is entered and confirmed, which finishes the screen.
            draw(lock, 2, 4, 6, 8);
            draw(lock, 2, 4, 6, 8);
            assertTrue(lock.isFinishing());
        }
        try (ActivityController<GestureManagerActivity> manager = tap(safety.get(), R.id.item_gestures_unlock, GestureManagerActivity.class);
             ActivityController<GestureLockActivity> c = tap(manager.get(), R.id.item_disable_gesture, GestureLockActivity.class)) {
            // Turning off asks for the current gesture, so the replaced 0,1,2,5 is refused and
            // 2,4,6,8 is accepted.
            draw(c.get(), 0, 1, 2, 5);
            assertFalse("the old gesture no longer opens", c.get().isFinishing());
            draw(c.get(), 2, 4, 6, 8);
            assertTrue(c.get().isFinishing());
        }
        // After turning off, the row's label goes back to the not-open text.
        assertEquals(safety.get().getString(R.string.main_string_not_open), gestureLabel());
    }

    @Test
    public void fingerprintSwitchWithAnEnrolledFingerprint() {
        FingerprintManager sensor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager device = Shadow.extract(sensor);
        // Hardware present and one enrolled fingerprint make the sensor report as usable.
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        // Resumed again so the screen reads the sensor state set above before the switch is
        // checked.
        safety.pause().resume();
        Switch fingerprint = safety.get().findViewById(R.id.item_fingerprint_unlock).findViewById(R.id.switch_view);
        assertFalse(fingerprint.isChecked());
        // Moves past the click throttle so this click is not dropped.
        clicks.advanceTimeBy(1, TimeUnit.SECONDS);
        fingerprint.performClick();
        ShadowLooper.idleMainLooper();
        // The click must open a biometric prompt; completing it successfully is what turns the
        // switch on.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        // Another resume lets the screen show the stored fingerprint setting on the switch.
        safety.pause().resume();
        assertTrue(fingerprint.isChecked());
        assertEquals(safety.get().getString(R.string.gl_str_check_success), ShadowToast.getTextOfLatestToast());
    }
}
