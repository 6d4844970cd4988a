/*
 * Scans for BLE devices, lets the user pick one and connects to it, then waits for the device's
 * serial number before asking the view model whether the device is registered and matches the type
 * code passed in the intent. Control runs from initView through the permission grant to initBottom
 * and scanBle. The next button runs cancelScan then connect, and onConnectSuccess calls
 * startCountDown, which arms a timeout and a handler loop that resends the serial request. The
 * serial-number bus event stops both and calls findDevice, whose result decides between a web page
 * (reconnect), a naming screen, or a disconnect.
 */
package com.melrirex.bleconnect.activity

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.toPx
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.printNoNull
import com.melrirex.base.widget.DividerDecoration
import com.melrirex.bleconnect.R
import com.melrirex.bleconnect.adapter.ScanBleListAdapter
import com.melrirex.bleconnect.dialog.ConnectFailedDialog
import com.melrirex.bleconnect.viewmodel.BleScanViewModel
import com.melrirex.supper.basecommon.bean.BleDeviceBean
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.util.getUserId
import com.melrirex.supper.basecommon.util.getUserToken
import com.yanzhenjie.permission.AndPermission

/**
 * 描述：  ble页面（主要搜索对应蓝牙设备并连接）
 */
@Route(path = "/bleContent/activity/scan")
class BleScanActivity : BaseViewModelActivity<BleScanViewModel>() {

    /**
     * Index into adapter.data of the chosen row; -1 means nothing is chosen, and the next and
     * list-title taps then do nothing.
     */
    private var selectPosition = -1
    /**
     * Set by refresh to the wall-clock time of the last manual rescan.
     */
    private var lastScanTime = 0L
    /**
     * True from scanBle until onScanFinished or cancelScan; refresh taps are ignored while it is
     * set.
     */
    private var isScanning = false
    /**
     * Armed by startCountDown after a connection; the serial-number observer cancels it and sets
     * it to null.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Built on the first failure and reused for every later one, so its listeners are set only
     * once.
     */
    private var connectFailedDialog: ConnectFailedDialog? = null

    private var typeCode = ""
    private var typeName = ""
    /**
     * When true, a matching device is updated through modifyDevice and the user is sent to the web
     * page instead of the naming screen.
     */
    private var isReconnect = false
    private var h5Path = ""
    private var id = 0
    private var deviceId = 0

    private lateinit var adapter: ScanBleListAdapter

