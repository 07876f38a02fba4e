/*
 * Builds a title bar from an inflated layout that has left, right, left-center and right-near
 * image slots and two text views, configured from XML attributes or from setters. Each setter
 * stores its value in a field and then calls updateViews, which pushes all stored drawables and
 * texts onto the child views. Clicks on the slot containers arrive at onClick, which forwards them
 * to a TitleBarListener or a TextClickListener supplied by the caller. The layout must be inflated
 * before updateViews or any other lookup runs, because every child view is found by id on each
 * call.
 */
package com.dalletec.token.ui.titile

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import titlebar.TextClickListener
import titlebar.TitleBarListener
import ui.AppResources

class TitleBar : LinearLayout, View.OnClickListener {

    private var leftDrawable: Drawable? = null
    private var rightDrawable: Drawable? = null
    var leftCenterDrawable: Drawable? = null
    var rightNearDrawable: Drawable? = null
    /**
     * Controls whether right-near clicks are forwarded; it is set from the XML attribute and by
     * setRightVisible.
     */
    var showRightNear = false
    private var titleText: String? = null
    private var centerTitleText: String? = null
    private var titleBarListener: TitleBarListener? = null
    private var textClickListener: TextClickListener? = null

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
     * The attributes are read into fields and the typed array is recycled before inflation, so
     * nothing may read the array afterwards.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, AppResources.styleable.TitleBar)
        leftDrawable = a.getDrawable(AppResources.styleable.TitleBar_leftDrawableRes)
        rightDrawable = a.getDrawable(AppResources.styleable.TitleBar_rightDrawableRes)
        leftCenterDrawable = a.getDrawable(AppResources.styleable.TitleBar_leftDrawableRes2)
        rightNearDrawable =
            a.getDrawable(AppResources.styleable.TitleBar_rightDrawableRes2)

        titleText = a.getString(AppResources.styleable.TitleBar_text)
        centerTitleText = a.getString(AppResources.styleable.TitleBar_center_text)
        val dividerVisible = a.getBoolean(AppResources.styleable.TitleBar_dividerVisible, false)
        val isTipVisible = a.getBoolean(AppResources.styleable.TitleBar_isTipVisible, false)
        showRightNear = a.getBoolean(AppResources.styleable.TitleBar_isShowRightNearRes, false)
        a.recycle()

        // This inflates the children into this LinearLayout, and every later findViewById depends
        // on it, including the one in updateViews.
        LayoutInflater.from(context).inflate(AppResources.layout.ui_layout_titilebar, this)

        Log.d("Mytitlebar", "initView: ==isShowRightNearRes=$showRightNear")

        updateViews()

        // This view is the click target for all five containers, and onClick tells them apart by
        // id.
        findViewById<FrameLayout>(AppResources.id.left_view).setOnClickListener(this)
        findViewById<LinearLayout>(AppResources.id.right_view).setOnClickListener(this)
        findViewById<TextView>(AppResources.id.tv2).setOnClickListener(this)
        findViewById<FrameLayout>(AppResources.id.left_view2).setOnClickListener(this)
        findViewById<FrameLayout>(AppResources.id.right_view_near).setOnClickListener(this)

        // The divider is hidden unless the dividerVisible attribute is true, because the attribute
        // defaults to false.
        if (dividerVisible) {
            findViewById<View>(AppResources.id.divider).visibility = View.VISIBLE
        } else {
            findViewById<View>(AppResources.id.divider).visibility = View.GONE
        }

        // The tip image ends up shown only if leftCenterDrawable is non-null, because updateViews
        // runs afterwards and hides iv_left2 when that drawable is null.
        if (isTipVisible) {
            findViewById<AppCompatImageView>(AppResources.id.iv_left2).visibility = View.VISIBLE
            updateViews()
        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_left2).visibility = View.GONE
            updateViews()
        }

        // For iv_right_near, updateViews only sets a drawable and never changes visibility, so
        // this flag alone decides whether the image shows.
        if (showRightNear) {
            findViewById<AppCompatImageView>(AppResources.id.iv_right_near).visibility = View.VISIBLE
            updateViews()
        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_right_near).visibility = View.GONE
            updateViews()
        }

    }

    fun setLeftDrawable(drawable: Drawable) {
        leftDrawable = drawable
        updateViews()
    }

    fun setRightDrawable(drawable: Drawable) {
        rightDrawable = drawable
        updateViews()
    }

    fun setLeftCenDraw(drawable: Drawable) {
        leftCenterDrawable = drawable
        updateViews()
    }

    fun setRightCenDraw(drawable: Drawable) {
        rightNearDrawable = drawable
        updateViews()
    }

    /**
     * This updates both the image visibility and the flag that onClick checks before forwarding
     * right-near clicks.
     */
    fun setRightVisible(boolean: Boolean) {
        showRightNear = boolean
        if (boolean) {
            findViewById<AppCompatImageView>(AppResources.id.iv_right_near).visibility = View.VISIBLE

        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_right_near).visibility = View.GONE

        }
        updateViews()
    }

    /**
     * This sets only the visibility of iv_left2. The following updateViews still hides it when
     * leftCenterDrawable is null.
     */
    fun setTipVisible(boolean: Boolean) {
        if (boolean) {
            findViewById<AppCompatImageView>(AppResources.id.iv_left2).visibility = View.VISIBLE

        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_left2).visibility = View.GONE

        }
        updateViews()
    }

    fun setTitleText(text: String) {
        titleText = text
        updateViews()
    }

    fun setCenterTitleText(text: String) {
        centerTitleText = text
        updateViews()
    }

    /**
     * This method only sets drawables and texts or hides image views; it never makes any view
     * visible. A null title text is assigned as is.
     */
    private fun updateViews() {

        // When no left drawable is set, the image is hidden rather than cleared.
        if (leftDrawable != null) {
            findViewById<AppCompatImageView>(AppResources.id.iv_left).setImageDrawable(leftDrawable)

        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_left).visibility = View.GONE

        }

        if (rightDrawable != null) {
            findViewById<AppCompatImageView>(AppResources.id.iv_right).setImageDrawable(rightDrawable)

        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_right).visibility = View.GONE

        }

        findViewById<TextView>(AppResources.id.tv).text = titleText
        findViewById<TextView>(AppResources.id.tv2).text = centerTitleText

        if (leftCenterDrawable != null) {
            findViewById<AppCompatImageView>((AppResources.id.iv_left2)).setImageDrawable(leftCenterDrawable)

        } else {
            findViewById<AppCompatImageView>(AppResources.id.iv_left2).visibility = View.GONE

        }

        // When rightNearDrawable is null, the image is left untouched, unlike the other three
        // slots.
        if (rightNearDrawable != null) {
            findViewById<AppCompatImageView>(AppResources.id.iv_right_near).setImageDrawable(rightNearDrawable)

        }
    }

    /**
     * The state argument is expected to be one of View.VISIBLE, INVISIBLE or GONE, because it is
     * passed straight to visibility.
     */
    fun setLeftButtonVisibility(state: Int) {
        if (findViewById<FrameLayout>(AppResources.id.left_view) != null) {
            findViewById<FrameLayout>(AppResources.id.left_view).visibility = state
        }
    }

    fun setRightButtonVisibility(state: Int) {
        findViewById<LinearLayout>(AppResources.id.right_view).visibility = state
    }

    fun setTextClickListener(listener: TextClickListener) {
        textClickListener = listener
    }

    fun setTitleBarListener(listener: TitleBarListener) {
        titleBarListener = listener
    }

    /**
     * The dispatch is keyed by view id. A missing listener is skipped through the safe calls, so a
     * click without a listener does nothing.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            // A left click fires three callbacks in this fixed order: onLeftClick, then onBack,
            // then onBackClick.
            AppResources.id.left_view -> titleBarListener?.run { onLeftClick(); onBack(); onBackClick() }
            // A right click fires onRightClick, then onRefresh, then onTextClick.
            AppResources.id.right_view -> titleBarListener?.run { onRightClick(); onRefresh(); onTextClick() }
            AppResources.id.left_view2 -> textClickListener?.onLeftCenterClick()
            AppResources.id.right_view_near -> {
                Log.d("Mytitlebar", "initView: =22=isShowRightNearRes=$showRightNear")
                // Right-near clicks reach the listener only while showRightNear is true, even if
                // the container itself is visible.
                if (showRightNear) {
                    textClickListener?.onRightNearClick()

                }
            }
        }
    }


}
