/*
 * Shows a confirmation dialog that cannot be cancelled by the user. Its title, subtitle, content,
 * icon, description block and buttons all come from fields set before the dialog is first shown.
 * The internal setters only store values, and onCreate inflates the layout and reads every field
 * once, so values set after creation are not applied. Styling runs in a fixed order: text views
 * first, then the DialogStyle branch, then the ButtonMode branch, so later steps can override
 * visibility set by earlier ones. Button clicks go to ButtonListener, and the close-reason button
 * goes to CancelListener, each receiving this dialog.
 */
package dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.display.DisplayUtil
import ui.AppResources

/**
 * 确认对话框
 */
class ConfirmDialog @SuppressLint("UseCompatLoadingForDrawables") constructor(context: Context) :
    Dialog(context, AppResources.style.CustomDialog) {
    /**
     * A null or empty title, subtitle, unregisterDesc or content means the matching view is
     * hidden, because onCreate checks each with isNullOrEmpty.
     */
    private var title: String? = null
    private var subtitle: String? = null
    private var unregisterDesc: String? = null
    private var content: String? = null
    private var negativeText: String = ""
    private var positiveText: String = ""

    /**
     * These UNKNOWN defaults fall into the else branches: with no style, the icon and tv_positive
     * are hidden, and with no button mode, the whole button container is hidden.
     */
    private var style: DialogStyle = DialogStyle.UNKNOWN
    private var buttonMode: ButtonMode = ButtonMode.UNKNOWN

    /**
     * When this is null, button clicks do nothing, because every handler calls it through a safe
     * call.
     */
    private var buttonListener: ButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findViewById below, since the views exist only once the layout
        // has been set as content.
        initView()
        // Outside touches and the back key are both ignored, so the dialog stays until code
        // dismisses it, for example a listener calling dismiss on the dialog passed to it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Title and subtitle share one slot: each non-empty value hides the other view, and the
        // subtitle check runs second. So with title "A" and subtitle "B", only extend_title shows,
        // with "B"; with neither set, both views are gone.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(AppResources.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(AppResources.id.tv_title).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.tv_title).text = title
            findViewById<TextView>(AppResources.id.extend_title).visibility = View.GONE
        }
        if (content.isNullOrEmpty()) {
            findViewById<TextView>(AppResources.id.tv_content).visibility = View.GONE
        } else {
            findViewById<TextView>(AppResources.id.tv_content).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.tv_content).text = content
        }
        if (subtitle.isNullOrEmpty()) {
            findViewById<TextView>(AppResources.id.extend_title).visibility = View.GONE
        } else {
            findViewById<TextView>(AppResources.id.extend_title).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.extend_title).text = subtitle
            findViewById<TextView>(AppResources.id.tv_title).visibility = View.GONE
        }
        // The description block is filled only for DOUBLESTYLE and UNREGISTER; for other styles a
        // non-empty unregisterDesc leaves both description views as the layout defines them.
        // DOUBLESTYLE ends with unregister_des showing unregisterDesc and logout_device_des
        // hidden, while UNREGISTER shows both.
        if (unregisterDesc.isNullOrEmpty()) {
            findViewById<TextView>(AppResources.id.unregister_des).visibility = View.GONE
        } else if (style == DialogStyle.DOUBLESTYLE) {
            findViewById<TextView>(AppResources.id.unregister_des).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.unregister_des).text = content
            findViewById<TextView>(AppResources.id.logout_device_des).visibility = View.GONE
            findViewById<TextView>(AppResources.id.unregister_des).text = unregisterDesc
        } else if (style == DialogStyle.UNREGISTER) {
            findViewById<TextView>(AppResources.id.unregister_des).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.logout_device_des).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.id.unregister_des).text = unregisterDesc
        }
        // WARNING, ERROR and STANDARD hide the extended layout and show an icon, with WARNING and
        // STANDARD both loading ic_warning. UNREGISTER shows the extended layout with the
        // close-reason button, and DOUBLESTYLE shows it with the manage_operator row instead.
        when (style) {
            DialogStyle.WARNING -> {
                findViewById<RelativeLayout>(AppResources.id.extend_dia_layout).visibility =
                    View.GONE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).setImageDrawable(
                    context.resources.getDrawable(
                        AppResources.drawable.ic_warning
                    )
                )
            }
            DialogStyle.ERROR -> {
                findViewById<RelativeLayout>(AppResources.id.extend_dia_layout).visibility =
                    View.GONE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).setImageDrawable(
                    context.resources.getDrawable(
                        AppResources.drawable.ic_error
                    )
                )
            }
            DialogStyle.STANDARD -> {
                findViewById<RelativeLayout>(AppResources.id.extend_dia_layout).visibility =
                    View.GONE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).setImageDrawable(
                    context.resources.getDrawable(
                        AppResources.drawable.ic_warning
                    )
                )
            }
            DialogStyle.UNREGISTER -> {
                // This hiding is undone when the button mode is POSITIVE or POSITIVE_AND_NEGATIVE,
                // because the mode step later sets tv_positive visible.
                findViewById<TextView>(AppResources.id.tv_positive).visibility = View.GONE
                findViewById<RelativeLayout>(AppResources.id.extend_dia_layout).visibility =
                    View.VISIBLE
                findViewById<Button>(AppResources.id.tv_close_reason).visibility = View.VISIBLE
                findViewById<LinearLayout>(AppResources.id.manage_operator).visibility = View.GONE
            }
            DialogStyle.DOUBLESTYLE -> {
                findViewById<RelativeLayout>(AppResources.id.extend_dia_layout).visibility =
                    View.VISIBLE
                findViewById<Button>(AppResources.id.tv_close_reason).visibility = View.GONE
                findViewById<LinearLayout>(AppResources.id.manage_operator).visibility =
                    View.VISIBLE
            }
            else -> {
                // For example, style UNKNOWN with mode POSITIVE hides tv_positive here, then the
                // mode step shows it again, stretched across the container.
                findViewById<TextView>(AppResources.id.tv_positive).visibility = View.GONE
                findViewById<AppCompatImageView>(AppResources.id.iv_style).visibility = View.GONE
            }
        }

        // Both the standard pair and the manage_operator pair get the same texts, so whichever row
        // the style shows reads the same.
        findViewById<TextView>(AppResources.id.manage_tv_negative).text = negativeText
        findViewById<TextView>(AppResources.id.manage_tv_positive).text = positiveText
        findViewById<TextView>(AppResources.id.tv_negative).text = negativeText
        findViewById<TextView>(AppResources.id.tv_positive).text = positiveText
        // Each pair maps to the same callbacks: tv_negative and manage_tv_negative call
        // onNegative, while tv_positive and manage_tv_positive call onPositive.
        findViewById<TextView>(AppResources.id.tv_negative).setOnClickListener {
            buttonListener?.onNegative(this)
        }

        findViewById<TextView>(AppResources.id.tv_positive).setOnClickListener {
            buttonListener?.onPositive(this)
        }

        findViewById<TextView>(AppResources.id.manage_tv_negative).setOnClickListener {
            buttonListener?.onNegative(this)
        }

        findViewById<TextView>(AppResources.id.manage_tv_positive).setOnClickListener {
            buttonListener?.onPositive(this)
        }

        // The close-reason button reports through the separate CancelListener, not ButtonListener.
        findViewById<Button>(AppResources.id.tv_close_reason).setOnClickListener {
            cancelListener?.onCancel(this)
        }

        // This step runs last, so its visibility choices override the style step for tv_positive.
        // Any mode other than the three listed, UNKNOWN included, hides the whole button
        // container.
        when (buttonMode) {
            ButtonMode.POSITIVE -> {
                findViewById<ConstraintLayout>(AppResources.id.button_container).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.id.tv_negative).visibility = View.GONE
                findViewById<TextView>(AppResources.id.tv_positive).visibility = View.VISIBLE
                // A single button gets width 0 and constraints to both parent sides, so it spans
                // the full container width.
                findViewById<TextView>(AppResources.id.tv_positive).stretchToParent()
            }
            ButtonMode.NEGATIVE -> {
                findViewById<ConstraintLayout>(AppResources.id.button_container).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.id.tv_negative).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.id.tv_positive).visibility = View.GONE
                findViewById<TextView>(AppResources.id.tv_negative).stretchToParent()
            }
            ButtonMode.POSITIVE_AND_NEGATIVE -> {
                findViewById<ConstraintLayout>(AppResources.id.button_container).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.id.tv_negative).visibility = View.VISIBLE
                findViewById<TextView>(AppResources.id.tv_positive).visibility = View.VISIBLE
                // The two buttons constrain to each other, forming a horizontal chain: negative's
                // right edge to positive's left, and positive's left edge to negative's right.
                // With width 0 each, they share the row equally, and the gap between them is the
                // sum of the two 12f margins after DisplayUtil.applyDipToPx.
                findViewById<TextView>(AppResources.id.tv_negative)
                    .layoutParams = (findViewById<TextView>(AppResources.id.tv_negative)
                    .layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        width = 0
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToLeft = findViewById<TextView>(AppResources.id.tv_positive).id
                        rightMargin = DisplayUtil.applyDipToPx(context, 12f).toInt()
                    }
                findViewById<TextView>(AppResources.id.tv_positive)
                    .layoutParams = (findViewById<TextView>(AppResources.id.tv_positive)
                    .layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        width = 0
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        leftToRight = findViewById<TextView>(AppResources.id.tv_negative).id
                        leftMargin = DisplayUtil.applyDipToPx(context, 12f).toInt()

                    }
            }else -> {
            findViewById<ConstraintLayout>(AppResources.id.button_container).visibility = View.GONE
            }
        }
    }

    /**
     * This throws ClassCastException if the TextView's parent is not a ConstraintLayout, because
     * layoutParams is cast directly. Assigning layoutParams back makes the view request a new
     * layout.
     */
    private fun TextView.stretchToParent() {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                width = 0
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            }
    }

    private fun initView(){
        // This is called first in onCreate, and the layout must contain every id looked up there.
        setContentView(AppResources.layout.ui_dilaog_confirm)
    }

    /**
     * The setters below only store values, which take effect when onCreate runs; for a Dialog that
     * happens once, on first show or create.
     */
    internal fun setStyle(style: DialogStyle){
        this.style = style
    }

    internal fun setButtonMode(style: ButtonMode) {
        this.buttonMode = style
    }

    internal fun setContent(content: String){
        this.content = content
    }

    internal fun setTitle(title: String){
        this.title = title
    }

    internal fun setButtonListener(listener: ButtonListener){
        this.buttonListener = listener
    }

    internal fun setSubtitle(title: String){
        this.subtitle = title
    }

    internal fun setUnregisterDesc(title: String){
        this.unregisterDesc = title
    }

    internal fun setNegativeText(negativeText: String){
        this.negativeText = negativeText
    }

    internal fun setPositiveText(positiveText: String){
        this.positiveText = positiveText
    }

    /**
     * Read by the tv_close_reason handler in onCreate; when null, that button has no effect.
     */
    private var cancelListener: CancelListener? = null
    internal fun setCancelListener(listener: CancelListener){
        this.cancelListener = listener
    }
}
