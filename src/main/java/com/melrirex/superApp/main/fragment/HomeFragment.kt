/*
 * Shows the signed-in user's devices in a two-column grid and opens each one according to its
 * netMethod. For qrcode and wifi devices it asks HomeDeviceViewModel whether the device is online,
 * then opens a web page. For bluetooth devices it connects through BleManager, polls the device
 * for a serial number and asks the server to match it. A long press enters an edit mode in which
 * the top and bottom bars rename, share or delete the devices collected in selectDevices. The
 * fields udb, mPosition, typeCode and h5Path carry the tapped device from the tap to the later
 * asynchronous answer that acts on it.
 */
package com.melrirex.superApp.main.fragment

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.toPx
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.CommonUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.utils.ToastUtil
import com.melrirex.base.widget.DividerGridItemDecoration
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.activity.DeviceTypeActivity
import com.melrirex.superApp.main.activity.MainActivity
import com.melrirex.superApp.main.adapter.UserDeviceAdapter
import com.melrirex.superApp.main.bean.DeviceDeleteBean
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.superApp.main.viewmodel.HomeDeviceViewModel
import com.melrirex.superApp.main.widget.DeviceNameDialog
import com.melrirex.supper.basecommon.bean.CheckDeviceResponse
import com.melrirex.supper.basecommon.ble.BleTransferController
import com.melrirex.supper.basecommon.data.DataManager
import com.melrirex.supper.basecommon.util.getUserId
import com.melrirex.supper.basecommon.util.getUserToken
import com.melrirex.supper.basecommon.widget.ConfirmDialog
import com.melrirex.supper.basecommon.widget.ReconnectionBleDialog
import com.melrirex.supper.basecommon.widget.ReconnectionDialog
import com.yanzhenjie.permission.AndPermission

/**
 * Implements View.OnClickListener, so the single onClick method handles every view registered with
 * `this` in initView.
 */
class HomeFragment : BaseViewModelFragment<HomeDeviceViewModel>(), View.OnClickListener {

