/*
 * Sealed set of load states, each carrying a message that only Fail requires.
 */
package com.melrirex.base.bean

sealed class LoadState(val msg: String) {
    class Loading(msg: String = ""):LoadState(msg)
    class Success(msg: String = ""):LoadState(msg)
    class Fail(msg: String):LoadState(msg)
}
