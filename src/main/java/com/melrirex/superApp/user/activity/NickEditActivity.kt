/*
 * Lets the user change the nickname. The field starts with the stored nickname, and the right-hand
 * title button sends the edited text to the view model. Only when the view model's userInfo emits
 * is the new user stored, RESULT_OK set and the screen closed.
 */
package com.melrirex.superApp.user.activity

import android.app.Activity
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UserInfoEditViewModel
import kotlinx.android.synthetic.main.activity_nick_edit.*

/**
 * 修改昵称：保存到服务器后返回 RESULT_OK
 */
class NickEditActivity : BaseViewModelActivity<UserInfoEditViewModel>() {

    override fun setVMClass(): Class<UserInfoEditViewModel> = UserInfoEditViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_nick_edit

    override fun initView() {
        super.initView()
        stateObserver(true)
        et_nick.setText(UserInfoManager.getUserInfo()?.nickName)
        viewModel.userInfo.observe(this) {
            UserInfoManager.setUserInfo(it)
            // setResult must come before finish so the result reaches the caller.
            setResult(Activity.RESULT_OK)
            finish()
        }
        setShowRight()
        rightTitle = getString(R.string.user_save)
        setRightClickListener { viewModel.editUserInfo(et_nick.text.toString(), 1) }
    }
}
