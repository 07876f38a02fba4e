/*
 * Shows a labeled row with left and right text and left and right images, filled from XML
 * attributes at construction. Each setter stores its value and also writes it straight to the
 * matching child view, so the fields and the views stay in step without a central refresh.
 */
package com.dalletec.token.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.AppResources

class CustomInfoView : ConstraintLayout {

    private var leftLabel: String? = null

    private var rightLabel: String? = null

    private var leftDrawable: Drawable? = null

    private var rightDrawable: Drawable? = null
    val TAG = "CustomInfoView"

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(context, attrs, defStyleAttr)
    }


    /**
     * The layout is inflated after the typed array is recycled, and all the child lookups come
     * after the inflation.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, AppResources.styleable.CustomInfoView)
        leftDrawable = a.getDrawable(AppResources.styleable.CustomInfoView_leftDrawableRes)
        rightDrawable = a.getDrawable(AppResources.styleable.CustomInfoView_rightDrawableRes)
        leftLabel = a.getString(AppResources.styleable.CustomInfoView_leftLabel)
        rightLabel = a.getString(AppResources.styleable.CustomInfoView_rightLabel)
        // The showRightDrawable attribute defaults to false, so the right image starts hidden
        // unless the XML enables it.
        val canSelect = a.getBoolean(AppResources.styleable.CustomInfoView_showRightDrawable, false)
        a.recycle()

        LayoutInflater.from(context).inflate(AppResources.layout.ui_layout_custominfoview, this)

        // When a drawable attribute is absent, the image defined in the layout is left as it is.
        if (leftDrawable != null) {
            findViewById<AppCompatImageView>(AppResources.id.iv_left).setImageDrawable(leftDrawable)
        }

        if (rightDrawable != null) {
            findViewById<AppCompatImageView>(AppResources.id.iv_right).setImageDrawable(rightDrawable)
        }

        // A missing label attribute assigns null, which leaves the text view empty.
        findViewById<TextView>(AppResources.id.tv_left).text = leftLabel
        findViewById<TextView>(AppResources.id.tv_right).text = rightLabel

        setRightDrawableVisibility(if (canSelect) VISIBLE else GONE)
    }

    fun setLeftDrawable(drawable: Drawable) {
        this.leftDrawable = drawable
        findViewById<AppCompatImageView>(AppResources.id.iv_left).setImageDrawable(drawable)
    }

    fun setRightDrawable(drawable: Drawable) {
        this.rightDrawable = drawable
        findViewById<AppCompatImageView>(AppResources.id.iv_right).setImageDrawable(drawable)
    }

    fun setLeftLabel(label: String) {
        this.leftLabel = label;
        findViewById<TextView>(AppResources.id.tv_left).text = label;
    }

    fun setRightLabel(label: String) {
        this.rightLabel = label;
        findViewById<TextView>(AppResources.id.tv_right).text = label;
    }

    /**
     * The color argument must be a resolved ARGB color, not a resource id.
     */
    fun setRightLabelColor(@ColorInt color: Int) {
        findViewById<TextView>(AppResources.id.tv_right).setTextColor(color)
    }

    /**
     * The visibility argument takes the View.VISIBLE, INVISIBLE or GONE constants, and it applies
     * only to the right image.
     */
    fun setRightDrawableVisibility(visibility: Int){
        findViewById<AppCompatImageView>(AppResources.id.iv_right).visibility = visibility
    }


}
