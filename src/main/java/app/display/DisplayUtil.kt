/*
 * Converts dip and sp sizes to device pixels through the context's display metrics, returning
 * unrounded fractional pixel values.
 */
package app.display

import android.content.Context
import android.util.TypedValue

object DisplayUtil {
    fun applyDipToPx(context: Context, dip: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.resources.displayMetrics)

    fun spToPx(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
}
