/*
 * Detects a Xiaomi device by its manufacturer string, ignoring case.
 */
package com.melrirex.base.utils

import android.os.Build

object OSUtils {
    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
}
