/*
 * Hex text of a byte range.
 */
package com.melrirex.base.utils

object HexUtil {
    /**
     * 字节转十六进制文本（大写），addSpace 时每个字节后加空格
     */
    fun getHexString(data: ByteArray?, offset: Int, length: Int, addSpace: Boolean): String? {
        if (data == null) return null
        val sb = StringBuilder()
        // The end is clipped to the array: offset 2, length 10 on 4 bytes formats bytes 2 and 3.
        for (i in offset until (offset + length).coerceAtMost(data.size)) {
            sb.append(String.format("%02X", data[i].toInt() and 0xFF))
            if (addSpace) sb.append(' ')
        }
        return sb.toString()
    }
}
