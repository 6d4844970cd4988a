/*
 * Entry screen whose one button asks for the camera permission through AndPermission. Once the
 * permission is granted, it routes to the QR code scan activity, and a denial does nothing.
 */
package com.melrirex.superapp.wifinet.activity

import android.Manifest
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.superapp.wifinet.R
import com.yanzhenjie.permission.AndPermission

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.QRcodeBt).setOnClickListener {
            //打开扫描二维码界面
            AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA)
                .onGranted {
                    // This path must match the @Route on QRCodeScanActivity.
                    ARouter.getInstance().build("/wifi_net/activity_QR_CODE_SCAN").navigation()
                }
                .onDenied {

                }
                .start()

        }
    }
}
