/*
 * Hosts a web page in a WebView built at runtime and bridges it to the app: a JsInterface object,
 * console messages that trigger navigation, and BLE data and disconnect events from LiveEventBus
 * that are pushed into the page as javascript: URLs. A page file input goes through
 * onShowFileChooser, which stores the WebView's callback, checks or requests permissions and
 * starts the camera; onActivityResultAboveL later answers that callback and clears it. Fullscreen
 * video is moved into a black holder on the decor view and back again. onResume reloads the page
 * unless refreshing is off or a file choice is pending, and onPause and onResume stop and start
 * BLE indication.
 */
package com.melrirex.supper.basecommon.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseActivity
import com.melrirex.supper.basecommon.JsInterface
import com.melrirex.supper.basecommon.R
import com.melrirex.supper.basecommon.ble.BleTransferController

import java.io.File

/**
 * Opened through ARouter by this path; the page address arrives as the injected url, and isBinding
 * is read as a plain intent extra.
 */
@Route(path = "/common/activity_web")
class WebViewActivity : BaseActivity() {
    private lateinit var webView: WebView
    companion object {
        /**
         * Camera and album results both go to onActivityResultAboveL, PERMISSION_REQUEST_CODE is
         * matched in onRequestPermissionsResult, and MSG_DISCONNECT is the message mHandler keeps
         * re-posting.
         */
        const val PHOTO_CAMERA_REQUEST = 0x02
        const val PHOTO_ALBUM_REQUEST = 0x03
        const val MSG_DISCONNECT = 1
        const val PERMISSION_REQUEST_CODE = 100
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A builder with no detections enabled replaces the process's current VM policy with one
        // that reports nothing.
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }

