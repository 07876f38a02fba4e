/*
 * Inflates a layout with this ViewGroup's layout params without attaching it; callers add the view
 * themselves.
 */
package view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(this.context)
        .inflate(layoutResId, this, false)
}
