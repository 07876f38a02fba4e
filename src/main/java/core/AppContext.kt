package core

import android.content.Context
import app.session.AppSession

/**
 * The application context, as the session holds it.
 */
object AppContext {
    @JvmStatic
    val context: Context
        get() = AppSession.getInstance().context
}
