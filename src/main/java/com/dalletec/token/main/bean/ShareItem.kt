package com.dalletec.token.main.bean

import android.graphics.drawable.Drawable

/** An app that can take a share: its label and icon. */
data class ShareItem(val label: CharSequence, val icon: Drawable)
