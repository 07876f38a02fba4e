/*
 * Runs fingerprint authentication for one Activity and reports its outcomes through
 * AuthenticationCallback. The helper picks one FingerprintAuthenticator implementation once, from
 * the SDK level, and owns the CancellationSignal of the current run, which it hands to that
 * implementation. authenticate calls release first, so a new run cancels the previous signal and
 * lets the implementation drop its dialog. release is also the way to stop a run from outside.
 */
package app.fingerprint;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import security.R;

/**
 * Fingerprint authentication for one Activity: the system's biometric prompt from Android 9, the
 * fingerprint sensor with FingerprintDialog before. Fingerprint unlock is available where the
 * device has fingerprint hardware with at least one fingerprint enrolled.
 */
public class AuthenticationHelper {

    /**
     * Outcomes of one authentication: onAuthenticationSucceeded (sensor) or
     * onAuthenticationSucceeded2 (prompt), onAuthenticationFailed for a finger not recognised,
     * onError with the system's error code, onCancel when the user cancels, onFailure when there
     * is no fingerprint service, onReady once it listens.
     */
    public interface AuthenticationCallback {
        void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);

        void onAuthenticationSucceeded2(BiometricPrompt.AuthenticationResult result);

        void onAuthenticationFailed();

        void onError(int errorCode, String errString);

        void onCancel();

        void onFailure();

        void onReady();
    }

    private final Activity activity;
    private final FingerprintAuthenticator authenticator;
    /**
     * The signal of the run in progress; null before the first authenticate and after release.
     */
    private CancellationSignal cancel;

    private AuthenticationHelper(Activity activity) {
        this.activity = activity;
        // Chosen once per helper: Android 9 or later uses the system prompt, earlier levels use
        // the sensor with its dialog.
        this.authenticator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new PromptAuthenticator() : new SensorAuthenticator();
    }

    public static AuthenticationHelper from(Activity activity) {
        return new AuthenticationHelper(activity);
    }

    public boolean isAvailable() {
        FingerprintManager manager = fingerprintManager();
        // Availability is judged through FingerprintManager even where the prompt is used, so it
        // is false below Android 6, where fingerprintManager() returns null, and when no
        // fingerprint is enrolled.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Starts one authentication; one still running is cancelled first. */
    public void authenticate(boolean isCloseUI, int stage, @NonNull AuthenticationCallback callback) {
        // Cancelling first means the previous run's listening stops and its dialog is dismissed
        // before a fresh signal replaces it.
        release();
        cancel = new CancellationSignal();
        authenticator.authenticate(isCloseUI, stage, cancel, callback);
    }

    public void release() {
        // A signal already cancelled, for example by the dialog's cancel button, is not cancelled
        // again; the field is cleared either way.
        if (cancel != null && !cancel.isCanceled()) {
            cancel.cancel();
        }
        cancel = null;
        authenticator.clear();
    }

    private FingerprintManager fingerprintManager() {
        // FingerprintManager exists from Android 6 (API 23); earlier levels get null, which
        // callers treat as unavailable or as a failure.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.getSystemService(FingerprintManager.class) : null;
    }

    /** Android 9 and later: the system's biometric prompt. */
    private class PromptAuthenticator implements FingerprintAuthenticator {
        @Override
        public void authenticate(boolean isCloseUI, int mStage, @NonNull CancellationSignal cancel,
                                 @NonNull AuthenticationCallback callback) {
            // The builder needs a negative button; tapping it reports onCancel, and all callbacks
            // run on the main thread through the activity's main executor.
            BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                    .setTitle(activity.getString(R.string.sec_str_touch_2_auth))
                    .setNegativeButton(activity.getString(R.string.ui_string_cancel), activity.getMainExecutor(),
                            (dialog, which) -> callback.onCancel())
                    .build();
            prompt.authenticate(cancel, activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    callback.onAuthenticationSucceeded2(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            });
            // onReady follows as soon as the prompt has been asked to authenticate, not when the
            // sensor first reports back.
            callback.onReady();
        }

        /**
         * The prompt is stopped by cancelling the signal in release, so there is no dialog of its
         * own to dismiss here.
         */
        @Override
        public void clear() {
        }
    }

    /** Before Android 9: the fingerprint sensor, with FingerprintDialog showing its state. */
    private class SensorAuthenticator implements FingerprintAuthenticator {
        /**
         * The latest run's dialog, kept so that clear can dismiss it; null when there is none.
         */
        private FingerprintDialog dialog;

        @Override
        public void authenticate(boolean isCloseUI, int mStage, @NonNull CancellationSignal cancel,
                                 @NonNull AuthenticationCallback callback) {
            FingerprintManager manager = fingerprintManager();
            if (manager == null) {
                // Without the fingerprint service no dialog is made, and onFailure is the only
                // callback of this run.
                callback.onFailure();
                return;
            }
            // The dialog is created even when isCloseUI keeps it hidden, so the state updates
            // below always have an object to check.
            dialog = FingerprintDialog.newInstance(mStage);
            dialog.setCallback(new FingerprintDialog.FingerprintCallback() {
                @Override
                public void onAuthenticated() {
                }

                @Override
                public void onCancel() {
                    // Cancelling the shared signal stops the sensor from listening before the
                    // caller hears onCancel.
                    cancel.cancel();
                    callback.onCancel();
                }

                @Override
                public void onDismissed() {
                }
            });
            if (!isCloseUI) {
                dialog.show(activity.getFragmentManager(), "fingerprint");
            }
            // A local copy for the callbacks: if a later run replaces the dialog field, this run's
            // results still reach its own dialog.
            FingerprintDialog shown = dialog;
            // A null crypto object and zero flags ask for a plain fingerprint match with no key
            // bound to it.
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    showState(shown, FingerprintDialog.STATE_SUCCEEDED);
                    callback.onAuthenticationSucceeded(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    showState(shown, FingerprintDialog.STATE_FAILED);
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    showState(shown, FingerprintDialog.STATE_ERROR);
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }, null);
            showState(shown, FingerprintDialog.STATE_TOUCH);
            callback.onReady();
        }

        private void showState(FingerprintDialog shown, int state) {
            // the dialog's views exist once it is shown
            if (shown.statusText != null) {
                shown.updateState(state);
            }
        }

        @Override
        public void clear() {
            // dismissAllowingStateLoss avoids the exception a plain dismiss raises after the
            // activity has saved its state.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismissAllowingStateLoss();
            }
            dialog = null;
        }
    }
}
