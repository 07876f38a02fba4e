/*
 * LinearLayout base that runs initAttributes during construction and remembers child lookups by id
 * until clearCache empties the map.
 */
package layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

abstract class CachedLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LayoutInitializer {

    // Declared before the init block so the cache exists while initAttributes runs
    private val viewCache = mutableMapOf<Int, View>()

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    fun clearCache() = viewCache.clear()

    fun findCachedView(id: Int): View? {
        // If the lookup finds nothing, the method returns early without storing anything, so a
        // later call searches again; views that were found stay cached until clearCache.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
