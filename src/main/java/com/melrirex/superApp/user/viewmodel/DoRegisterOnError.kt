/*
 * Error handler for doRegister that ignores the thrown error.
 */
package com.melrirex.superApp.user.viewmodel

object DoRegisterOnError:((Throwable)->Unit) {
    override fun invoke(throwable: Throwable) {
    }
}
