/*
 * Hook that the cached layout bases call from their init blocks.
 */
package layout

import android.content.Context
import android.util.AttributeSet

interface LayoutInitializer {
    fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
}
