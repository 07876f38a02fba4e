/*
 * Holds one bottom-nav tab: its label, its selection flag, and the color and drawable ids used for
 * each state.
 */
package com.dalletec.token.main.bean

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import main.R

data class BottomNavData(
    @ColorRes
    var selectedTextColor: Int = R.color.main_color_nav_select,
    @ColorRes
    var unSelectedTextColor: Int = R.color.main_color_nav_un_select,
    @DrawableRes
    val selectedImageSrc: Int,
    @DrawableRes
    val unSelectedImageSrc: Int,
    var text: String = "",
    var selected: Boolean = false
) {
    /**
     * These two fields sit in the body, so equals, hashCode and copy ignore them.
     */
    var pointCount = 0
    var pointVisibility = true

    companion object
}
