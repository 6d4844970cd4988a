/*
 * Groups device, version, date and input helpers. getVersionName goes through BaseApp's context
 * and needs BaseApp.onCreate to have run, while getAndroidID and getVersionCode take a Context.
 */
package com.melrirex.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.core.content.pm.PackageInfoCompat
import com.melrirex.base.base.BaseApp
import java.text.SimpleDateFormat
import java.util.Locale

object AppUtil {

    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String {
        // A null setting becomes an empty string.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun getVersionCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info)
    }

    fun getVersionName(): String {
        val context = BaseApp.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * 毫秒 → yyyy-MM-dd
     */
    fun timeToDate(time: Long): String {
        // Uses the default time zone, so the same instant can give different dates on devices in
        // different zones.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
    }

    /**
     * yyyy-M-d（月、日可以不补零）→ 毫秒，格式不对时为 0
     */
    fun dateToTime(date: String): Long {
        return try {
            // A month written as 3 or 03 parses the same, giving midnight in the default time
            // zone; input that cannot be parsed gives 0.
            SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(date)?.time ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 手机号格式：1 开头的 11 位数字
     */
    fun phoneFormat(phone: String): Boolean {
        // The second digit must be 3 to 9: 15012345678 matches, while 12012345678 and any 10-digit
        // number do not.
        return Regex("^1[3-9]\\d{9}$").matches(phone)
    }

    /**
     * 密码明文/密文切换，光标保持在末尾
     */
    fun switchPasswordState(show: Boolean, eye: View?, editText: EditText) {
        editText.transformationMethod = if (show) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        eye?.isSelected = show
        // Puts the cursor after the last character again once the transformation has changed.
        editText.setSelection(editText.text.length)
    }
}
