/*
 * Builds a settings row as a ConstraintLayout that inflates a fixed layout into itself and
 * configures it once from XML attributes. initAttributes reads the label, type, right label,
 * drawable, bottom-line and description options, toggles child visibility to match, then recycles
 * the TypedArray. Child views are reached through findItemView, which caches them by id in
 * itemViews. Switch changes are forwarded to an optional SettingItemListener, while setRightLabel
 * and setSwitch update the row after creation.
 */
package com.dalletec.token.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import listener.SettingItemListener
import ui.R

class SettingItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {
    /**
     * Stays null until assigned here or through setOnSettingItemListener; switch changes made
     * before then reach no one.
     */
    var listener: SettingItemListener? = null
    /**
     * Children keyed by resource id, filled lazily by findItemView; the entries stay valid because
     * the layout is inflated only once, in init.
     */
    private val itemViews: MutableMap<Int, View> = mutableMapOf()

    init {
        // Every @JvmOverloads constructor reaches this, and with null attrs obtainStyledAttributes
        // yields defaults: strings null and the booleans false.
        initAttributes(context, attrs, defStyleAttr)
    }
    /**
     * 设置 attr属性
     */
    private fun initAttributes(
        context: Context, attributeSet: AttributeSet?, defStyle: Int
    ) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView)
        val inflater = LayoutInflater.from(context)
        // 创建内容视图
        inflater.inflate(R.layout.ui_laytou_settingview_default, this)
        // 获取数据
        val label = typedArray.getString(R.styleable.SettingItemView_label)
        val labelType = typedArray.getString(R.styleable.SettingItemView_settingItemViewType)

        // Only the exact string "switch" selects the switch; null or any other value shows
        // right_container instead, so exactly one of the two is visible.
        if ("switch" == labelType) {
            findItemView(R.id.switch_view)!!.visibility = VISIBLE
            findItemView(R.id.right_container)!!.visibility = GONE
        } else {
            findItemView(R.id.switch_view)!!.visibility = GONE
            findItemView(R.id.right_container)!!.visibility = VISIBLE
        }
        (findItemView(R.id.switch_view) as Switch).setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChanged(buttonView,isChecked) }

        val rightLabel = typedArray.getString(R.styleable.SettingItemView_rightLabel)
        val rightDrawableRes = typedArray.getDrawable(R.styleable.SettingItemView_rightDrawableRes)
        val showRightDrawable = typedArray.getBoolean(R.styleable.SettingItemView_showRightDrawable,false)
        val showBottomLine = typedArray.getBoolean(R.styleable.SettingItemView_showBottomLine,false)
        val isShowExtraDes = typedArray.getBoolean(R.styleable.SettingItemView_isShowExtraDes,false)
        val itemDesLabel = typedArray.getString(R.styleable.SettingItemView_itemDesLabel)
        // 设置视图
        if (!label.isNullOrEmpty()) {
            findItemView(R.id.tv_label)!!.also { (it as TextView).text = label }
        }
        // If showRightDrawable is true but no drawable is given, setImageDrawable(null) leaves the
        // icon empty; if it is false, the right label's padding is reset to zero on all sides.
        if (showRightDrawable) {
            findItemView(R.id.iv_right)!!.also { (it as AppCompatImageView).setImageDrawable(rightDrawableRes) }
            findItemView(R.id.iv_right)!!.also { (it as AppCompatImageView).visibility = View.VISIBLE }
        } else {
            findItemView(R.id.iv_right)!!.also { (it as AppCompatImageView).visibility = View.GONE }
            findItemView(R.id.tv_right_label)!!.also { (it as TextView).setPadding(0,0,0,0) }
        }
        if (showBottomLine) {
            findItemView(R.id.view_bottom_line)!!.visibility = View.VISIBLE
        } else {
            findItemView(R.id.view_bottom_line)!!.visibility = View.GONE
        }
        if (isShowExtraDes) {
            findItemView(R.id.tv_label_des)!!.also { (it as TextView).visibility = View.VISIBLE }
            // setPadding replaces all four sides, so the label keeps only a 10px bottom padding,
            // and only when description text exists.
            if (!itemDesLabel.isNullOrEmpty()) {
                findItemView(R.id.tv_label)!!.also { (it as TextView).setPadding(0,0,0,10) }
                findItemView(R.id.tv_label_des)!!.also { (it as TextView).text = itemDesLabel }
            }
        } else {
            findItemView(R.id.tv_label_des)!!.also { (it as TextView).visibility = View.GONE }
        }
        if (!rightLabel.isNullOrEmpty()) {
            findItemView(R.id.tv_right_label)!!.also { (it as TextView).text = rightLabel }
        }

        // Must come after the last typedArray read, because a recycled TypedArray can no longer be
        // used.
        typedArray.recycle()
    }

    private fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
       // Reached both by user taps and by setSwitch, because CompoundButton notifies its listener
       // whenever the checked state actually changes.
       listener?.onSwitchChanged(isChecked)
    }

    fun setOnSettingItemListener(listener: SettingItemListener) {
        this.listener = listener
    }

    /**
     * 设置右侧文本标签内容
     */
    fun setRightLabel(label: String) {
        findItemView(R.id.tv_right_label)!!.also { (it as TextView).text = label }
    }

    /**
     * Passing the current value changes nothing and fires no callback; a different value reaches
     * listener through onCheckedChanged.
     */
    fun setSwitch(checked: Boolean) {
        (findItemView(R.id.switch_view) as Switch).isChecked = checked
    }

    //按 id 查找子视图并缓存
    private fun findItemView(id: Int): View? {
        // The return inside getOrPut exits findItemView with null without storing anything, so a
        // missing id is looked up again on each call; callers use !!, so a missing id throws
        // NullPointerException.
        return itemViews.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }
}
