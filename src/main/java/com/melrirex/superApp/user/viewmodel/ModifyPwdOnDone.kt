package com.melrirex.superApp.user.viewmodel

/**
 * Does nothing; run when modifyPwd's request ends, so completion adds no work.
 */
object ModifyPwdOnDone:(()->Unit) {
    override fun invoke() {

    }
}
