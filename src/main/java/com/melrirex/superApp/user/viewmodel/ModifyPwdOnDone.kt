package com.melrirex.superApp.user.viewmodel

/**
 * Does nothing; passed as onDone, so completion adds no work.
 */
object ModifyPwdOnDone:(()->Unit) {
    override fun invoke() {

    }
}
