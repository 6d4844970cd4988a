/*
 * Shows the current user's profile and edits it field by field. Each profile row, and the avatar,
 * opens a picker that is created once and then reused. The picker's confirm handler sends the new
 * value to the view model's editUserInfo together with a field-specific integer code. When the
 * view model publishes an updated userInfo, it is saved in UserInfoManager, and setUserInfo
 * redraws every row from that manager, which is the only source the screen reads. The nickname is
 * edited in a separate activity, and logging out clears stored data, posts log_out and finishes.
 */
package com.melrirex.superApp.user.activity

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.Base64RequestBody
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.widget.DatePickDialog
import com.melrirex.base.widget.ValuePickDialog
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.viewmodel.UserInfoEditViewModel
import com.melrirex.superApp.user.widget.UserItemView
import com.melrirex.supper.basecommon.util.removeUserInfo
import java.io.File

class UserInfoActivity : BaseViewModelActivity<UserInfoEditViewModel>(), View.OnClickListener {

    /**
     * Indexed by tolerance minus one, so a stored tolerance of 1, 2 or 3 maps to light, medium or
     * heavy. The order must match the texts in showSufferDialog.
     */
    private val sufferTexts = arrayOf(R.string.light, R.string.medium, R.string.heavy)

    /**
     * Each picker is built on first use and kept, so its last selection persists between openings
     * while this activity lives.
     */
    private var genderDialog: ValuePickDialog? = null
    private var weightDialog: ValuePickDialog? = null
    private var heightDialog: ValuePickDialog? = null
    private var sufferDialog: ValuePickDialog? = null
    private var dateDialog: DatePickDialog? = null

