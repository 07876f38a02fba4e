package popup

import android.app.Activity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import ui.AppResources

/**
 * Banner below the certificate screen's title bar saying the new certificate was issued.
 */
class CertSuccessPopupWindow(activity: Activity) : PopupWindow(
    TextView(activity).apply { setText(AppResources.string.setting_cert_apply_success) },
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
)
