package app.screen

import android.content.Context
import android.content.res.Resources

/**
 * Screen size and orientation.
 */
object ScreenUtils {

    /** [width, height] of the screen in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE of the current configuration. */
    @JvmStatic
    fun getOrientation(): Int = Resources.getSystem().configuration.orientation
}
