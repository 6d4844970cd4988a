/*
 * Marks a failed modifyPwd as ended, with the error's text.
 */
package com.melrirex.superApp.user.viewmodel

class ModifyPwdOnError(private val viewModel: ModifyPwdViewModel):((Throwable)->Unit) {
    override fun invoke(throwable: Throwable) {
        viewModel.modifyState.value=2
        // A null message still yields the non-empty text "null".
        viewModel.errorMessage = throwable.message.toString()
    }
}
