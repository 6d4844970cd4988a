/*
 * Reads a whole file into memory as one byte array.
 */
package com.melrirex.base.utils

import java.io.File

object Base64RequestBody {
    fun readFile(file: File): ByteArray = file.readBytes()
}