    @JvmField
    @Autowired
    var url = ""
    override fun initView() {
        super.initView()
        // Injection has to happen before url is read below, or the WebView would load the empty
        // default.
        ARouter.getInstance().inject(this)
        initWebView()
        // Registered before the first loadUrl so the first page already sees the JsInterface
        // object.
        webView.addJavascriptInterface(JsInterface(this), "JsInterface")
        webView.loadUrl(url)
        Log.i("WebViewActivity", "Url=$url")
        // When url contains this substring, isRefresh is false and onResume never reloads the
        // page.
        isRefresh = !url.contains("EC-3628C")
        // When true, the first BLE disconnect event is ignored instead of closing the screen.
        isBinding = intent.getBooleanExtra("isBinding", false)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_CAMERA_REQUEST || requestCode == PHOTO_ALBUM_REQUEST) {
            // 取消拍照时没有图片文件
            if (resultCode != RESULT_OK) imageUri = null
            // Because imageUri was cleared on a non-OK result, the camera branch then answers the
            // WebView with null.
            onActivityResultAboveL(data,requestCode);
        }
    }


    /**
     * Set by onShowFileChooser and nulled after the WebView is answered, whether by a result, a
     * permission denial or a dialog cancel; onResume treats non-null as a pending choice.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>?>? = null
    private lateinit var disconnectObserver: Observer<Boolean>
    /**
     * Output target of the camera capture, consumed and cleared in onActivityResultAboveL.
     */
    private var imageUri: Uri? = null

    private fun initWebView() {
        webView =WebView(this)
        val llWeb = findViewById<LinearLayout>(R.id.ll_web)
        llWeb.addView(webView)
        // addView has already given the WebView the LinearLayout's default params, so this is not
        // null here.
        var layoutParams: ViewGroup.LayoutParams=webView.layoutParams
        //设置宽高
        layoutParams.width=LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height=LinearLayout.LayoutParams.MATCH_PARENT
        webView.layoutParams=layoutParams
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // Pages loaded from file URLs still cannot read other files or cross-origin content, even
        // though allowFileAccess is on.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // 是否启用DOM storage API
        settings.domStorageEnabled = true

        //设置可缩放
        settings.setSupportZoom(true)
        settings.defaultTextEncodingName = "UTF-8"
        settings.loadWithOverviewMode = true
        // Every load goes to the network, so each onResume reload fetches the page fresh.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser.
        webView.webViewClient = object : WebViewClient() {

        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Each progress below 100 shows the loading dialog (for example 10, then 70), and
                // 100 dismisses it; it is also dismissed while the activity is finishing.
                if (newProgress == 100 || isFinishing) {
                    dismissLoadingDialog()
                } else {
                    showLoadingDialog(true)
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val msg = consoleMessage?.message()
                if (!msg.isNullOrEmpty()) {
                    // The page signals the app by logging text; "goClose" is tested first, so a
                    // message containing both words only runs goClose.
                    if (msg.contains("goClose")) {
                        goClose()
                    }else if(msg.contains("goXiaoao")){
                        goXiaoao()
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }

            // A blank full-size frame is shown while video is loading.
            override fun getVideoLoadingProgressView(): View {
                val frameLayout = FrameLayout(this@WebViewActivity)
                frameLayout.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                return frameLayout
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) { //当WebView进入全屏模式时触发该方法
                // Both are needed to enter fullscreen and to leave it later, so a missing one
                // ignores the request.
                if (null == view || null == callback) return
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>?>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true tells the WebView the request is handled and the callback will be
                // answered later. isChoosingFile keeps onResume from reloading when the camera or
                // permission dialog returns. The chooser always goes to the camera, whatever the
                // page's accept types.
                mUploadCallbackAboveL = filePathCallback
                isChoosingFile = true
                if (checkPermissions()) {
                    takeCamera()
                } else {
                    requestPermissions()
                }
                return true
            }
        }
        // Bound to this activity's lifecycle. Backslashes are doubled first so the ones added for
        // quotes aren't doubled again: x'y\ becomes x\'y\\ inside the single-quoted argument. A
        // null event becomes the text null.
        LiveEventBus.get("RECEIVER_DATA", String::class.java).observe(this) {
            // 转义后再拼入 JS 字符串字面量
            val message = it?.replace("\\", "\\\\")?.replace("'", "\\'")
                ?.replace("\n", "\\n")?.replace("\r", "\\r")
            webView.loadUrl("javascript:AppToWebBleCmd('$message')")
        }
        // With isBinding true, the first disconnect only resets the flag, and the second one
        // finishes the activity; with it false, the first disconnect finishes the activity.
        disconnectObserver = Observer {
            if(!isBinding){
                finish()
            }
            isBinding = false

        }
        // observeForever also receives events while the activity is paused and is not removed
        // automatically, so onDestroy removes it.
        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).observeForever(disconnectObserver)

    }

    /**
     * The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), PERMISSION_REQUEST_CODE
        )
    }

    // 检测权限
    private fun checkPermissions(): Boolean {
        // Returns true only when every permission checked here is granted; otherwise
        // onShowFileChooser asks for permissions first.
        val camera =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val photo = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val store =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return camera == PackageManager.PERMISSION_GRANTED && photo == PackageManager.PERMISSION_GRANTED && store == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A non-null customView means fullscreen is active; the container and callback are kept so
     * hideCustomView can undo it.
     */
    private var customView: View? = null
    private var fullscreenContainer: FrameLayout? = null
    private var customViewCallback: CustomViewCallback? = null
    protected val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    /**
     * Black backdrop for fullscreen video; onTouchEvent returns true, so touches the video doesn't
     * handle never reach the views underneath.
     */
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }


    private fun showCustomView(view: View, callback: CustomViewCallback) {
        // A second request while one is showing is refused at once by telling the WebView its new
        // view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        // The holder is added to the decor view, so it covers the whole window, including the
        // page.
        val decor = window.decorView as FrameLayout
        fullscreenContainer = FullscreenHolder(this)
        fullscreenContainer?.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    /**
     * Returns early when nothing is in fullscreen; otherwise it restores the status bar, removes
     * the holder and notifies the WebView.
     */
    private fun hideCustomView() {
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        customViewCallback!!.onCustomViewHidden()
        webView.visibility = View.VISIBLE
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // setFlags changes only the bits in the FLAG_FULLSCREEN mask, so 0 clears it and
        // FLAG_FULLSCREEN sets it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(
            flag,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            var isAllGranted = true
            // 判断是否所有的权限都已经授予了
            for (grant in grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false
                    break
                }
            }
            if (isAllGranted) {
                // 如果所有的权限都授予了
                takeCamera()
            } else {
                // On a denial the WebView gets null, which releases the page's pending file input.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL!!.onReceiveValue(null);
                }
                mUploadCallbackAboveL = null;
            }
        }
    }

    override fun onBackPressed() {
        // Back first walks the web history; only on the first page does it post "1" on
        // get_user_device and close.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            LiveEventBus.get("get_user_device", String::class.java).post("1")
            super.onBackPressed()
        }

    }

    fun goClose() {
        // NEW_TASK with CLEAR_TOP opens the main route, and this screen is then finished.
        ARouter.getInstance().build("/main/activity_main")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation( ) //开启新页面之前清空前面页面
        finish()
    }

    fun goXiaoao(){
        // Opens the route and leaves this activity on the stack.
        ARouter.getInstance().build("/service/activity/common").navigation()
    }

    override fun onPause() {
        super.onPause()

        // Paired with openBleIndicate in onResume.
        BleTransferController.INSTANCE.stopIndicate()
    }
    private var isRefresh = false
    private var isBinding = false
    // 从相机或权限弹窗回来时不刷新，免得丢掉刚选的图片
    private var isChoosingFile = false
    override fun onResume() {
        super.onResume()
        // A camera trip sets isChoosingFile in onShowFileChooser; the result clears the callback
        // before onResume, so this resume skips the reload and the next line resets the flag to
        // false, and the next resume reloads.
        if (isRefresh && !isChoosingFile) {
            webView.reload()
        }
        isChoosingFile = mUploadCallbackAboveL != null
        BleTransferController.INSTANCE.openBleIndicate()
    }

    /**
     * Each MSG_DISCONNECT calls AppToWebDisconnect(0) and re-posts itself 2000 ms later, so once
     * started it repeats every two seconds until onDestroy removes it.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DISCONNECT -> {
                    Log.e("H5交互", "handler通知H5蓝牙已断开")
                    webView.loadUrl("javascript:AppToWebDisconnect(0)")
                    sendEmptyMessageDelayed(MSG_DISCONNECT, (1000 * 2).toLong())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("H5交互", "onDestroy")
        // Stops the repeating message so it no longer calls into the destroyed WebView.
        mHandler.removeMessages(MSG_DISCONNECT)
        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java).removeObserver(disconnectObserver)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The back key is consumed here and handled like onBackPressed, including web history.
            KeyEvent.KEYCODE_BACK -> {
                // 点击…后退
                onBackPressed()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun takeCamera() {
        // A name built from the current millis gives each capture its own file in the external
        // cache.
        val file = File(externalCacheDir?.absolutePath + "/" + System.currentTimeMillis() + ".jpg")
        // From API 24 the camera app gets a content URI from FileProvider instead of a file URI.
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                "com.melrirex.superapp.fileprovider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Lets the camera app use the URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, PHOTO_CAMERA_REQUEST)
    }

    /**
     * Offers a camera capture into a fixed 1.jpg, which each capture overwrites, or an image
     * picked with GET_CONTENT; cancelling the dialog answers the WebView with null.
     */
    private fun takePhoto() {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("选择")
        val items = arrayOf("相机", "相册")
        dialogBuilder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
            dialog.dismiss()
            if (item == 0) {
                val file = File(externalCacheDir?.absolutePath + "/1.jpg")
                imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this,
                        "com.melrirex.superapp.fileprovider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }
                val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, PHOTO_CAMERA_REQUEST)
            } else {
                val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "File Browser"
                    ), PHOTO_ALBUM_REQUEST
                )
            }
        })
        dialogBuilder.setOnCancelListener(DialogInterface.OnCancelListener {
            mUploadCallbackAboveL!!.onReceiveValue(null)
            mUploadCallbackAboveL = null
        })
        dialogBuilder.show()
    }

    /**
     * Camera: a set imageUri is returned as a one-item array and cleared, and a cancelled capture
     * returns null. Album: the result's data URI is returned, falling back to imageUri when no
     * intent came back. In every case the callback is nulled afterwards, so the next chooser
     * starts clean.
     */
    private fun onActivityResultAboveL(intent: Intent?, requestCode: Int) {
        var result: Array<Uri>? = null
        when(requestCode) {
            PHOTO_CAMERA_REQUEST ->
                if (imageUri != null) {
                    result = arrayOf(imageUri!!)
                    imageUri = null
                    mUploadCallbackAboveL!!.onReceiveValue(result)
                }else{
                    mUploadCallbackAboveL!!.onReceiveValue(result)
                }
            PHOTO_ALBUM_REQUEST ->
                if (intent != null) {
                    if (intent.data != null) {
                        result = arrayOf(intent.data!!)
                        mUploadCallbackAboveL!!.onReceiveValue(result)
                    }else{
                        mUploadCallbackAboveL!!.onReceiveValue(result)
                    }
                }else{
                    if (imageUri != null) {
                        result = arrayOf(imageUri!!)
                        mUploadCallbackAboveL!!.onReceiveValue(result);
                    }else{
                        mUploadCallbackAboveL!!.onReceiveValue(result)
                    }
                }
            else ->
               mUploadCallbackAboveL!!.onReceiveValue(result)
        }
        mUploadCallbackAboveL = null;
    }

}
