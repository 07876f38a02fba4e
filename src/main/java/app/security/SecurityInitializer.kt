/*
 * Hands app-wide registration and check-time recording to the single SecurityLifecycleCallback
 * instance.
 */
package app.security

import android.app.Application

object SecurityInitializer {
    fun recordCheckTime() {
        SecurityLifecycleCallback.instance.recordCheckTime()
    }

    fun register(context: Application) {
        context.registerActivityLifecycleCallbacks(SecurityLifecycleCallback.instance)
    }
}
