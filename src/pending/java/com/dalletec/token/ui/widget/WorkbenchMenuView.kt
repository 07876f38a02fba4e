/*
 * Inflates a menu bar into itself and wires its image buttons: one toggles whether the menu
 * container is shown, and the others report home, back and refresh to an optional listener. Child
 * views are looked up by id through a small cache.
 */
package com.dalletec.token.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import d3.AppResources
import i3.WorkbenchListener

class WorkbenchMenuView : ConstraintLayout {

    var extend: Boolean = false
        set(value) {
            // Setting the flag is enough to show or hide the container; the layout must already be
            // inflated.
            field = value
            if (value) {
                (getCachedView(AppResources.id.menu_container) as LinearLayout).visibility = VISIBLE
            } else {
                (getCachedView(AppResources.id.menu_container) as LinearLayout).visibility = GONE
            }
        }

    var listener: WorkbenchListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflation comes first because the extend setter and the click wiring below look children
        // up by id.
        LayoutInflater.from(context).inflate(AppResources.layout.ui_layout_workbench_menu, this)
        context.obtainStyledAttributes(
            attrs,
            AppResources.styleable.WorkbenchMenuView
        ).apply {
            extend = getBoolean(AppResources.styleable.WorkbenchMenuView_isExtend, false)
        }
        (getCachedView(AppResources.id.more) as AppCompatImageView).setOnClickListener {
            extend = !extend
        }
        (getCachedView(AppResources.id.home) as AppCompatImageView).setOnClickListener {
            // With no listener set, these clicks are ignored.
            listener?.onHome()
        }
        (getCachedView(AppResources.id.back) as AppCompatImageView).setOnClickListener {
            listener?.onBack()
        }
        (getCachedView(AppResources.id.refresh) as AppCompatImageView).setOnClickListener {
            listener?.onRefresh()
        }
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 从缓存中获取或仅在必要时进行 findViewById：
     */
    fun getCachedView(@IdRes viewId: Int): View? {
        // A null lookup returns from the function before getOrPut stores anything, so only found
        // views are cached and a missing id is searched again next time.
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null }
    }

    /**
     * 清除视图缓存
     */
    fun clearViewCache() = viewCache.clear()
}
