package popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import ui.AppResources

/**
 * Banner below the title bar telling why a permission is being asked for.
 */
class PermissionPopup(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(AppResources.layout.ui_popup_permission, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    fun setTitle(title: String) {
        contentView.findViewById<TextView>(AppResources.id.tv_title).text = title
    }

    fun setContent(content: String) {
        contentView.findViewById<TextView>(AppResources.id.tv_content).text = content
    }
}