    override fun setVMClass(): Class<UserInfoEditViewModel> {
        return UserInfoEditViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        super.initView()
        findViewById<UserItemView>(R.id.item_gender).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_weight).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_height).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_suffer).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_age).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        findViewById<UserItemView>(R.id.item_nick).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)

        stateObserver(true)


        // Saving to UserInfoManager must come first, because setUserInfo reads the manager and not
        // the observed value.
        viewModel.userInfo.observe(this) {
            UserInfoManager.setUserInfo(it)
            setUserInfo()
        }

        // Draws whatever profile is already cached, without waiting for the view model.
        setUserInfo()
    }

    /**
     * Fills each row from UserInfoManager and shows a prompt string where a field is null or
     * empty. With no user at all, every safe call yields null, so rows show prompts. Both gender
     * and the avatar placeholder then fall to the non-male branch, because only sex == 1 counts as
     * male.
     */
    private fun setUserInfo() {
        val userInfo = UserInfoManager.getUserInfo()
        GlideEngine.createGlideEngine().loadCircleImage(
            this@UserInfoActivity,
            userInfo?.avatar,
            findViewById<ImageView>(R.id.iv_avatar),
            if (userInfo?.sex == 1) R.drawable.img_portrait_holder_man else R.drawable.img_portrait_holder_lady
        )
        if (userInfo?.nickName.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_nick).setValue(getString(R.string.input_plz))
        } else {
            findViewById<UserItemView>(R.id.item_nick).setValue(userInfo?.nickName)
        }
        findViewById<UserItemView>(R.id.item_gender)
            .setValue(getString(if (userInfo?.sex == 1) R.string.male else R.string.female))
        if (userInfo?.birthDate == null) {
            findViewById<UserItemView>(R.id.item_age).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_age).setValue(AppUtil.timeToDate(userInfo.birthDate!!))
        }

        if (userInfo?.height.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_height).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_height).setValue("${userInfo?.height}cm")
        }

        if (userInfo?.weight.isNullOrEmpty()) {
            findViewById<UserItemView>(R.id.item_weight).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_weight).setValue("${userInfo?.weight}kg")
        }

        // A tolerance of zero is treated like a missing one. Otherwise the value is expected in
        // 1..3; for example, tolerance 2 reads sufferTexts[1], medium.
        if (userInfo?.tolerance == null || userInfo?.tolerance == 0) {
            findViewById<UserItemView>(R.id.item_suffer).setValue(getString(R.string.choose_plz))
        } else {
            findViewById<UserItemView>(R.id.item_suffer).setValue(getString(sufferTexts[userInfo?.tolerance!! - 1]))
        }
    }


    private fun showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.modify_gender))
                .setTextArray(arrayOf(getString(R.string.male), getString(R.string.female)))
                .setConfirmClick {
                    // Picker index 0 is the male entry and is sent as 1, and index 1 is sent as 0,
                    // matching the sex == 1 test used for display. If no index is returned,
                    // nothing is sent but the dialog still closes.
                    genderDialog?.getValueIndex()?.let {
                        val value = if (it == 0) 1 else 0
                        viewModel.editUserInfo(value.toString(), 2)
                    }
                    genderDialog?.dismiss()
                }
        }
        genderDialog?.show()
    }

    private fun showWeightDialog() {
        if (weightDialog == null) {
            weightDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_weight))
                .setTextArray(resources.getStringArray(R.array.array_weight))
                .setConfirmClick {
                    // The picked text from array_weight is sent unchanged, and setUserInfo appends
                    // kg only when displaying it.
                    val value = weightDialog?.getValue()
                    viewModel.editUserInfo(value!!, 4)
                    weightDialog?.dismiss()
                }
        }
        weightDialog?.show()
    }

    private fun showHeightDialog() {
        if (heightDialog == null) {
            heightDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_height))
                .setTextArray(resources.getStringArray(R.array.array_height))
                .setConfirmClick {
                    // Sent unchanged, and cm is added only for display.
                    val value = heightDialog?.getValue()
                    viewModel.editUserInfo(value!!, 3)
                    heightDialog?.dismiss()
                }
        }
        heightDialog?.show()
    }

    private fun showSufferDialog() {
        if (sufferDialog == null) {
            sufferDialog = ValuePickDialog(this)
                .setTitle(getString(R.string.choose_suffer))
                .setTextArray(arrayOf(getString(R.string.light), getString(R.string.medium), getString(R.string.heavy)))
                .setConfirmClick {
                    // Converts the 0-based picker index to the 1-based tolerance kept in the
                    // profile, so heavy at index 2 becomes 3.
                    val value = sufferDialog?.getValueIndex()!! + 1
                    viewModel.editUserInfo(value.toString(), 6)
                    sufferDialog?.dismiss()
                }
        }
        sufferDialog?.show()
    }

    private fun showDateDialog() {
        if (dateDialog == null) {
            dateDialog = DatePickDialog(this)
                .setTitle(getString(R.string.choose_birthday))
                .setYearLimit(true)
                .setConfirmClick {
                    // Builds a year-month-day string from the picker; for example, year 1990,
                    // month 5, day 7 gives 1990-5-7. AppUtil.dateToTime converts it, and the
                    // result is sent as a string.
                    val value = "${dateDialog?.getYear()}-${dateDialog?.getMonth()}-${dateDialog?.getDay()}"
                    viewModel.editUserInfo(AppUtil.dateToTime(value).toString(), 5)
                    dateDialog?.dismiss()
                }
        }
        dateDialog?.show()
    }

    /**
     * Dispatches on view id, since initView registered this same listener on every clickable view.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Clears both stored and in-memory user data before notifying log_out listeners, so
            // those listeners see no user.
            R.id.tv_logout -> {
                removeUserInfo()
                UserInfoManager.setUserInfo(null)
                LiveEventBus.get("log_out", String::class.java).post("1")
                finish()
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.item_gender -> {
                showGenderDialog()
            }
            R.id.item_weight -> {
                showWeightDialog()
            }
            R.id.item_height -> {
                showHeightDialog()
            }
            R.id.item_suffer -> {
                showSufferDialog()
            }
            R.id.item_age -> {
                showDateDialog()
            }
            R.id.item_nick -> {
                // Request code 1 is matched in onActivityResult to redraw after the nickname
                // screen returns.
                startActivityForResult(Intent(this, NickEditActivity::class.java), 1)
            }
            R.id.iv_avatar -> {
                // Opens a single-image gallery with a camera option, a 1:1 crop and compression.
                // The chosen image is then sent Base64-encoded.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .isPreviewImage(false)
                    .isEnableCrop(true)
                    .withAspectRatio(1, 1)//设置裁剪比例
                    .scaleEnabled(true)
                    .rotateEnabled(false)
                    .isCompress(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        // Reads the cropped file of the first selected item and encodes it with
                        // NO_WRAP, so the string has no line breaks. The string is then sent with
                        // code 7.
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            //图片选择回调
                            val base64 = Base64.encodeToString(Base64RequestBody.readFile(File(result?.get(0)?.cutPath!!)), Base64.NO_WRAP)
                            viewModel.editUserInfo(base64, 7)
                        }

                        override fun onCancel() {
                            //取消
                        }
                    })
            }
        }
    }

    /**
     * The redraw only reads UserInfoManager, so a new nickname appears only if the manager already
     * holds it when RESULT_OK arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setUserInfo()
        }
    }
}
