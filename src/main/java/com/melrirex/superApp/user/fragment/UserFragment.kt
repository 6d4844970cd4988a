/*
 * Runs the personal-center screen. It switches between logged-in and logged-out views depending on
 * whether a user token exists, masks the stored mobile number, and either shows the cached user
 * info or asks the view model to fetch it. Fetched info flows through the userInfo observer into
 * UserInfoManager and onto the screen, which then queries device shares to decide on the unread
 * marker. The update flow runs from checkUpdate to the updateResult observer to UpdateDialog, then
 * to either a market app or DownloadUtil, whose callbacks drive progress, a signature check and
 * the AndPermission install. updateDialog and updateUrl are shared by those steps and are set only
 * once an upgrade result arrives.
 */
package com.melrirex.superApp.user.fragment

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.DownloadListener
import com.melrirex.base.utils.DownloadUtil
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.ToastUtil
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.UserInfoManager
import com.melrirex.superApp.user.activity.UserInfoActivity
import com.melrirex.superApp.user.viewmodel.UserInfoViewModel
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.util.getUser
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.widget.UpdateDialog
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.util.Locale

/**
 * 个人中心
 */
@Route(path = "/user/fragment_user")
class UserFragment : BaseViewModelFragment<UserInfoViewModel>(), View.OnClickListener,
    DownloadListener {

    /**
     * Created only when an upgrade result arrives, so the download callbacks rely on checkUpdate
     * having shown a dialog first.
     */
    private lateinit var updateDialog: UpdateDialog
    /**
     * URL taken from the latest upgrade result; the update click starts a download only when this
     * is non-empty.
     */
    private var updateUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun init() {
        super.init()
        stateObserver(true)
        // Each result is cached first, because setUserInfo reads the cache rather than this value.
        viewModel.userInfo.observe(this) {
            UserInfoManager.setUserInfo(it)
            setUserInfo()
        }
        viewModel.deviceShareList.observe(this) {
            // Only a non-empty list shows the marker; setState hides it on every resume, so it
            // reappears only when a fresh query returns shares.
            if (!it.isNullOrEmpty()) requireView().findViewById<View>(R.id.unreadView).visibility = View.VISIBLE
        }
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.messageIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_yijian).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shouhou).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_about_us).setOnClickListener(this)
        // The version name follows a run of spaces so it sits to the right of the label text.
        requireView().findViewById<TextView>(R.id.tv_update).text = "${getString(R.string.check_update)}" +
            "                      V${AppUtil.getVersionName()}"
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so a login or logout on another screen shows here on return.
        setState()
        if (getUserToken().isEmpty()) {
            requireView().findViewById<ImageView>(R.id.messageIv).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.messageIv).visibility = View.VISIBLE
        }
    }

    private var isInstall = false

    override fun setVMClass(): Class<UserInfoViewModel> {
        return UserInfoViewModel::class.java
    }

    fun setState() {
        // Hidden first; the device-share observer shows it again if the query started from
        // setUserInfo returns items.
        requireView().findViewById<View>(R.id.unreadView).visibility = View.GONE
        if (getUserToken().isEmpty()) {
              requireView().findViewById<Group>(R.id.group_un_login).visibility = View.VISIBLE
             requireView().findViewById<Group>(R.id.group_login).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.group_un_login).visibility = View.GONE
            requireView().findViewById<Group>(R.id.group_login).visibility = View.VISIBLE
            val user = getUser()
            // Keeps the first three digits and everything from index 7 on; for example 13812345678
            // becomes 138****5678.
            requireView().findViewById<TextView>(R.id.tv_phone).text = "${user?.mobile?.substring(0, 3)}****${user?.mobile?.substring(7)}"
            // 没有缓存的用户信息时先请求，否则直接显示
            if (UserInfoManager.getUserInfo() == null) {
                // The fetched result arrives through the userInfo observer in init, which caches
                // it and calls setUserInfo.
                viewModel.getUserInfo(user?.id)
            } else {
                setUserInfo()
            }

        }
    }

    /**
     * Reads the cache, not the network, so it shows whatever the last fetch stored. Sex 1 gets the
     * male placeholder and any other value, null included, gets the female one. Each run also
     * re-queries device shares.
     */
    private fun setUserInfo() {
        val userInfo = UserInfoManager.getUserInfo()
        requireView().findViewById<TextView>(R.id.tv_name).text = userInfo?.nickName
        GlideEngine.createGlideEngine().loadCircleImage(requireActivity(), userInfo?.avatar,requireView().findViewById<ImageView>(R.id.iv_avatar),if (userInfo?.sex == 1) R.drawable.img_portrait_holder_man else R.drawable.img_portrait_holder_lady )
        viewModel.getDeviceShare()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.messageIv -> {
                ARouter.getInstance().build("/user/activity/message").navigation()
            }
            R.id.iv_avatar -> {
                //用户信息
                if (UserInfoManager.getUserInfo() == null) {
                    // With no cached profile, the tap fetches it instead of opening the profile
                    // screen; a tap after the fetch completes opens it.
                    viewModel.getUserInfo(getUser()?.id)
                }else{
                    startActivity(Intent(requireActivity(),UserInfoActivity::class.java))
                }
            }
            R.id.tv_update -> {
                checkUpdate()
            }
            R.id.tv_login -> {
                ARouter.getInstance().build("/user/activity_login").navigation()
            }
            R.id.tv_setting -> {
                ARouter.getInstance().build("/user/activity/setting").navigation()
            }
            R.id.tv_yijian -> {
                // The suggestion screen needs a token; without one, noLogin is called instead of
                // navigating.
                if (getUserToken().isEmpty()) {
                    noLogin()
                } else {
                    ARouter.getInstance().build("/user/activity/suggest").navigation()
                }
            }
            R.id.tv_shouhou -> {
                ARouter.getInstance().build("/service/activity/common").navigation()
            }
            R.id.tv_about_us -> {
                ARouter.getInstance().build("/common/activity_simple_web")
                    .withString("url", "http://vendor.example/brand")
                    .withString("title", getString(R.string.about_us))
                    .navigation()
                savePageVent("SimpleWebActivity_about_us")
            }
        }
    }

    /**
     * Lowercases the brand with the default locale and compares it with two fixed strings; a null
     * brand gives false.
     */
    fun isHuawei(): Boolean {
        return Build.BRAND != null && Build.BRAND.lowercase(Locale.getDefault()) == "huawei" || Build.BRAND != null && Build.BRAND.lowercase(
            Locale.getDefault()
        ) == "honor"
    }

    /**
     * Finds installed apps that handle a market details link for this app and starts only the one
     * from a particular market package, as an explicit component so no chooser appears. It returns
     * true once started, and false when nothing matches, letting the caller fall back to
     * downloading.
     */
    fun go2AppMarket(): Boolean {
        //应用市场中本应用的详情页
        val uri = Uri.parse("market://details?id=com.melrirex.superapp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        //在新任务中打开
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pm: PackageManager = requireContext().packageManager
        val infos = pm.queryIntentActivities(intent, 0)
        if (infos.size > 0) {
            for (i in infos.indices) {
                //通过包名获取
                val packageName = infos[i].activityInfo.packageName
                //判断该应用市场是否是华为应用市场
                if (packageName.lowercase(Locale.getDefault()) == "com.huawei.appmarket") {
                    val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                    marketIntent.component = ComponentName(
                        packageName,
                        infos[i].activityInfo.name
                    )
                    requireContext().startActivity(marketIntent)
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查应用更新
     */
    fun checkUpdate() {
        // init observes the load state already, and the result is observed on the first check
        // only, so a later check shows one dialog or toast.
        if (!viewModel.loadState.hasObservers()) stateObserver(true)
        if (!viewModel.updateResult.hasObservers()) viewModel.updateResult.observe(this) {
            // isupgrade 1 means a newer version exists; any other value shows the no-update toast.
            if (it.isupgrade == 1) {
                updateDialog = UpdateDialog(requireContext())
                updateDialog.setOnUpdateClickListener {
                    // The market path is tried only on matching brands; if it finds no market, the
                    // click falls through to a direct download.
                    if (isHuawei() && go2AppMarket()) {
                        updateDialog.dismiss()
                    } else {
                        if (updateUrl.isNotEmpty()) {
                            DownloadUtil.downloadFile(updateUrl, this@UserFragment)
                            updateDialog.showDownloadView()
                        }
                    }
                }
                updateDialog.setOnCancelClickListener {
                    updateDialog.dismiss()
                }
                // The click listener reads updateUrl only when tapped, so setting it after wiring
                // the listeners still gives the download the current URL.
                updateUrl = it.url
                updateDialog.setUpdateContent(it.notice)
                updateDialog.showCancelBtn(it.isforce)
                updateDialog.show()
            } else {
                ToastUtil.showToast(getString(R.string.no_version_update_tip), Toast.LENGTH_SHORT)
            }
        }
        // Device ID, version code, SDK level and a fixed locale string are passed in the order the
        // constructor takes them.
        val params = UpdateRequestBean(
            AppUtil.getAndroidID(requireContext()),
            AppUtil.getVersionCode(requireContext()).toString(),
            Build.VERSION.SDK_INT.toString(),
            "zh_CN"
        )
        // The reply comes back through updateResult and is handled by the observer registered
        // above.
        viewModel.checkUpdate(params)
    }


    override fun onDownloadStart() {

    }

    override fun onProgress(current: Long, total: Long) {
        requireActivity().runOnUiThread {
            // Multiplying total by 1.0f makes this floating-point division: 512 of 2048 gives
            // 0.25, so 25 percent, where Long division would give 0.
            val percent: Float = (current / (total * 1.0f)) * 100
            updateDialog.setProgress(percent.toInt())
        }
    }

    override fun onFinish(path: String) {
        // View and toast work is posted to the main thread whichever thread delivers the callback.
        requireActivity().runOnUiThread {
            updateDialog.dismiss()
            val file = File(path)
            // A package that fails the check is deleted, and no install is offered.
            if (!isSignedAsThisApp(file)) {
                file.delete()
                ToastUtil.showToast(getString(com.melrirex.supper.basecommon.R.string.cancel_install), Toast.LENGTH_SHORT)
                return@runOnUiThread
            }
            val permissions = AndPermission.with(this)
                .install()
                .file(file)

            // Denial shows the same cancel toast as a failed signature check.
            permissions.onGranted { isInstall = true }
                .onDenied {
                    ToastUtil.showToast(getString(com.melrirex.supper.basecommon.R.string.cancel_install), Toast.LENGTH_SHORT)
                }
                .start()
        }
    }

    /**
     * 校验安装包与当前应用的包名和签名一致
     */
    @Suppress("DEPRECATION")
    private fun isSignedAsThisApp(file: File): Boolean {
        val pm = requireContext().packageManager
        val ownName = requireContext().packageName
        // API 28 and later use the signing-certificates flag and signingInfo; older versions use
        // the deprecated signatures field, hence the suppression.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        // An archive that cannot be parsed yields null and fails the check.
        val archive = pm.getPackageArchiveInfo(file.absolutePath, flag) ?: return false
        // A different package name fails before any signatures are compared.
        if (archive.packageName != ownName) return false
        val own = pm.getPackageInfo(ownName, flag)
        val archiveSigners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            archive.signingInfo?.apkContentsSigners
        } else {
            archive.signatures
        }
        val ownSigners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            own.signingInfo?.apkContentsSigners
        } else {
            own.signatures
        }
        // Missing or empty signer lists on either side fail, so two empty lists never count as a
        // match.
        if (archiveSigners.isNullOrEmpty() || ownSigners.isNullOrEmpty()) return false
        // Set comparison ignores order: signers [A, B] and [B, A] match, while [A] and [A, B] do
        // not.
        return archiveSigners.toSet() == ownSigners.toSet()
    }

    /**
     * Download errors only toast the message; the dialog is left as it is.
     */
    override fun onError(err: String) {
        requireActivity().runOnUiThread {
            ToastUtil.showToast(err, Toast.LENGTH_SHORT)
        }
    }
}
