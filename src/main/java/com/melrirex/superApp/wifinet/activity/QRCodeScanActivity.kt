/*
 * Scans a QR code either live, through a ZXingView camera preview, or from an image picked in the
 * gallery. The view's delegate only logs a decoded result or a failure to open the camera. The
 * gallery path goes through PictureSelector with cropping and compression, then hands the chosen
 * file path to the same ZXingView for decoding. The lifecycle callbacks start spotting on resume,
 * stop the camera on stop and release the view on destroy.
 */
package com.melrirex.superapp.wifinet.activity

import android.os.Build
import android.text.TextUtils
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melrirex.base.base.BaseActivity
import com.melrirex.base.utils.GlideEngine
import com.melrirex.superapp.wifinet.R

@Route(path = "/wifi_net/activity_QR_CODE_SCAN")
class QRCodeScanActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_q_r_code_scan
    }

    override fun initView() {
        super.initView()
        setTitle("添加设备")
        findViewById<ZXingView>(R.id.mZXingView).setDelegate(object : QRCodeView.Delegate {
            // The decoded text, which may be null, is only logged here.
            override fun onScanQRCodeSuccess(result: String?) {
                LogUtils.e("扫描到二维码：$result");
            }

            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

            }

            override fun onScanQRCodeOpenCameraError() {
                LogUtils.e("相机开启失败")

            }
        })
        // A minimum and maximum of 1 in SINGLE mode means the callback expects exactly one item,
        // which is why only index 0 is read below.
        findViewById<ImageView>(R.id.picIv).setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                .maxSelectNum(1) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4) // 图片列表每行数量
                .selectionMode(PictureConfig.SINGLE) // 选择模式
                .previewImage(true) // 是否显示预览按钮
                .isCamera(true) // 是否打开相机
                .isZoomAnim(true) // 是否开启图片缩放效果
                .enableCrop(true) // 是否裁剪
                .compress(true) // 是否压缩
                .synOrAsy(true) // 同步true或异步false 压缩
                .freeStyleCropEnabled(true)
                .minimumCompressSize(100) // 设置压缩小于多少不在压缩 单位kb
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // Any exception, including one from the !! on a null result list, is
                        // caught and only printed.
                        try {
                            //获取图片路径（压缩后）
                            var smallPath = result!![0].compressPath
                            if (TextUtils.isEmpty(smallPath)) {
                                //压缩路径为空时，Q 以上取 androidQToPath，否则取原图路径
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    smallPath = result[0].androidQToPath
                                } else {
                                    smallPath = result[0].realPath
                                }
                            }
                            // If the compressed path and its fallback are both empty, a toast
                            // reports the failed read and decoding is skipped.
                            if (TextUtils.isEmpty(smallPath)) {
                                ToastUtils.showShort(getString(R.string.fail_read_image))
                                return
                            }
                            LogUtils.e("当前选择的：$smallPath")

                            // decodeQRCode works from the file path, so the live camera frames
                            // play no part in this result.
                            findViewById<ZXingView>(R.id.mZXingView).decodeQRCode(smallPath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onCancel() {

                    }

                })

        }
    }

    override fun onResume() {
        super.onResume()
        // Spotting restarts and the scan rectangle shows again each time the screen resumes,
        // pairing with stopCamera in onStop.
        findViewById<ZXingView>(R.id.mZXingView).startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        findViewById<ZXingView>(R.id.mZXingView).stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ZXingView once the activity is destroyed.
        findViewById<ZXingView>(R.id.mZXingView).onDestroy()

    }
}
