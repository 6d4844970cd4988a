/*
 * Scans QR codes with the camera, cuts a serial number out of the decoded text and asks
 * GetDeviceInfoViewModel about that device. decodeResult stores the serial in device_sn before
 * calling getDeviceInfo, and the deviceResponse observer set up in initView reads it back when the
 * reply arrives. With a matching type code, the observer opens the web page for serials already
 * listed under all_my_sn and the edit-name screen for any other serial. Each failure shows a
 * dialog that either closes the screen or resumes recognition.
 */
package com.melrirex.superapp.wifinet.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.SpUtil
import com.melrirex.bleconnect.viewmodel.GetDeviceInfoViewModel
import com.melrirex.superapp.wifinet.R
import com.melrirex.supper.basecommon.util.getUserId
import com.melrirex.supper.basecommon.util.getUserToken

@Route(path = "/wifi_net/activity_qr_code_connect")
class QrCodeConnectActivity : BaseViewModelActivity<GetDeviceInfoViewModel>(),
    QRCodeView.Delegate, View.OnClickListener {

    private var h5Path = ""
    private var typeName = ""
    private var typeCode = ""
    private var device_sn = ""

    override fun getLayoutId(): Int = R.layout.activity_qr_code_connect

    override fun setVMClass(): Class<GetDeviceInfoViewModel> = GetDeviceInfoViewModel::class.java

    override fun initView() {
        super.initView()
        // A missing extra becomes the text "null" through the string template, not an empty
        // string.
        h5Path = "${intent.getStringExtra("h5Path")}"
        typeName = "${intent.getStringExtra("typeName")}"
        typeCode = "${intent.getStringExtra("typeCode")}"
        // Any post on the get_user_device channel closes this screen, and the observer is bound to
        // this activity's lifecycle.
        LiveEventBus.get("get_user_device", String::class.java).observe(this) {
            finish()
        }
        findViewById<ZXingView>(R.id.zxing_view).setDelegate(this)
        findViewById<ImageView>(R.id.iv_flashlight).setOnClickListener(this)
        getViewModel().deviceResponse.observe(this) {
            // A null reply, or one with an empty code, leads to the scan_no_online dialog.
            if (it != null && !TextUtils.isEmpty(it.code)) {
                // The device type from the reply must equal the typeCode passed in; any other
                // value gives the scan_no_match dialog.
                if (it.code == typeCode) {
                    var sns = SpUtil["all_my_sn", ""]
                    // The stored text lists the bound serial numbers, each followed by ";". One
                    // equal to device_sn counts as already bound and opens the web page.
                    if (!TextUtils.isEmpty(sns) && sns.split(";").contains(device_sn)) {
                        // The query is appended after "?", so h5Path is used as a path without a
                        // query of its own.
                        ARouter.getInstance().build("/common/activity_web")
                                .withString(
                                        "url",
                                        "$h5Path?userid=${com.melrirex.supper.basecommon.util.getUserId()}&typecode=$typeCode&sn=${device_sn}&token=${getUserToken()}"
                                )
                                .withBoolean("backToHome", true)
                                .navigation()
                    } else {
                        // The serial is not passed as an extra here; it is left in SpUtil under
                        // "sn".
                        SpUtil["sn"] = device_sn
                        ARouter.getInstance().build("/wifiNet/activity/editName")
                                .withString("h5Path", h5Path).withString("typeName", typeName)
                                .navigation()
                    }
                } else {
                    var tip = getString(R.string.scan_no_match)
                    showTipDialog(tip)
                }
            } else {
                var tip = getString(R.string.scan_no_online)
                showTipDialog(tip)
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Log.i("11111", "onScanQRCodeSuccess result=" + result)
        //二维码解码
        decodeResult(result)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
        Toast.makeText(baseContext, "打开相机出错", Toast.LENGTH_SHORT).show()
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.zxing_view).startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        // Starts recognition and draws the scan frame on the preview opened above; onStop undoes
        // both.
        findViewById<ZXingView>(R.id.zxing_view).startSpotAndShowRect()
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxing_view).stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxing_view).onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    /**
     *二维码解码
     * @param result String
     */
    fun decodeResult(result: String?) {
        // A result must contain both "sn=" and "&sign=", or the not-found dialog is shown.
        if (result != null && result.length > 0 && result.contains("sn=") && result.contains("&sign=")) {
            var indexOfSn: Int = result.indexOf("sn=")
            var indexOfSign: Int = result.indexOf("&sign");
            // Example: for "sn=AB12&sign=x", indexOfSn is 0 and indexOfSign is 7, so substring(3,
            // 7) gives "AB12". If "&sign" comes before "sn=", the guard yields "". For
            // "sn=&sign=", the serial is also empty, and both cases fall to the not-found dialog.
            var sn: String = if (indexOfSn + 3 <= indexOfSign) {
                result.substring(indexOfSn + 3 /*str里是sn后面再跳过=后的第一个字符开始截取*/, indexOfSign)
            } else ""
            Log.i("111111", "111111 sn=${sn}")
            if (!TextUtils.isEmpty(sn)) {
                // device_sn must be set before the request, because the deviceResponse observer
                // reads it when it builds the URL or saves the serial.
                device_sn = sn
                getViewModel().getDeviceInfo(sn)
            } else {
                var tip = getString(R.string.scan_no_find)
                showTipDialog(tip)
            }
        } else {
            var tip = getString(R.string.scan_no_find)
            showTipDialog(tip)
        }

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_flashlight) {
            // The ImageView's selected flag records whether the light is on, so it is flipped
            // together with the camera call.
            if (findViewById<ImageView>(R.id.iv_flashlight).isSelected) {
                findViewById<ImageView>(R.id.iv_flashlight).isSelected = false
                findViewById<ZXingView>(R.id.zxing_view).closeFlashlight()
            } else {
                findViewById<ImageView>(R.id.iv_flashlight).isSelected = true
                findViewById<ZXingView>(R.id.zxing_view).openFlashlight()
            }
        }
    }

    private fun showTipDialog(tipWord: String) {
        val builder = AlertDialog.Builder(this)
                .setTitle("").setMessage(tipWord).setNegativeButton(getString(R.string.exit))
                { dialog, _ ->
                    dialog.dismiss()
                    // The exit button closes the activity.
                    finish()
                }
                .setPositiveButton(R.string.rescan)
                { dialog, _ ->
                    dialog.dismiss()
                    // Rescan restarts recognition on the camera preview, which is still open.
                    findViewById<ZXingView>(R.id.zxing_view).startSpot()
                }
                .show()
        // Taps outside the dialog do not dismiss it, so the user has to pick exit or rescan.
        builder.setCanceledOnTouchOutside(false)
    }
}
