/*
 * Contract for starting a fingerprint scan that takes a CancellationSignal and an
 * AuthenticationHelper callback, plus a clear hook.
 */
package app.fingerprint;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;

public interface FingerprintAuthenticator {
    /**
     * 指紋認證
     */
    void authenticate(boolean isCloseUI, int mStage,
                      @NonNull CancellationSignal cancel,
                      @NonNull AuthenticationHelper.AuthenticationCallback callback);

    void clear();

}