    /**
     * MAC of the connected device, filled in onConnectSuccess and passed to modifyDevice.
     */
    var androidUUID: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_ble_scan2
    }

    override fun setVMClass(): Class<BleScanViewModel> {
        return BleScanViewModel::class.java
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }
        // The scan-start and scan-stop events are posted from scanBle's callback and only drive
        // the scanning animation.
        LiveEventBus.get("开始扫描蓝牙", String::class.java).observe(this) {
            animationAction(true)
        }
        LiveEventBus.get("停止扫描蓝牙", String::class.java).observe(this) {
            animationAction(false)
        }

        // This observer goes with the screen, and only the instance on top of the stack reacts to
        // the serial number event.
        LiveEventBus.get("GET_SERIAL_NUMBER_FROM_BLE", String::class.java).observe(this) {
            if (CommonUtil.isActivityTop(BleScanActivity::class.java, this)) {
                dismissLoadingDialog()
                countDownTimer?.cancel()
                countDownTimer = null
                // The serial number has arrived, so the timeout is dropped before the server
                // lookup; otherwise onFinish could still show the failure dialog.
                viewModel.findDevice()
                mHandler.removeMessages(GET_SERIAL_NUMBER)
            }
        }
        // findDevice 1 means the device is registered. Example: typeCode "X" with deviceTypeCode
        // "X" navigates on; with "Y" it toasts, stops indication and disconnects. With an empty
        // typeCode a mismatch does nothing.
        viewModel.checkDeviceResponse.observeForever {
            if (it.findDevice == 1) {
                Log.e("BleScanActivity","typecode="+typeCode)
                Log.e("BleScanActivity","it.deviceTypeCode="+it.deviceTypeCode)
                if (typeCode == it.deviceTypeCode) { //匹配
                    if (isReconnect) {
                        viewModel.modifyDevice(deviceId,androidUUID,id)
                        // The web URL carries the user id, typecode, the serial number from
                        // DataManager and the token as query parameters, and backToHome is set on
                        // the route.
                        ARouter.getInstance().build("/common/activity_web")
                            .withString("url", "$h5Path?userid=${com.melrirex.supper.basecommon.util.getUserId()}&typecode=$typeCode&sn=${
                                DataManager.getInstance().serialNumber
                            }&token=${getUserToken()}")
                            .withBoolean("backToHome", true)
                            .navigation()
                    } else {
                        ARouter.getInstance().build("/wifiNet/activity/editName")
                            .withString("h5Path",h5Path)
                            .withString("typeName",typeName)
                            .navigation()
                    }
                } else if (!TextUtils.isEmpty(typeCode)){
                    Log.e("home","设备型号错误")
                    ToastUtils.showShort(getString(R.string.type_code_error))
                    BleTransferController.INSTANCE.stopIndicate()
                    BleManager.getInstance().disconnectAllDevice()
                }
            } else if (it.findDevice == 0) {
                Log.e("home","设备未入库"+DataManager.getInstance().serialNumber)
                ToastUtils.showShort(getString(R.string.not_found_device))
                BleTransferController.INSTANCE.stopIndicate()
                BleManager.getInstance().disconnectAllDevice()
            }
        }


        // The deviceUUID result is rebroadcast on the bus, so other screens learn that
        // modifyDevice succeeded.
        viewModel.deviceUUID.observe(this){
            LiveEventBus.get<String>("MODIFY_DEVICE_UUID_SUCCESS").post(it)
        }


        // A missing string extra is null, and toString() turns it into the text "null", so a
        // missing typeCode is not empty and still takes the mismatch branch.
        typeCode = intent.getStringExtra("typeCode").toString()
        typeName = intent.getStringExtra("typeName").toString()
        isReconnect = intent.getBooleanExtra("isReconnect", false)
        h5Path = intent.getStringExtra("h5Path").toString()
        id = intent.getIntExtra("id", 0)
        deviceId = intent.getIntExtra("deviceId", 0)
        findViewById<TextView>(R.id.tv_title).setText(typeName)


        // Location permissions are required for BLE scans before Android 12; from S on,
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are added to the request.
        var permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
             permissions = permissions.plus(Manifest.permission.BLUETOOTH_SCAN).plus(Manifest.permission.BLUETOOTH_CONNECT)
        }

        AndPermission.with(this).runtime()
            .permission(permissions)
            .onGranted {
                // The list and the buttons are set up even with Bluetooth off, so that a refresh
                // scans once it is on.
                if (!BleManager.getInstance().isBlueEnable) {
                    ToastUtils.showShort(R.string.please_open_ble)
                }
                initBottom()
            }.onDenied {
                // Denying any permission closes the screen.
                finish()
            }.start()


    }


    // 序列号未取到时每隔3秒重新请求一次
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                GET_SERIAL_NUMBER -> {
                    // The request repeats every 3 s for as long as the serial number stays empty.
                    // Once it is set, nothing is rescheduled; a failure or onDestroy ends it too.
                    if (DataManager.getInstance().serialNumber.isNullOrEmpty()) {
                        Log.e("home", "请求序列号")
                        // Each round sends the same command through BleTransferController.
                        BleTransferController.INSTANCE.sendCommand("7BA60021")
                        // The next round is a runnable posted on this handler, so
                        // removeCallbacksAndMessages(null) in onDestroy and connectFailed clears
                        // it. removeMessages in the serial observer only clears queued messages,
                        // but the pending round then finds the serial set and stops.
                        postDelayed({
                            sendEmptyMessage(GET_SERIAL_NUMBER)
                        },3000)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation, the timeout and every pending serial request, so no callback fires
        // into the destroyed screen.
        animationAction(false)
        countDownTimer?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun animationAction(isAnimate: Boolean) {
        // scanIv's background is cast to AnimationDrawable, so the layout must give it one.
        if (isAnimate){
            (findViewById<ImageView>(R.id.scanIv).background as AnimationDrawable).start()
        }else{
            (findViewById<ImageView>(R.id.scanIv).background as AnimationDrawable).stop()
        }
    }




    private fun initBottom() {
        adapter = ScanBleListAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position].mac.printNoNull().length == 0){
                ToastUtils.showShort(getString(R.string.device_no_mac))
                return@setOnItemClickListener
            }
            // Only one check mark is shown: the previous row's mark is hidden first, and ?. skips
            // rows whose view is not available.
            if (selectPosition!=-1){
                (adapter.getViewByPosition(selectPosition, R.id.iv_select))?.visibility = View.INVISIBLE
            }
            (adapter.getViewByPosition(position,R.id.iv_select))?.visibility = View.VISIBLE
            selectPosition = position
            findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.bleRv)?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(this)
            // Divider height is 1 dp converted to pixels.
            it.addItemDecoration(1.toPx.let { DividerDecoration(Color.parseColor("#EDEFF4"), it) })
        }
        // With Bluetooth off, nothing is scanned until the user taps refresh.
        if (BleManager.getInstance().isBlueEnable) scanBle() //开始搜索设备

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            if (selectPosition == -1) return@setOnClickListener
            cancelScan()
            connect()
        }
        // With a row selected, tapping the list title stops the scan without connecting.
        findViewById<TextView>(R.id.tv_list_title).setOnClickListener {
            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            if (selectPosition == -1) return@setOnClickListener
            cancelScan()
        }

        findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            if (isScanning) return@setOnClickListener
            // Refresh requires location services on and Bluetooth enabled, checked in that order.
            if (!CommonUtil.isOPenGPS(this)) {
                ToastUtils.showShort(getString(R.string.open_locate_before_use_ble))
                return@setOnClickListener
            }

            if (!BleManager.getInstance().isBlueEnable) {
                ToastUtils.showShort(R.string.please_open_ble)
                return@setOnClickListener
            }
            // The list is about to be cleared, so an old index would point at a different device.
            selectPosition = -1
            refresh()
        }
    }


    private fun scanBle() {
        isScanning = true

        findViewById<TextView>(R.id.tv_refresh).text = getString(R.string.scanning2)

        // Every scan first sets two reconnect attempts 5000 ms apart and a 5000 ms operation
        // timeout.
        BleManager.getInstance().enableLog(true)
            .setReConnectCount(2, 5000)
            .setOperateTimeout(5000)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                LiveEventBus.get("开始扫描蓝牙", String::class.java).post("开始扫描蓝牙")
            }

            override fun onScanning(device: BleDevice) {
                // Devices without a name are skipped, and rows are added in arrival order, which
                // is the order selectPosition indexes.
                if (device.device != null && device.name != null) {
                    var bleDeviceBean = BleDeviceBean()
                    bleDeviceBean.mac = device.mac
                    bleDeviceBean.bleName = device.name
                    adapter.addData(bleDeviceBean)
                }
            }

            // Restores the refresh label and stops the animation through the bus.
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                isScanning = false
                findViewById<TextView>(R.id.tv_refresh).text = getString(R.string.refresh)
                LiveEventBus.get("停止扫描蓝牙", String::class.java).post("停止扫描蓝牙")
            }
        })
    }

    private fun connect() {
        if (selectPosition == -1) {
            ToastUtils.showShort(activity.getString(R.string.choose_ble_first))
            return
        }
        if (adapter.data.size == 0) return
        // Tears down any earlier link first. The serial number is cleared so the retry loop and
        // connectFailed(false) treat it as not yet received.
        BleTransferController.INSTANCE.stopIndicate()
        DataManager.getInstance().serialNumber = ""
        BleManager.getInstance().disconnectAllDevice()
        DataManager.getInstance().clearBle()
        showLoadingDialog()
        // The connect is posted 1000 ms later on the title view's queue, after the disconnect
        // calls above.
        findViewById<TextView>(R.id.tv_title).postDelayed(Runnable {
            // The MAC is read when the runnable runs, using selectPosition at that moment.
            BleManager.getInstance().connect(adapter.data[selectPosition].mac,object : BleGattCallback() {
                    override fun onStartConnect() {
                        showLoadingDialog(false)
                    }

                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        LogUtils.e("BleScanActivity", "连接蓝牙---onConnectFail---${exception?.description}")
                        dismissLoadingDialog()
                        Log.e("home","连接蓝牙失败"+exception?.description.toString())

                        // Passing true shows the dialog whether or not a serial number exists.
                        connectFailed(true)
                    }

                    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                        LogUtils.e("BleScanActivity", "连接蓝牙---onConnectSuccess---")
                        Log.e("home","连接蓝牙---onConnectSuccess---")
                        dismissLoadingDialog()
                        DataManager.getInstance().setBleDevice(bleDevice)
                        androidUUID = bleDevice!!.mac
                        // Indication is opened before the countdown, so the serial requests from
                        // startCountDown go out on an indicating link.
                        BleTransferController.INSTANCE.openBleIndicate()
                        startCountDown()
                    }

                    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                        LogUtils.e("BleScanActivity", "连接蓝牙---onDisConnected---")
                        Log.e("home","连接蓝牙---onDisConnected--isActiveDisConnected=-$isActiveDisConnected status =$status")
                        dismissLoadingDialog()
                        // The GATT is closed and DataManager cleared, so a later connect starts
                        // from nothing.
                        gatt?.disconnect()
                        gatt?.close()
                        DataManager.getInstance().clearBle()
                    }
                })
        },1000)

    }

    private fun refresh() {
        cancelScan()
        // The list is emptied before the new scan, so rows from the old scan never mix with new
        // ones.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        scanBle()
        lastScanTime = System.currentTimeMillis()
        Log.e("时间差", "lastScanTime: $lastScanTime")
    }

    private fun cancelScan() {
        BleManager.getInstance().cancelScan()
        isScanning = false
        findViewById<TextView>(R.id.tv_refresh).text = getString(R.string.refresh)
    }

    /**
     * Starts a 20000 ms timeout whose 500 ms ticks do nothing; the first serial request goes out
     * after 3000 ms. Requests then repeat at 3, 6, 9, 12, 15 and 18 s, six in all before onFinish
     * calls connectFailed(false).
     */
    fun startCountDown() {
        showLoadingDialog()
        countDownTimer = object : CountDownTimer((BLE_TIME_OUT).toLong(), 500) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                connectFailed(false)
            }
        }
        countDownTimer?.start()
        showLoadingDialog(false)
        mHandler.postDelayed({
            mHandler.sendEmptyMessage(GET_SERIAL_NUMBER)
        }, 3000)
    }

    /**
     * Sends the serial request once on a background thread after a 2000 ms sleep.
     */
    fun getSerialNumber() {
        showLoadingDialog()
        var thread = Thread {
            Thread.sleep(2000)
            BleTransferController.INSTANCE.sendCommand("7BA60021")
        }
        thread.start()
    }

    /**
     * A timeout (false) is ignored once a serial number exists; a connect failure (true) always
     * shows the dialog.
     */
    fun connectFailed(isConnectFail: Boolean) {
        if (!isConnectFail){
            if (!DataManager.getInstance().serialNumber.isNullOrEmpty()) return
        }
        LogUtils.e("onConnectSuccess ---连接设备---连接成功---获取序列号超时")
        if (connectFailedDialog == null) {
            connectFailedDialog = ConnectFailedDialog(this@BleScanActivity)
            // A text click disconnects, and value 0 also opens ReasonActivity with request code 0,
            // whose result returns in onActivityResult.
            connectFailedDialog?.setOnTextClickListener {
                BleManager.getInstance().disconnectAllDevice()
                if (it == 0){
                    startActivityForResult(Intent(this, ReasonActivity::class.java), 0)
                }
            }

            connectFailedDialog?.setOkClickListener(onViewClick = {
              connectFailedDialog?.dismiss()
                BleManager.getInstance().disconnectAllDevice()
                Log.e("home","disconnectAllDevice")
            })
        }
        if(connectFailedDialog?.isShowing == false) connectFailedDialog?.show()


        // The retry loop and the loading dialog are stopped so no further serial requests follow a
        // reported failure.
        countDownTimer = null
        mHandler.removeCallbacksAndMessages(null)
        dismissLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A "rescan" result closes the dialog and simulates a refresh tap, so the same location
        // and Bluetooth checks run before scanning.
        if (data?.getBooleanExtra("rescan",false) == true){
            if (connectFailedDialog!!.isShowing) connectFailedDialog!!.dismiss()
            findViewById<TextView>(R.id.tv_refresh).performClick()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any scan in progress is cancelled whenever the screen leaves view.
        cancelScan()
    }

    companion object {
        /**
         * Timeout in milliseconds for receiving the serial number after a connection.
         */
        private const val BLE_TIME_OUT = 20000
        private const val GET_SERIAL_NUMBER = 1001
        private const val TAG = "BleScanActivity"
    }
}
