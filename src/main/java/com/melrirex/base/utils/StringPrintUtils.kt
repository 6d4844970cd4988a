/*
 * Stateless string helpers for display: two-decimal rounding, an emptiness test that also counts
 * the text null, null-to-empty conversion, stripping of spaces or line breaks, and phone masking.
 * Most of them catch exceptions, print the stack trace and return a fallback.
 */
package com.melrirex.base.utils

import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * 保留两位小数
 */
fun floatDecimalDouble(value: Double): String {
    // BigDecimal(Double) keeps the exact binary value, so 2.675, which is stored just below that,
    // rounds to 2.67; NaN or infinity throws NumberFormatException here, outside any catch.
    val bd = BigDecimal(value)
    val decimal: BigDecimal = bd.setScale(2, RoundingMode.HALF_UP)
    return decimal.toString()
}

/**
 * 判断是否为空,当为空时真
 */
fun isEmptyStr(content: String?): Boolean {
    return try {
        // The null test ignores case, so "NULL" counts as empty, but a string of only spaces does
        // not.
        if (content == null || TextUtils.isEmpty(content) || "null" == content.lowercase(Locale.getDefault())) {
            true
        } else false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * 打印非null字符串
 */
fun printNoNull(content: Any?): String {
    return try {
        // A null argument becomes the text null through Kotlin's nullable toString, which
        // isEmptyStr then maps to an empty result.
        if (isEmptyStr(content.toString() + "")) {
            ""
        } else content.toString() + ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

@JvmName("isEmptyStrOf")
fun String?.isEmptyStr(): Boolean = isEmptyStr(this)

@JvmName("printNoNullOf")
fun Any?.printNoNull(): String = printNoNull(this)

fun trimStr(str: String): String {
    //str:需要移除空格和换行的字符串
    return try {
        val buffer = StringBuffer()
        for (element in str) {
            // Tabs and other whitespace are kept; only space, CR and LF are dropped, so " a b"
            // followed by CR LF becomes "ab".
            when (element) {
                ' ', '\r', '\n' -> continue
                else -> buffer.append(element)
            }
        }
        buffer.toString()
    } catch (ex: Exception) {
        ex.printStackTrace()
        ""
    }
}

fun trimRRStr(str: String): String {
    //str:需要移除回车符的字符串
    return try {
        val buffer = StringBuffer()
        for (element in str) {
            when (element) {
                '\r' -> continue
                else -> buffer.append(element)
            }
        }
        buffer.toString()
    } catch (ex: Exception) {
        ex.printStackTrace()
        ""
    }
}

/**
 * 隐藏手机号中间四位
 */
fun hideStrCenterPhone(str: String): String {
    return try {
        val stringBuffer = StringBuffer()
        val split = str.split("\n")
        // Each line keeps chars 0-2, gets ****, then keeps everything from index 7, so 12345678901
        // becomes 123****8901. Every line, the last one too, gets a newline. A line shorter than 7
        // chars throws, and the whole input is then returned unmasked.
        for (element in split) {
            stringBuffer.append(
                element.substring(0, 3) + "****" + element.substring(
                    7,
                    element.length
                )
            )
            stringBuffer.append("\n")
        }
        stringBuffer.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        str
    }
}
