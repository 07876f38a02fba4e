/*
 * Single-method callback that hands a CASdkHelper to its implementer.
 */
package com.valvimex.velnoria.main.businessre

import com.valvimex.velnoria.main.bean.CASdkHelper

interface OnCheckUserLoginListener {
    fun onCheckUserLoginListener(helper:CASdkHelper)
}