    /**
     * Rebuilt on each offline tap of an own wifi device, and kept so its own button listeners can
     * dismiss it.
     */
    private var reconnectionDialog: ReconnectionDialog? = null
    /**
     * Held so showReconnectDialog can tell whether a reconnect dialog is already on screen and
     * skip building or showing a second one.
     */
    private var reconnectionBleDialog: ReconnectionBleDialog? = null
    /**
     * Created on first use and then reused for every rename.
     */
    private var deviceNameDialog: DeviceNameDialog? = null
    /**
     * Shared by the RecyclerView and all the listeners below. The userDevices observer replaces
     * its whole data list on each load.
     */
    private var adapter = UserDeviceAdapter()
    /**
     * Devices checked in edit mode. The check listener adds an item only if it is absent, so there
     * are no duplicates; hideMenu empties the list.
     */
    private val selectDevices = ArrayList<UserDeviceBean>()
    /**
     * Becomes true once a device list has arrived, so setState on later resumes does not reload.
     * The log_out event sets it back to false, so the next resume after a new login loads again.
     */
    private var dataComplete = false
    /**
     * Set by itemClickWifi and itemClickQrCode before they add their connectStatus observer, which
     * is the only place it is read.
     */
    private lateinit var udb: UserDeviceBean
    /**
     * Adapter index of the last wifi or qrcode tap, used to write the updated connStatus back into
     * that cell.
     */
    private var mPosition: Int = -1
    /**
     * Makes MainActivity.checkUpdate run on the first onResume of this fragment instance and not
     * again.
     */
    private var updateChecked = false
    /**
     * Set when Bluetooth permissions are granted and compared with the server's deviceTypeCode in
     * the checkDeviceResponse observer. While it is empty, a mismatched code is ignored.
     */
    private var typeCode = ""
    /**
     * Base URL of the device page, saved with typeCode so the checkDeviceResponse observer can
     * build the web address after the serial number lookup.
     */
    private var h5Path = ""
    /**
     * Non-null while a serial-number wait is running. It is cancelled and cleared when the serial
     * arrives, and cleared in onFinish on timeout.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {
        /**
         * Serial-number wait in milliseconds. Polls go out about 3, 6, 9 and 12 s after
         * connecting, so four requests are sent before the 13 s timeout.
         */
        private const val BLE_TIME_OUT: Int = 13000
        /**
         * Message code handled by mHandler. It is also used with removeMessages to stop the
         * polling.
         */
        private const val GET_SERIAL_NUMBER: Int = 1001
    }

    /**
     * Layout whose groups switch between the logged-out view, the device list, the empty state and
     * the edit bars.
     */
    override fun getLayoutId(): Int = R.layout.fragment_main

    // Looks up a view in the fragment's root view
    private fun <T : View> findViewById(id: Int): T = view?.findViewById<T>(id)!!

    /**
     * Wires the click listeners, grid, adapter callbacks and observers. Most observers use the
     * fragment as owner; the serial-number event uses viewLifecycleOwner.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_device).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rename).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_device).apply {
            setOnRefreshListener {
                // Hides the refresh spinner at once. The reloaded list arrives later through the
                // userDevices observer.
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_device).isRefreshing = false
                viewModel.getUserDevice()
            }
        }
        findViewById<RecyclerView>(R.id.rv_device).apply {
            layoutManager = GridLayoutManager(this@HomeFragment.context, 2)
            setHasFixedSize(true)
            // Removes an existing decoration first, so running this setup again does not stack
            // dividers.
            if (itemDecorationCount > 0) {
                removeItemDecorationAt(0)
            }
            addItemDecoration(
                DividerGridItemDecoration(
                    2,
                    20.toPx,
                    20.toPx,
                    false
                )
            )
            adapter = this@HomeFragment.adapter
        }

        // Enters edit mode and checks the pressed item. Returning true consumes the long press.
        adapter.setOnItemLongClickListener { _, _, position ->
            adapter.isShowEdit = true
            showMenu()
            adapter.check(position, true)
            return@setOnItemLongClickListener true
        }
        // Keeps selectDevices in step with the adapter's checkboxes and enables the bar actions.
        // Delete needs any selection; rename and share need exactly one device that is the user's
        // own, meaning quoteUserDeviceId is null. With two devices checked, only delete is
        // enabled.
        adapter.setOnCheckChangeListener(object : UserDeviceAdapter.OnCbCheckChangeListener {
            override fun onCheckChange(isChecked: Boolean, item: UserDeviceBean) {
                if (isChecked) {
                    if (!selectDevices.contains(item)) {
                        selectDevices.add(item)
                    }
                } else {
                    selectDevices.remove(item)
                }
                findViewById<TextView>(R.id.tv_delete).isEnabled = selectDevices.isNotEmpty()
                findViewById<TextView>(R.id.tv_rename).isEnabled =
                    selectDevices.size == 1 && selectDevices[0].quoteUserDeviceId == null
                findViewById<TextView>(R.id.tv_share).isEnabled =
                    selectDevices.size == 1 && selectDevices[0].quoteUserDeviceId == null
            }
        })

        // In edit mode a tap does nothing here. Outside it, the device is opened only when the
        // network is available.
        adapter.setOnItemClickListener { _, _, position ->
            if (!adapter.isShowEdit) {
                if (!isNetworkAvailable(requireContext())) {
                    ToastUtil.showToast(getString(R.string.network_connection_failed), Toast.LENGTH_SHORT)
                    return@setOnItemClickListener
                }
                val userDeviceBean = adapter.data[position]
                // 不是家人分享的设备或者设备已启动
                if ((userDeviceBean.enable == 0 && userDeviceBean.quoteUserDeviceId != null).not()) {
                    val netMethod = userDeviceBean.netMethod
                    // A netMethod other than these three matches no branch, so the tap has no
                    // effect.
                    when (netMethod) {
                        "qrcode" -> {
                            itemClickQrCode(userDeviceBean, position)
                        }

                        "wifi" -> {
                            itemClickWifi(userDeviceBean, position)
                        }

                        "bluetooth" -> {
                            if (!BleManager.getInstance().isBlueEnable) {
                                ToastUtil.showToast(getString(R.string.please_open_ble), Toast.LENGTH_SHORT)
                                Log.e("home", "setOnItemClickListener please_ ")
                                return@setOnItemClickListener
                            }
                            // Location and legacy Bluetooth permissions are always requested. On
                            // Android 12 and later, scan and connect are added.
                            val permissions = ArrayList<String>(
                                listOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.BLUETOOTH,
                                    Manifest.permission.BLUETOOTH_ADMIN,
                                )
                            )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
                                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
                            }
                            // On grant, the device's typeCode and h5Path are saved before
                            // connecting, so the later server answer can be checked and routed.
                            // Denial is silently ignored.
                            AndPermission.with(this)
                                .runtime()
                                .permission(permissions.toTypedArray())
                                .onGranted {
                                    typeCode = userDeviceBean.typeCode
                                    h5Path = userDeviceBean.h5Path ?: ""
                                    itemClickBluetooth(userDeviceBean)
                                }
                                .onDenied { }
                                .start()
                        }
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.device_disable), Toast.LENGTH_SHORT)
                }

            }
        }

        stateObserver(true)

        // Replaces the list with each load and marks the data as complete. It then switches
        // between the empty group and the list, and writes the count, for example "(3)".
        viewModel.userDevices.observe(this, Observer {
            this.adapter.data.clear()
            this.adapter.addData(it)
            this.adapter.notifyDataSetChanged()
            dataComplete = true
            if (this.adapter.data.isEmpty()) {
                findViewById<Group>(R.id.group_no_device).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_device_num).text = "(0)"
            } else {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_device).visibility =
                    View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_device).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_no_device).visibility = View.GONE
                findViewById<TextView>(R.id.tv_device_num).text =
                    "(${this.adapter.data.size})"
            }
            // Joins every serial number with a trailing separator. Serials "A" and "B" give
            // "A;B;", and an empty list stores "".
            var str: String = ""
            if (it.size > 0) {
                for (device in it) {
                    str += device.sn + ";"
                }
            }
            SpUtil.set("all_my_sn", str)
        })
        viewModel.getSentence("xiaoaoshiguang", null)

        // A successful rename leaves edit mode and reloads the list to show the new name.
        viewModel.deviceName.observe(this) {
            hideMenu()
            viewModel.getUserDevice()
        }

        // A null sentence sets null text, which leaves the tip empty.
        viewModel.sentence.observe(this) {
            findViewById<TextView>(R.id.tv_home_tip).text = it?.content
        }

        // Other screens post this event to make the home list reload.
        LiveEventBus.get("get_user_device", String::class.java)
            .observe(this) { viewModel.getUserDevice() }

        // Bound to this view's lifecycle, so one observer per view and the fragment is attached when
        // it runs. The isActivityTop check limits the handling to when MainActivity is on top. When
        // the serial number arrives, the timeout and the polling stop and the server is asked to
        // find the device.
        LiveEventBus.get("GET_SERIAL_NUMBER_FROM_BLE", String::class.java)
            .observe(viewLifecycleOwner) {
                if (CommonUtil.isActivityTop(MainActivity::class.java, activity!!)) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                    // The server's answer arrives in the checkDeviceResponse observer below, which
                    // compares it with typeCode.
                    viewModel.findDevice()
                    mHandler.removeMessages(GET_SERIAL_NUMBER)
                    dismissLoadingDialog()
                }
            }

        // Reloads the list after a device's stored BLE address is updated elsewhere.
        LiveEventBus.get("MODIFY_DEVICE_UUID_SUCCESS", String::class.java)
            .observe(this) {
                viewModel.getUserDevice()
            }
        // Only clears the loaded flag. The next onResume then runs setState, which shows the
        // logged-out view or reloads.
        LiveEventBus.get("log_out", String::class.java).observe(this) {
            dataComplete = false
        }

        // A findDevice of 1 with a matching type opens the device page, using the serial held by
        // DataManager and backToHome. A mismatch, when typeCode is not empty, or a findDevice of 0
        // stops indications and disconnects BLE. Any other value does nothing.
        viewModel.checkDeviceResponse.observe(this) { response: CheckDeviceResponse ->
            if (response.findDevice == 1) {
                if (typeCode == response.deviceTypeCode) {
                    ARouter.getInstance().build("/common/activity_web")
                        .withString(
                            "url",
                            "$h5Path?userid=${getUserId()}&typecode=${typeCode}&sn=${DataManager.getInstance().getSerialNumber()}&token=${getUserToken()}"
                        )
                        .withBoolean("backToHome", true)
                        .navigation()
                } else if (!TextUtils.isEmpty(typeCode)) {
                    Log.e("home", "typeCode=$typeCode--it.deviceTypeCode" + response.deviceTypeCode)
                    ToastUtils.showShort(getString(R.string.type_code_error))
                    BleTransferController.INSTANCE.stopIndicate()
                    BleManager.getInstance().disconnectAllDevice()
                }
            } else if (response.findDevice == 0) {
                ToastUtils.showShort(getString(R.string.not_found_device))
                BleTransferController.INSTANCE.stopIndicate()
                BleManager.getInstance().disconnectAllDevice()
            }
        }

    }

    override fun init() {
        super.init()
        savePageVent("HomeFragment")
    }

    /**
     * Refreshes the login-dependent views on each return, checks for updates once, and makes the
     * back key close edit mode.
     */
    override fun onResume() {
        super.onResume()
        setState()
        if (!updateChecked) {
            (requireActivity() as MainActivity).checkUpdate()
            updateChecked = true
        }
        view?.apply {
            // The view must be focusable and focused to receive key events through
            // setOnKeyListener.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // Back consumes the key only while the edit top bar is visible. Otherwise it
                    // returns false, and the activity handles back as usual.
                    if (findViewById<Group>(R.id.group_top).visibility == View.VISIBLE) {
                        hideMenu()
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
        // Stops indications and drops every BLE connection.
        findViewById<Button>(R.id.btn_test).setOnClickListener {
            BleTransferController.INSTANCE.stopIndicate()
            BleManager.getInstance().disconnectAllDevice()
        }
    }

    /**
     * An empty token shows the logged-out view and hides the list. A token shows the logged-in
     * group and loads devices only if no list has arrived since the last log_out.
     */
    private fun setState() {
        if (getUserToken().isEmpty()) {
            findViewById<Group>(R.id.group_un_login).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_login).visibility = View.GONE
            findViewById<Group>(R.id.group_no_device).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_device).visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_device).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_login).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_un_login).visibility = View.GONE
            if (!dataComplete) {
                viewModel.getUserDevice()
            }
        }
    }

    override fun setVMClass(): Class<HomeDeviceViewModel> {
        return HomeDeviceViewModel::class.java
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Login is reachable both from its own button and from the add buttons when there is
            // no token.
            R.id.tv_login -> {
                ARouter.getInstance().build("/user/activity_login").navigation()
            }

            R.id.iv_add, R.id.tv_add_device -> {
                if (getUserToken().isEmpty()) {
                    ARouter.getInstance().build("/user/activity_login").navigation()
                    return
                }
                // Opens the device-type picker, which starts adding a new device.
                val intent: Intent = Intent(
                    activity,
                    DeviceTypeActivity::class.java
                )
                startActivity(intent)
            }

            R.id.tv_exit -> {
                hideMenu()
            }

            // Toggles the adapter's select-all flag. Switching it off unchecks every row through
            // cancelCheck, and the check listener then updates selectDevices.
            R.id.tv_all_select -> {
                adapter.selectAll = !adapter.selectAll
                if (!adapter.selectAll) {
                    cancelCheck()
                }
            }

            // Rename uses the single selected device. The bar is disabled unless exactly one own
            // device is checked.
            R.id.tv_rename -> {
                if (selectDevices.size == 1) {
                    showDeviceNameDialog(
                        selectDevices[0].deviceId,
                        selectDevices[0].name,
                        selectDevices[0].id
                    )
                }
            }

            R.id.tv_share -> {
                if (selectDevices.size == 1) {
                    ARouter.getInstance().build("/scenes/deviceshare/activity/deviceshare")
                        .withString("sn", selectDevices[0].sn)
                        .navigation()
                }
            }

            // Asks for confirmation with the number of selected devices, then sends their ids.
            // localDeviceIds is sent empty. All BLE links are dropped before the delete request,
            // and hideMenu clears the selection.
            R.id.tv_delete -> {
                if (selectDevices.size > 0) {
                    val confirmDialog = ConfirmDialog(requireContext())
                    confirmDialog.setOnUpdateClickListener {
                        // The ids are read when confirm is pressed, so they match the selection at
                        // that moment.
                        val ids = ArrayList<Int>()
                        val localDeviceIds = ArrayList<Int>()
                        for (index in selectDevices.indices) {
                            ids.add(selectDevices[index].id)
                        }
                        val deviceDeleteBean: DeviceDeleteBean =
                            DeviceDeleteBean(localDeviceIds, ids)
                        BleManager.getInstance().disconnectAllDevice()
                        viewModel.deleteDevice(deviceDeleteBean)
                        confirmDialog.dismiss()
                        hideMenu()
                    }
                    confirmDialog.setOnCancelClickListener {
                        confirmDialog.dismiss()
                    }
                    confirmDialog.setContent(
                        String.format(
                            getString(R.string.delete_confirm),
                            selectDevices.size
                        )
                    )
                    confirmDialog.show()
                }
            }
        }
    }

    /**
     * Enters edit mode. It darkens the status bar, shows both bars, resets select-all and hides
     * MainActivity's tabs.
     */
    private fun showMenu() {
        StatusBarUtil.setDarkMode(activity)
        findViewById<Group>(R.id.group_top).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_bottom).visibility = View.VISIBLE
        adapter.selectAll = false
        if (activity is MainActivity)
            (activity as MainActivity).setTabVisible(false)
    }

    /**
     * Leaving the screen always exits edit mode and drops the selection.
     */
    override fun onPause() {
        super.onPause()
        hideMenu()
    }

    /**
     * Undoes showMenu and clears every check. The selection list is emptied first, so the bars
     * return with no selection.
     */
    private fun hideMenu() {
        StatusBarUtil.setLightMode(activity)
        findViewById<Group>(R.id.group_top).visibility = View.GONE
        findViewById<Group>(R.id.group_bottom).visibility = View.GONE
        adapter.isShowEdit = false
        selectDevices.clear()
        cancelCheck()
        adapter.selectAll = false
        if (activity is MainActivity)
            (activity as MainActivity).setTabVisible(true)
    }

    /**
     * The confirm listener is replaced on each call, so it uses this device's ids. An empty name
     * is ignored and the dialog stays open. The dialog is shown only if it is not already on
     * screen.
     */
    private fun showDeviceNameDialog(deviceId: Int, name: String?, id: Int) {
        if (deviceNameDialog == null) {
            deviceNameDialog = DeviceNameDialog(activity!!)
        }
        deviceNameDialog?.deviceName = name
        deviceNameDialog?.setOnConfirmClickListener {
            var newDeviceName = deviceNameDialog?.deviceName
            if (!newDeviceName.isNullOrEmpty()) {
                viewModel.modifyDeviceName(deviceId, newDeviceName, id)
                deviceNameDialog?.dismiss()
            }
        }
        if (deviceNameDialog?.isShowing != true) {
            deviceNameDialog?.show()
        }
    }

    /**
     * With an empty list the range 0..-1 is empty, so nothing is unchecked.
     */
    private fun cancelCheck() {
        for (i in 0..adapter.data.size - 1)
            adapter.check(i, false)
    }

    /**
     * Handles a wifi device through the online-status answer. A shared offline device gets a
     * toast. An own offline device gets a dialog that opens wifi setup with this device's network
     * fields. An online device whose controlType is h5 is marked online and its page opens. Any
     * other controlType does nothing.
     */
    private fun itemClickWifi(userDeviceBean: UserDeviceBean, position: Int) {
        udb = userDeviceBean
        mPosition = position
        // The last tap's observer is removed before the request, so an answer that comes before the
        // observer below is added waits for it.
        viewModel.connectStatus.removeObservers(this)
        viewModel.getConnectStatus(udb.sn)

        viewModel.connectStatus.observe(this) {
            if (!it && udb.quoteUserDeviceId != null) {
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                // Writes the changed bean back at the tapped index, and notifyItemChanged redraws
                // only that cell.
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            if (!it && udb.quoteUserDeviceId == null) {
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                this.reconnectionDialog = ReconnectionDialog(requireContext()).apply {
                    setOnReconnectClickListener {
                        ARouter.getInstance().build("/wifi_net/activity_wifi_net")
                            .withString("wifiRules", udb.wifiRules)
                            .withString("netTips", udb.netTips)
                            .withString("netImg", udb.netImg)
                            .withString("h5Path", udb.h5Path)
                            .withString("typeName", udb.typeName)
                            .navigation()
                        reconnectionDialog?.dismiss()
                    }
                    setOnCancelClickListener { reconnectionDialog?.dismiss() }
                }
                reconnectionDialog?.show()
                return@observe
            }
            when (udb.controlType) {
                "h5" -> {
                    udb.connStatus = 1
                    adapter.data[mPosition] = udb
                    adapter.notifyItemChanged(mPosition)
                    // 打开h5界面
                    val h5Url =
                        "${udb.h5Path}?userid=${getUserId()}&typecode=${udb.typeCode}&sn=${udb.sn}&token=${getUserToken()}&deviceName=${udb.name}"
                    ARouter.getInstance().build("/common/activity_web")
                        .withString("url", h5Url)
                        .navigation()
                }
            }
        }
    }

    /**
     * Chooses among three routes. If DataManager already holds a connected device whose address
     * equals androidUuid, compared case-sensitively, the page opens directly with the stored
     * serial. Otherwise a non-empty androidUuid starts a new connection, and no address at all
     * shows the reconnect dialog.
     */
    private fun itemClickBluetooth(userDeviceBean: UserDeviceBean) {
        if (DataManager.getInstance().bleDevice != null
            && BleManager.getInstance()
                .isConnected(DataManager.getInstance().bleDevice)
            && DataManager.getInstance().bleDevice?.device?.address.equals(
                userDeviceBean.androidUuid,
                false
            )
        ) {
            ARouter.getInstance().build("/common/activity_web")
                .withString(
                    "url",
                    "${userDeviceBean.h5Path}?userid=${getUserId()}&typecode=${userDeviceBean.typeCode}&sn=${DataManager.getInstance().getSerialNumber()}&token=${getUserToken()}"
                )
                .withBoolean("backToHome", true)
                .navigation()
        } else if (!userDeviceBean.androidUuid.isNullOrEmpty()) {
            connect(userDeviceBean)
        } else {
            Log.e("home", "showReconnectDialog.show itemClickBluetooth")
            showReconnectDialog(userDeviceBean)
        }
    }

    /**
     * Like itemClickWifi, but an own offline device only gets a toast with no reconnect dialog,
     * and an online h5 device opens its page before being marked online.
     */
    private fun itemClickQrCode(userDeviceBean: UserDeviceBean, position: Int) {
        udb = userDeviceBean
        mPosition = position
        // The last tap's observer is removed before the request, so an answer that comes before the
        // observer below is added waits for it.
        viewModel.connectStatus.removeObservers(this)
        viewModel.getConnectStatus(udb.sn)

        viewModel.connectStatus.observe(this) {
            if (!it && udb.quoteUserDeviceId != null) {
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            if (!it && udb.quoteUserDeviceId == null) {
                // 不在线，自己的设备才需要检查在线情况
                ToastUtil.showToast(getString(R.string.device_offline), Toast.LENGTH_SHORT)
                udb.connStatus = 0
                adapter.data[mPosition] = udb
                adapter.notifyItemChanged(mPosition)
                return@observe
            }
            // 在线
            when (udb.controlType) {
                "h5" -> {
                    // 打开h5界面
                    val h5Url =
                        "${udb.h5Path}?userid=${getUserId()}&typecode=${udb.typeCode}&sn=${udb.sn}&token=${getUserToken()}&deviceName=${udb.name}"
                    ARouter.getInstance().build("/common/activity_web")
                        .withString("url", h5Url)
                        .navigation()
                    udb.connStatus = 1
                    adapter.data[mPosition] = udb
                    adapter.notifyItemChanged(mPosition)
                }
            }
        }
    }

    /**
     * The dialog is built anew for this device unless one is showing. Auto reconnect calls connect
     * again. Manual reconnect needs the location and Bluetooth permissions, Bluetooth on and GPS on
     * before it opens the scan screen in reconnect mode. Cancel clears the stored BLE state.
     */
    fun showReconnectDialog(userDeviceBean: UserDeviceBean) {
        if (reconnectionBleDialog?.isShowing != true) {
            val context: Context = requireContext()
            reconnectionBleDialog =
                ReconnectionBleDialog(context).apply {
                    setTitle(getString(R.string.ble_connect_failed))
                    setContent(getString(R.string.ble_connect_failed_tip))
                    setReconnectText(getString(R.string.auto_reconnection))
                    setOnReconnectClickListener {
                        connect(userDeviceBean)
                        reconnectionBleDialog?.dismiss()
                    }
                    setOnHandReconnectClickListener {
                        AndPermission.with(this@HomeFragment)
                            .runtime()
                            .permission(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                            )
                            .onGranted {
                                if (!BleManager.getInstance().isBlueEnable) {
                                    ToastUtils.showShort(getString(R.string.please_open_ble))
                                    Log.e("home", "AndPermission please_open_ble")
                                    return@onGranted
                                }
                                if (!CommonUtil.isOPenGPS(context)) {
                                    ToastUtils.showShort(getString(R.string.please_open_gps))
                                    return@onGranted
                                }
                                ARouter.getInstance().build("/bleContent/activity/scan")
                                    .withBoolean("isReconnect", true)
                                    .withString("h5Path", userDeviceBean.h5Path)
                                    .withString("typeCode", userDeviceBean.typeCode)
                                    .withString("typeName", userDeviceBean.typeName)
                                    .withInt("id", userDeviceBean.id)
                                    .withInt("deviceId", userDeviceBean.deviceId)
                                    .navigation()
                            }.onDenied { ToastUtils.showShort(getString(R.string.ble_permission_denied)) }
                            .start()
                        reconnectionBleDialog?.dismiss()
                    }
                    setOnCancelClickListener {
                        DataManager.getInstance().clearBle()
                        reconnectionBleDialog?.dismiss()
                    }
                }
        }

        // Shows the dialog only when it is hidden. Repeated failures, such as onConnectFail
        // followed by the timeout, then show one dialog instead of stacking several.
        reconnectionBleDialog?.apply {
            if (!isShowing) {
                Log.e("home", "reconnectionBleDialog.show")
                show()
            }
        }

    }

    /**
     * Clears the previous BLE state, then connects to androidUuid after 800 ms. The address is
     * checked again inside the delay, because the reconnect dialog also calls this.
     */
    private fun connect(userDeviceBean: UserDeviceBean) {
        BleTransferController.INSTANCE.stopIndicate()
        // The empty serial makes the polling loop and the timeout treat the serial as missing
        // until the device reports a new one.
        DataManager.getInstance().setSerialNumber("")
        BleManager.getInstance().disconnectAllDevice()
        DataManager.getInstance().clearBle()
        findViewById<Group>(R.id.group_login).postDelayed({
            if (TextUtils.isEmpty(userDeviceBean.androidUuid)) {
                return@postDelayed
            }
            BleManager.getInstance().connect(
                userDeviceBean.androidUuid,
                object : BleGattCallback() {
                    override fun onStartConnect() {
                        showLoadingDialog()
                    }

                    // A failed connection hides the loader and offers reconnection for the same
                    // device.
                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        Log.e("home", "onConnectFail = ${exception?.description}")
                        Log.e("home", "showReconnectDialog.show onConnectFail")
                        dismissLoadingDialog()
                        showReconnectDialog(userDeviceBean)
                    }

                    override fun onConnectSuccess(
                        bleDevice: BleDevice?,
                        gatt: BluetoothGatt?,
                        status: Int
                    ) {
                        Log.e("home", "连接成功")
                        dismissLoadingDialog()
                        // The stored device is what itemClickBluetooth checks on a later tap to
                        // skip reconnecting.
                        DataManager.getInstance().bleDevice = bleDevice
                        BleTransferController.INSTANCE.openBleIndicate()
                        // Connecting is done only when the serial number arrives. startCountDown
                        // waits for it and shows the loader again.
                        startCountDown(userDeviceBean)
                    }

                    override fun onDisConnected(
                        isActiveDisConnected: Boolean,
                        device: BleDevice?,
                        gatt: BluetoothGatt?,
                        status: Int
                    ) {
                        Log.e("home", "连接中断isActiveDisConnected=${isActiveDisConnected}")
                        dismissLoadingDialog()
                        // Disconnects and closes the GATT so its resources are released, then
                        // clears the stored BLE state that itemClickBluetooth relies on.
                        gatt?.disconnect()
                        gatt?.close()
                        BleTransferController.INSTANCE.stopIndicate()
                        DataManager.getInstance().clearBle()
                        // 发送蓝牙断开消息
                        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean::class.java)
                            .post(false)
                    }
                })
        }, 800)
    }

    /**
     * While the serial number is null or empty, this sends the command and checks again every 3 s.
     * It stops once a value is stored, or at the timeout.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each run sends the request and queues the next check 3 s later. Once a serial is stored,
        // nothing more is queued and the loop ends.
        override fun handleMessage(msg: Message) {
            if (msg.what == GET_SERIAL_NUMBER) {
                val serialNumber = DataManager.getInstance().getSerialNumber()
                if (serialNumber.isNullOrEmpty()) {
                    Log.e("home", "请求序列号")
                    BleTransferController.INSTANCE.sendCommand("7BA60021")
                    postDelayed({
                        sendEmptyMessage(GET_SERIAL_NUMBER)
                    }, 3000)
                }
            }
        }
    }

    /**
     * Starts the 13 s timeout and the first serial poll 3 s later. The 500 ms ticks do nothing. If
     * the serial arrives first, the GET_SERIAL_NUMBER_FROM_BLE observer cancels the timer, so
     * onFinish never runs.
     */
    fun startCountDown(userDeviceBean: UserDeviceBean){
        countDownTimer = object : CountDownTimer(BLE_TIME_OUT.toLong(), 500) {

            override fun onFinish() {
                val serialNumber = DataManager.getInstance().getSerialNumber()
                // The timeout acts only if no serial was stored. It then offers reconnection,
                // removes every pending handler message and runnable to end the polling, and hides
                // the loader.
                if (serialNumber.isNullOrEmpty()) {
                    LogUtils.e("onConnectSuccess ---连接设备---连接成功---获取序列号超时" + DataManager.getInstance().getSerialNumber())
                    Log.e("home", "showReconnectDialog.show onFinish")
                    showReconnectDialog(userDeviceBean)
                    mHandler.removeCallbacksAndMessages(null)
                    countDownTimer = null
                    dismissLoadingDialog()
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        countDownTimer!!.start() //开启定时器
        showLoadingDialog()
        mHandler.postDelayed({
            mHandler.sendEmptyMessage(GET_SERIAL_NUMBER)
        }, 3000)
    }

    /**
     * Shows the loader and sends the serial-number command once, from a background thread after a
     * 2 s pause. The reply goes through the same BLE event path as the polling.
     */
    fun getSerialNumber(){
        showLoadingDialog()
        Thread{
            Thread.sleep(2000)
            BleTransferController.INSTANCE.sendCommand("7BA60021")
        }.start()
    }
}
