/*
 * ARouter provider contract for fingerprint checks: callers ask about availability and enrolment
 * for an Activity, then verify or listen with a FingerprintCallback. That callback is told of
 * success, failure, cancel, error or help, and listening can be stopped or cleared.
 */
package com.dalletec.token.security.unlock.fingerprint

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface IFingerprintManager : IProvider {
    fun isFingerprintAvailable(activity: Activity): Boolean

    fun hasEnrolledFingerprints(activity: Activity): Boolean

    fun startVerify(activity: Activity, callback: FingerprintCallback)

    fun startListening(activity: Activity, callback: FingerprintCallback)

    fun stopListening(activity: Activity, callback: FingerprintCallback)

    fun clear()

    interface FingerprintCallback {
        fun onFailed()

        fun onCancel()

        fun onSuccess()

        fun onError()

        fun onHelp()
    }
}
