/*
 * Draws an edit text with no background and a filled bar along its bottom edge, whose colour and
 * thickness come from XML attributes. Typing recolours the bar and, when the clearable attribute
 * is on, shows a trailing clear icon while there is text; a release in the rightmost 50 pixels of
 * the visible area empties the text.
 */
package com.dalletec.token.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import d3.AppResources
import app.display.DisplayUtil

class UnderLineEditText : AppCompatEditText {

    /**
     * Nullable, but every check compares it with true, so null acts like false.
     */
    private var clearable: Boolean? = false

    private lateinit var linePaint: Paint

    // 用于绘制 下划线的高度
    private var lineHeight = 0f
    private var clearDrawable: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    @SuppressLint("ResourceAsColor")
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Removes the default background so the bar drawn in onDraw is the only underline.
        setBackground(null)
        val array =
            context.obtainStyledAttributes(attrs, AppResources.styleable.UnderLineEditText)
        val lineColor = array.getColor(
            AppResources.styleable.UnderLineEditText_underLineColor,
            ContextCompat.getColor(context, AppResources.color.login_color_under_line)
        )
        // Defaults to 1dp converted to pixels when the attribute is missing.
        lineHeight = array.getDimension(
            AppResources.styleable.UnderLineEditText_underLineHeight,
            DisplayUtil.applyDipToPx(context, 1F)
        )
        clearable = array.getBoolean(AppResources.styleable.UnderLineEditText_isClearAble, false)
        clearDrawable = ContextCompat.getDrawable(context, AppResources.drawable.onkeyclear)
        array.recycle()

        linePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = lineColor
        }
        // Added after linePaint is assigned, so the setPaintColor call below never reaches an
        // unassigned lateinit paint.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every text change, clearing included, switches the bar to a fixed colour; no
                // code in this class restores the attribute colour.
                setPaintColor(ContextCompat.getColor(context, AppResources.color.colorClicksBackground))
                updateClearIcon()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    @SuppressLint("ResourceAsColor")
    private fun updateClearIcon() {
        val textLength = length()
        // The icon shows only when clearable and there is at least one character; otherwise all
        // compound drawables are removed.
        if (clearable == true && textLength > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null)
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Fills a full-width band lineHeight pixels tall over what super drew; e.g. height 120 and
     * lineHeight 3 give a band from y 117 to 120.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // draw line
        canvas?.drawRect(
            0F, (measuredHeight - lineHeight),
            measuredWidth.toFloat(), measuredHeight.toFloat(), linePaint
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Clear
        if (clearable == true && event?.action == MotionEvent.ACTION_UP) {
            val eventX: Float = event.rawX
            val eventY: Float = event.rawY
            val rect: Rect? = Rect()
            this.getGlobalVisibleRect(rect)
            // Narrows the hit area to the last 50 pixels: a visible right edge of 600 gives left
            // 550, so a release at x 570 inside the vertical bounds clears the text.
            rect?.left = rect?.right?.minus(50) ?: 0    // 50: iconWidth
            if (rect?.contains(eventX.toInt(), eventY.toInt()) == true) {
                setText("")
            }
        }
        // The event still goes to the default handling, whether or not the text was cleared.
        return super.onTouchEvent(event)
    }

    fun setPaintColor(colorCode: Int) {
        linePaint.color = colorCode
        // Requests a redraw so onDraw picks up the new paint colour.
        postInvalidate()
        invalidate()
    }
}
