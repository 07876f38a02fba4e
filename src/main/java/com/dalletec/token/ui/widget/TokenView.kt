/*
 * Draws a row of rounded outline boxes, one for each character of a code string, and optionally
 * draws each character centered in its box. The sizes are converted from dp and sp to pixels once
 * at construction. onMeasure and onDraw both use the same box, spacing and padding values, so the
 * measured width matches the drawn row. setContent and setShowCode change the state and schedule a
 * redraw.
 */
package com.dalletec.token.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.display.DisplayUtil

class TokenView : View {

    var textSize = 0

    var cornerRadius = 0

    var padding = 0

    lateinit var mPaint: Paint

    var spacing = 0

    var boxSize = 0

    /**
     * The default of six characters gives the view its initial measured width before any content
     * is set.
     */
    private var content = "000000"

    val boxColor = Color.parseColor("#DDE0E3")

    val textColor = Color.parseColor("#373538")

    val isShowCode: Boolean
        /**
         * The explicit JVM name keeps the Java getter as getIsShowCode.
         */
        @JvmName("getIsShowCode")
        get() = showCode

    private var showCode = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initDefaults(context, attrs, defStyleAttr)

    }

    /**
     * At density 1, the spacing is 8 px, the box size is 40 px, the corner radius is 3 px, the
     * padding is 1 px, and the text is 24 px when the font scale is 1.
     */
    private fun initDefaults(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        mPaint = Paint()
        mPaint.isAntiAlias = true
        spacing = DisplayUtil.applyDipToPx(context, 8f).toInt()
        boxSize = DisplayUtil.applyDipToPx(context, 40f).toInt()
        textSize = DisplayUtil.spToPx(context, 24f).toInt()
        cornerRadius = DisplayUtil.applyDipToPx(context, 3f).toInt()
        padding = DisplayUtil.applyDipToPx(context, 1f).toInt()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Empty content draws nothing.
        if (content.isNullOrEmpty())
            return

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = padding.toFloat()
        val cap: Paint.Cap = mPaint.strokeCap

        // These two values are the top and bottom y coordinates shared by every box, so the boxes
        // span from padding to boxSize plus padding vertically.
        val left = padding + 0f
        val right = boxSize + padding.toFloat()
        mPaint.textSize = textSize.toFloat()
        mPaint.textAlign = Paint.Align.CENTER
        val fontMetrics = mPaint.fontMetrics
        // The text baseline is the view's mid-height plus half the font height, minus the descent,
        // which vertically centers the glyphs.
        val textY = (measuredHeight / 2) + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom

        for (i in 0 until content.length) {
            // For example, at density 1 with i equal to 2, boxLeft is (40 + 8) * 2 + 1 = 97 and
            // boxRight is 137.
            val boxLeft = (boxSize + spacing) * i + padding
            val boxRight = boxLeft + boxSize
            mPaint.color = boxColor
            mPaint.style = Paint.Style.STROKE
            canvas?.drawRoundRect(
                boxLeft.toFloat(),
                left,
                boxRight.toFloat(),
                right,
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                mPaint
            )

            if (showCode) {
                val textX = boxLeft + boxSize / 2
                mPaint.color = textColor
                mPaint.style = Paint.Style.FILL
                canvas?.drawText(content[i].toString(), textX.toFloat(), textY, mPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // For example, six characters at density 1 give a width of 40*6 + 5*8 + 2 = 282 and a
        // height of 42.
        val width = (boxSize * content.length + (content.length - 1) * spacing) + padding * 2
        val height = boxSize + padding * 2

        val realWidth: Int = measureSize(width, widthMeasureSpec)
        var realHeight: Int = measureSize(height, heightMeasureSpec)

        setMeasuredDimension(realWidth, realHeight)

    }

    /**
     * Only EXACTLY uses the parent's size. AT_MOST and UNSPECIFIED both return the computed size.
     */
    fun measureSize(adviceSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            else -> adviceSize
        }
    }

    fun setContent(content: String) {
        this.content = content
        // postInvalidate schedules a redraw and may be called from a non-UI thread.
        postInvalidate()
    }

    fun setShowCode(showCode: Boolean) {
        this.showCode = showCode
        postInvalidate()
    }

}
