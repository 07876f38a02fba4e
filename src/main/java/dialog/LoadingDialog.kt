/*
 * Shows a dialog that cannot be cancelled by the user, with an endlessly rotating image and an
 * optional line of text. Each constructor sets up the layout and animator before touching any
 * view, then fills in the text and, in one case, the image. show starts the rotation and dismiss
 * cancels it.
 */
package dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ui.AppResources

/**
 * 加载动画对话框
 */
class LoadingDialog : Dialog {

    private lateinit var animator: ObjectAnimator
    private var showText = false

    constructor(context: Context, content: String) : super(context, AppResources.style.CustomDialog) {
        this.showText = true
        initAnimator()
        setText(content)
    }

    /**
     * Uses the ui_string_loading resource as the text.
     */
    constructor(context: Context) : this(context, context.getString(AppResources.string.ui_string_loading))

    constructor(
        context: Context,
        content: String,
        imgRes: Int,
        isShowText: Boolean = true
    ) : super(context, AppResources.style.CustomDialog) {
        // This must be set before setText, which reads showText to decide whether the text view is
        // visible.
        this.showText = isShowText
        initAnimator()
        setText(content)
        setImageResource(imgRes)
    }

    override fun dismiss() {
        super.dismiss()
        animator.cancel()
    }

    fun setText(value: String) {
        findViewById<TextView>(AppResources.id.tv).apply {
            visibility = if (showText) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = value
        }
    }

    override fun show() {
        super.show()
        animator.start()
    }

    @SuppressLint("Recycle")
    private fun initAnimator(){
        setContentView(AppResources.layout.ui_loading_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Rotates the image from 0 to 360 degrees every 2000 ms, and with INFINITE repeats it
        // loops until dismiss cancels it.
        animator = ObjectAnimator.ofFloat(findViewById<ImageView>(AppResources.id.iv), "rotation", 0f, 360f)
        animator.duration = 2 * 1000L
        animator.setAutoCancel(false)
        animator.repeatCount = ValueAnimator.INFINITE
    }

    /**
     * Changing this only updates the flag; the text view's visibility follows it on the next
     * setText call.
     */
    var isShowText: Boolean
        get() = showText
        set(value) {showText = value}

    fun setTextSize(value: Float) {
        findViewById<TextView>(AppResources.id.tv).textSize = value
    }

    fun setImageResource(value: Int) {
        findViewById<ImageView>(AppResources.id.iv).setImageResource(value)
    }
}
