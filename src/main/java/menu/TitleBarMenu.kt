package menu

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * Drop-down under the token page's title bar, closed by a touch outside it. The code names none of
 * its entries, so it opens as an empty list; it is reached only through the title bar's left
 * button, which FeatureFlags.isShowLeftButton keeps hidden.
 */
class TitleBarMenu(activity: Activity) : PopupWindow(
    LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL },
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    init {
        isOutsideTouchable = true
    }
}
