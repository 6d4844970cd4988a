/*
 * Full-width dialog that cannot be cancelled and shows a QR-code image, plus an optional message
 * image, both loaded with Glide. A long press on the QR code captures the content layout into a
 * Bitmap, which is kept in qrcodeBitmap. It then asks PermissionDialogUtil for storage
 * permissions. When they are granted, the bitmap is written as a JPEG into the DCIM Camera folder
 * and a media-scan broadcast is sent. Callback code -1 leads to a settings hint, and any other
 * code other than 1 leads to a plain permission hint.
 */
package com.melrirex.supper.basecommon.widget

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.melrirex.base.utils.ToastUtil
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.util.PermissionDialogUtil

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class QrcodeDialog(context: Context, massageImg: String, qrCodePath: String) : Dialog(context) {
    /**
     * Stays null until the first long press. Later presses reuse this snapshot instead of
     * capturing again.
     */
    var qrcodeBitmap: Bitmap? = null

    init {
        // Window features must be requested before setContentView below.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setCancelable(false)
        setContentView(R.layout.dialog_shareqrcode)
        // An empty string skips loading, leaving the message ImageView as the layout defines it.
        if (massageImg != "") {
            Glide.with(context)
                .load(massageImg)
                .into(findViewById<ImageView>(R.id.ic_qrcode_img))
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_qrcode).setOnLongClickListener {
            if (qrcodeBitmap == null) {
                // The content is fixed at 310dp wide before capture, and matches its parent's
                // height.
                val layoutParams = LinearLayout.LayoutParams(dp2px(context, 310f), ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                findViewById<LinearLayout>(R.id.contentLayout).layoutParams = layoutParams
                findViewById<LinearLayout>(R.id.contentLayout).isDrawingCacheEnabled = true
                findViewById<LinearLayout>(R.id.contentLayout).requestLayout()
                findViewById<LinearLayout>(R.id.contentLayout).invalidate()
                // loadBitmapFromView reads the view's width and height as they are when this line
                // runs, because requestLayout only schedules a new layout pass.
                qrcodeBitmap = loadBitmapFromView(findViewById<LinearLayout>(R.id.contentLayout))
            }
            saveQrcodePic()
            // Returning true consumes the long click, so no ordinary click is delivered after it.
            true
        }
        Glide.with(context)
            .load(qrCodePath)
            .into(findViewById<ImageView>(R.id.iv_qrcode))
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size. createBitmap throws if
     * either width or height is zero.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // 如果不设置canvas画布为白色，则生成透明
        c.drawColor(Color.WHITE)
        // Laying the view out at the origin with its own size makes draw render it at the canvas's
        // top-left corner.
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

    /**
     * The save runs inside the callback. This can happen at once if the permissions are already
     * granted, or later, after the explanation dialog and the system prompt.
     */
    private fun saveQrcodePic() {
        PermissionDialogUtil.showPermissionDialog(
            context,
            "EXTERNAL_PERMISSION",
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "获取权限说明",
            "保存至相册需要存储权限，请您确认授权，否则无法使用该功能"
        ) {
            when (it) {
                1 -> {
                    try {
                        //1.获取手机自带相机拍摄图片的文件夹目录："/storage/emulated/0/DCIM/Camera/"
                        val sdPath =
                            (Environment.getExternalStorageDirectory()
                                .toString() + File.separator + Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator)
                        //2.用系统当前时间给文件命名，例："/storage/emulated/0/DCIM/Camera/IMG_yyyyMMddHHmmss.jpg"
                        val file = File(sdPath, getPhotoFileName())
                        file.deleteOnExit()
                        //3.执行将bitmap写入文件
                        qrcodeBitmap?.let {
                            // use closes the stream even if compress throws. When qrcodeBitmap is
                            // null, no bytes are written.
                            BufferedOutputStream(FileOutputStream(file)).use { fos ->
                                it.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                fos.flush()
                            }
                        }
                        ToastUtil.showToast("保存成功", Toast.LENGTH_SHORT)
                        //4.发送图片插入系统的广播，通知相册文件夹更新图片
                        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
                    } catch (e: IOException) {
                        // An IOException, for example when the Camera directory does not exist,
                        // closes the dialog without showing a toast.
                        e.printStackTrace()
                        dismiss()
                    }
                }
                -1 -> {
                    // -1 means an earlier permanent denial, so the permission can now only be
                    // granted in system settings.
                    ToastUtil.showToast("请前往系统设置中开启存储权限", Toast.LENGTH_LONG)
                }
                else -> {
                    ToastUtil.showToast("请开启存储权限", Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * The quoted IMG is literal text followed by 14 digits from year to second, such as IMG_ plus
     * yyyyMMddHHmmss and .jpg. Two saves within the same second produce the same name.
     */
    fun getPhotoFileName(): String {
        //指定我们想要的时间日期格式
        val date = Date(System.currentTimeMillis())
        val dateFormat =
            SimpleDateFormat("'IMG'_yyyyMMddHHmmss")
        return dateFormat.format(date) + ".jpg"
    }

    /**
     * Rounds to the nearest pixel. For example, at density 2.75, 310dp gives 310 × 2.75 = 852.5,
     * plus 0.5 is 853.0, which becomes 853.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

}
