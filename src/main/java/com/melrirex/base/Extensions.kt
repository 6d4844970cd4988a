package com.melrirex.base

import android.content.res.Resources

/**
 * dp → px
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
