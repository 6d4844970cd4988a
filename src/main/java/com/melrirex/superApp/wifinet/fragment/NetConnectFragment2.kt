/*
 * Runs a three-step setup screen that puts a device onto the network the user picked, with a
 * spinning icon and then a success or failure mark for each step. In step 1 the phone joins the
 * open network named WifiNetActivity.WIFI_RULES through the shared WiFiManager listener. In step 2
 * a BioClient socket goes to the device, the network name and password are sent, and the first
 * 34-character hex reply is taken as deviceSn. In step 3 the socket is closed, the phone rejoins
 * the picked network and viewModel.getSn is called. Wi-Fi callbacks, socket callbacks and delayed
 * posts all report as message codes to mHandler, and the isConnecting flags mark which phase is
 * live.
 */
package com.melrirex.superapp.wifinet.fragment

import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import com.brinevan.softaplib.BioClient
import com.brinevan.softaplib.IConnectListener
import com.brinevan.softaplib.wifi.OnWifiConnectListener
import com.brinevan.softaplib.wifi.WiFiManager
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.utils.HexUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity
import com.melrirex.superapp.wifinet.viewmodel.GetSnViewModel
import kotlinx.android.synthetic.main.fragment_connect.*

/**
 * @describe 连网页面
 */
class NetConnectFragment2 : BaseViewModelFragment<GetSnViewModel>(), View.OnClickListener {

    // One Animation shared by all three state icons; each step cancels it and detaches it from its
    // icon before the next icon takes it.
    private lateinit var animation: Animation
    // Wi-Fi join retry budget. It is 50 for the hotspot phase and connectRouter resets it to 30
    // for the router phase. Each success callback that reports the wrong SSID spends one retry.
    private var wifiRetryCount = 50
    // Socket reconnect budget, reset to 10 after each connect() in connectSocket.
    private var socketRetryCount = 10
    private var bioClient: BioClient? = null
    private var scanResult: ScanResult? = null
    private var psw: String? = null
    private var getSnFail: Boolean = false
    // Set by onStepFail. It selects the title and tip in onResume and decides whether the result
    // button moves on or returns to StartFragment.
    private var isConnectNetFail: Boolean = false
    // True once the phone is on the device hotspot. It stops hotspot retries and is the gate for
    // the router branch in onWiFiConnectSuccess.
    private var isApSuccess: Boolean = false
    private var isConnectingApWifi: Boolean = false //是否正在连接设备热点
    private var isConnectingWifi: Boolean = false //是否正在连接可用热点
    private var isConnectingSocket: Boolean = false //是否正在连接socket
    // One-shot flag from init, so onResume starts the hotspot step only on its first run and not
    // each time the fragment is shown again.
    private var init: Boolean = false
    // Null until the first 34-character hex reply arrives; once set, later replies are no longer
    // taken as the serial.
    private var deviceSn: String? = null
    private var deviceMac: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_connect
    }

    override fun init() {
        super.init()
        // Receivers are registered and the listener is set here, before onResume asks for the
        // hotspot join, so the first callbacks are caught.
        WiFiManager.getInstance(activity).registerBroadcastReceivers(activity)
        initWifiConnectListener()
        init = true
        arguments?.let {
            scanResult = it.getParcelable("scanResult")
            psw = it.getString("psw")
        }
        initAnimation()
    }


    override fun initView() {
        iv_result.isEnabled = false
        iv_result.setOnClickListener(this)
        tv_watch_reason_1.setOnClickListener(this)
        tv_watch_reason_2.setOnClickListener(this)
        tv_watch_reason_3.setOnClickListener(this)
        tv_hand_connect.setOnClickListener(this)

        // Keeps the screen awake while this screen waits through the delays and timeouts below.
        iv_result.setKeepScreenOn(true)
        // Long-pressing the picture toggles the debug panel that holds the tv_test log lines;
        // long-pressing the log hides it.
        iv_pic.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (sv_debug.visibility == View.VISIBLE) {
                    sv_debug.visibility = View.GONE
                } else {
                    sv_debug.visibility = View.VISIBLE
                }
                return true
            }
        })

        tv_test.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                sv_debug.visibility = View.GONE
                return true
            }
        })
    }


    private fun initAnimation() {
        // Infinite repeats with a linear interpolator make the spinner turn at constant speed.
        animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate).apply {
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    private fun initWifiConnectListener() {
        WiFiManager.getInstance(activity)
            .setOnWifiConnectListener(object : OnWifiConnectListener {
                override fun onWiFiPreConnect(isEnd: Boolean) {

                }

                //WiFi连接成功
                override fun onWiFiConnectSuccess(ssid: String?) {
                    Log.e("NetConnectFragment", "SSID==${ssid}")
                    // Reports with no name, or with "unknown ssid", have nothing to compare
                    // against, so they are ignored.
                    if (ssid == null || ssid.contains(
                            "unknown ssid",
                            false
                        )
                    ) {
                        return
                    }
                    // Quotes are stripped so a reported "Home" in quotes compares equal to Home.
                    val realSsid = ssid.replace("\"", "")
                    // Hotspot phase: acts only while the hotspot join is live and has not yet
                    // succeeded.
                    if (!isApSuccess && isConnectingApWifi) {
                        tv_test.text  =tv_test.text.toString() + "\n连接设备热点成功"

                        // Success is reported 6 s later. The 40 s timeout armed in onResume is
                        // removed only when that success message runs.
                        if (realSsid == WifiNetActivity.WIFI_RULES) {
                            isApSuccess = true
                            //延迟6秒发送
                            mHandler.postDelayed({
                                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
                            }, 6000L)

                        } else {
                            // Wrong network: ask again for the hotspot. Starting at 50, fifty
                            // retries are made and the next wrong-network report fails step 1.
                            if (wifiRetryCount > 0) {
                                wifiRetryCount -= 1
                                Log.e("NetConnectFragment", "WIFI_RULES wifiRetryCount==$wifiRetryCount")
                                WiFiManager.getInstance(activity)
                                    .connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                            } else {
                                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                            }
                        }

                    }
                    // Router phase, entered once connectRouter sets isConnectingWifi; isApSuccess
                    // is still true from step 1.
                    if (isApSuccess && isConnectingWifi) {
                        if (scanResult != null && realSsid == scanResult!!.SSID) {
                            // Clearing isConnectingWifi before the delay keeps later success
                            // callbacks from repeating this block.
                            isConnectingWifi = false
                            // One second after the phone is on the picked network, the view model
                            // is queried with deviceMac, deviceSn is stored under "sn", and step 3
                            // is reported done.
                            iv_result.postDelayed({
                                viewModel.getSn(deviceMac)//通过网络获取
                                tv_test.text  =tv_test.text.toString() + "\n连接可用热点成功"
                                SpUtil.set("sn", deviceSn!!)
                                mHandler.sendEmptyMessage(GET_SN_SUCCESS)
                            }, 1000)//延迟一秒
                        } else {
                            // Wrong network in the router phase: connectAp is retried with the
                            // same scan result and password, up to the 30 set by connectRouter.
                            if (wifiRetryCount > 0) {
                                wifiRetryCount -= 1
                                WiFiManager.getInstance(activity)
                                    .connectAp(scanResult, psw)
                            } else {
                                //链接可用热点失败
                                mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                            }
                        }
                    }
                }

                //连接失败
                override fun onWiFiConnectFailure(ssid: String?) {
                    // A null SSID matches neither branch. Failures on other networks, or on the
                    // picked network outside the router phase, are ignored.
                    val realSsid: String? = ssid?.replace("\"", "")
                    // A failure on the device hotspot fails step 1 here, and one on the router in
                    // the router phase fails step 3.
                    if (realSsid == WifiNetActivity.WIFI_RULES) {
                        mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                    } else if (isConnectingWifi && realSsid == scanResult?.SSID) {
                        mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // The title and tip follow whether a step has already failed. On failure the spinner is
        // also stopped.
        if (!isConnectNetFail) {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_connecting),
                getString(R.string.open_life)
            )
        } else {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_fail),
                getString(R.string.net_fail_tip)
            )
            animation.cancel()
        }

        if (init) {
            init = false
            // Attaches the shared animation only if the icon has none, then starts it.
            iv_state_1.animation ?: iv_state_1.setAnimation(animation)
            iv_state_1.animation.start()
            // If the phone is already on the hotspot, step 1 succeeds at once with no 6 s wait.
            // Otherwise the join is requested and a 40 s timeout fails step 1 unless
            // AP_WIFI_CONNECT_SUCCESS removes it first.
            val ssid = WiFiManager.getInstance(activity).connectionInfo.ssid
            //拿到手机当前连接的wifi名称
            val realSsid = ssid.replace("\"", "")
            if (WifiNetActivity.WIFI_RULES == realSsid) {
                isApSuccess = true
                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
            } else {
                WiFiManager.getInstance(activity)
                    .connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                mHandler.sendEmptyMessageDelayed(
                    AP_WIFI_CONNECT_FAIL,
                    AP_WIFI_CONNECT_TIME_OUT
                )
                // Marks the hotspot phase as live so onWiFiConnectSuccess acts on its reports.
                isConnectingApWifi = true
            }
        }

    }

    // Marks a step done by its icon id: stops that spinner, shows the success image, and starts
    // the next step's spinner. Step 1 also schedules connectSocket 5 s later. Step 3 enables the
    // result button, which then calls jumpToEditNameActivity because isConnectNetFail is still
    // false.
    private fun onStepSuccess(ivState: ImageView?) {
        ivState ?: return
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if (iv_state_1.animation != null) {
                    iv_state_1.animation.cancel()
                    iv_state_1.animation = null
                }
                tv_progress_1.text = getString(R.string.progress_1_success)
                iv_state_1.setImageResource(R.drawable.img_wifi_success)

                //显示第一步成功之后的控件
                group_progress_2.visibility = View.VISIBLE
                iv_state_2.animation ?: iv_state_2.setAnimation(animation)
                iv_state_2.animation.start()
                // Step 2 begins 5 s after step 1 succeeds, by opening the socket to the device.
                mHandler.postDelayed({ connectSocket() }, 5000)
            }

            R.id.iv_state_2 -> {
                if (iv_state_2.animation != null) {
                    iv_state_2.animation.cancel()
                    iv_state_2.animation = null
                }
                tv_progress_2.text = getString(R.string.progress_2_success)
                iv_state_2.setImageResource(R.drawable.img_wifi_success)

                group_progress_3.visibility = View.VISIBLE
                iv_state_3.animation ?: iv_state_3.setAnimation(animation)
                iv_state_3.animation.start()
            }

            R.id.iv_state_3 -> {
                iv_result.isEnabled = true
                if (iv_state_3.animation != null) {
                    iv_state_3.animation.cancel()
                    iv_state_3.animation = null
                }
                tv_progress_3.text = getString(R.string.progress_3_success)
                iv_state_3.setImageResource(R.drawable.img_wifi_success)
            }
        }
        // Scrolls to the bottom so the newest step line is visible.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
    }

    // Shows the failure title, enables the result button as a retry, and marks the failed step.
    // FAIL_TIMES lives on WifiNetActivity, so it counts failures across fragment instances; once
    // it has reached 3, each later failure shows the manual-connect link instead of counting
    // further.
    private fun onStepFail(ivState: ImageView?) {
        ivState ?: return
        (activity as WifiNetActivity).setTitleAndTip(
            getString(R.string.net_fail),
            getString(R.string.net_fail_tip)
        )
        isConnectNetFail = true
        if (WifiNetActivity.FAIL_TIMES < 3) { //失败3次让他手动连网吧 还失败再返回首页
            WifiNetActivity.FAIL_TIMES++
        } else {
            tv_hand_connect.visibility = View.VISIBLE
        }
        // With isConnectNetFail set, pressing this retry icon pops back to StartFragment.
        iv_result.setImageResource(R.drawable.img_retry)
        iv_result.isEnabled = true
        when (ivState.id) {
            R.id.iv_state_1 -> {
                if (iv_state_1.animation != null) {
                    iv_state_1.animation.cancel()
                    iv_state_1.animation = null
                }
                iv_state_1.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_1.visibility = View.VISIBLE
                tv_progress_1.text = getString(R.string.progress_1_fail)
            }
            R.id.iv_state_2 -> {
                if (iv_state_2.animation != null) {
                    iv_state_2.animation.cancel()
                    iv_state_2.animation = null
                }
                iv_state_2.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_2.visibility = View.VISIBLE
                tv_progress_2.text = getString(R.string.progress_2_fail)
            }
            R.id.iv_state_3 -> {
                if (iv_state_3.animation != null) {
                    iv_state_3.animation.cancel()
                    iv_state_3.animation = null
                }
                iv_state_3.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_3.visibility = View.VISIBLE
                tv_progress_3.text = getString(R.string.progress_3_fail)
            }
        }
        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
    }


    // Every step outcome arrives here on the main looper. Each case first checks that the state
    // icon still exists, because delayed messages can run after the view is gone.
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                AP_WIFI_CONNECT_SUCCESS -> {
                    // Drops the pending 40 s timeout so it cannot mark step 1 failed after
                    // success.
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    if (view?.findViewById<ImageView>(R.id.iv_state_1)!=null) {
                        onStepSuccess(view?.findViewById(R.id.iv_state_1))
                    }
                }
                AP_WIFI_CONNECT_FAIL -> {
                    // Also drops any other queued copy, such as the timeout still pending when
                    // retries ran out first.
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    if (view?.findViewById<ImageView>(R.id.iv_state_1)!=null) {
                        onStepFail(view?.findViewById(R.id.iv_state_1))
                    }
                }
                CONNECT_SOCKET_FAIL -> {
                    if (view?.findViewById<ImageView>(R.id.iv_state_2)!=null) {
                        tv_test.text  =tv_test.text.toString() +"\n连接socker失败"
                        onStepFail(view?.findViewById(R.id.iv_state_2))
                    }
                }
                GET_MAC_SUCCESS -> {
                    if (view?.findViewById<ImageView>(R.id.iv_state_2)!=null) {
                        onStepSuccess(view?.findViewById(R.id.iv_state_2))
                    }
                }
                USEFUL_WIFI_CONNECT_FAIL -> {

                    if (view?.findViewById<ImageView>(R.id.iv_state_3)!=null) {
                        onStepFail(view?.findViewById(R.id.iv_state_3))
                    }
                }
                GET_SN_TIMEOUT -> {

                    if (view?.findViewById<ImageView>(R.id.iv_state_3)!=null) {
                        onStepFail(view?.findViewById(R.id.iv_state_3))
                    }
                    getSnFail = true
                }
                GET_SN_SUCCESS -> {

                    if (view?.findViewById<ImageView>(R.id.iv_state_3)!=null) {
                        onStepSuccess(view?.findViewById(R.id.iv_state_3))
                    }
                }
            }
        }
    }


    // Closes any earlier client, builds a fresh one, and connects only when no connect is already
    // in flight. deviceMac is cleared for the new session, and the retry budget is reset to 10.
    private fun connectSocket() {
        closeSocket()//先关闭之前的
        newSocket()
        if (bioClient != null && !isConnectingSocket) {
            deviceMac = null //重新连接Socket 所以把之前获取到的设备Mac置空
            isConnectingSocket = true
            bioClient!!.connect()
            socketRetryCount = 10
        }
    }

    // Connection callbacks act only while isConnectingSocket is true, so a failure report after
    // success does nothing. onMessage is not gated and parses every non-null reply.
    private val connectListener = object : IConnectListener {
        override fun onConnectionSuccess() {
            if (isConnectingSocket) {
                mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                isConnectingSocket = false
                // On connect, the network settings are sent right away; the device's reply is
                // handled in parseMessage.
                setDeviceNetWork()
            }
        }

        override fun onConnectionFailed() {
            if (isConnectingSocket) {
                //socket连接失败 重试10次
                if (socketRetryCount > 0) {
                    // Each failure spends one reconnect. Starting at 10, the eleventh failure
                    // fails step 2. Removing before sending leaves a single queued failure.
                    Log.e("tag","-----------------------onConnectionFailed---------"+socketRetryCount+"---------")
                    socketRetryCount -= 1
                    bioClient?.reconnect()
                } else {
                    mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                    mHandler.sendEmptyMessage(CONNECT_SOCKET_FAIL)
                }

            }
        }

        override fun onMessage(bytes: ByteArray?) {
            if (bytes == null) return
            parseMessage(bytes)
        }
    }

    // Disconnects and drops the client so newSocket builds a fresh one. connectRouter and
    // onDestroy call this as well.
    private fun closeSocket() {
        if (bioClient != null) {
            bioClient!!.disconnect()
            bioClient = null
        }
    }

    // Builds a client only when none exists, wired to connectListener and aimed at DEVICE_AP_IP
    // and DEVICE_AP_PORT.
    private fun newSocket() {
        if (bioClient == null) {
            bioClient = BioClient(connectListener)
            bioClient!!.setConnectAddress(DEVICE_AP_IP, DEVICE_AP_PORT)
        }
    }

    /**
     * 给椅子设置网络参数
     */
    fun setDeviceNetWork() {
        // Backslashes are escaped first so the backslashes added before commas and dollar signs
        // are not doubled again. For example, a,b$ becomes a\,b\$, while escaping backslashes last
        // would turn a\,b into a\\,b. Commas split the fields and $ ends the command below.
        val ssid: String? =
            scanResult?.SSID?.replace("\\", "\\\\")?.replace(",", "\\,")?.replace("$", "\\$")
        val pwd: String? = psw?.replace("\\", "\\\\")?.replace(",", "\\,")?.replace("$", "\\$")
        // Sends AT+SETWLAN=<ssid>,<pwd>$ with the escaped values.
        bioClient?.sendMsg("AT+SETWLAN=${ssid},${pwd}$")
    }

    private fun parseMessage(byteArray: ByteArray) {
        val command = HexUtil.getHexString(byteArray, 0, byteArray.size, false)
        // The log update is posted to mHandler so the TextView changes on the main looper.
        mHandler.post {
            tv_test.text  =tv_test.text.toString() +"\n收到椅子传来的数据"+command
        }
        // A 34-character hex string is 17 bytes. Only the first reply of that length is taken as
        // the serial number; other replies are just appended to the debug log.
        if (command != null && command.length == 34 && deviceSn == null) {//已经获取到SN
            deviceSn = command.uppercase()
            // Step 2 is reported done as soon as the serial arrives. AT+GETSN is then sent on the
            // still-open socket before connectRouter closes it 3 s later.
            mHandler.sendEmptyMessage(GET_MAC_SUCCESS)
            getDeviceSn()
            mHandler.post {
                tv_test.text  =tv_test.text.toString() +"\n获取到序列号"+deviceSn
            }
            mHandler.postDelayed({ connectRouter() }, 3000)//延迟三秒连接路由
        }
    }

    /**
     * 获取设备 sn
     */
    private fun getDeviceSn() {
        bioClient?.sendMsg("AT+GETSN")
    }

    /**
     * 获取设备 mac
     */
    private fun getDeviceMac() {
        bioClient?.sendMsg("AT+GETMAC")
    }

    // The socket is closed before the network is switched. The phase flag and the 30-retry budget
    // are set before connectAp so its success callbacks take the router branch.
    private fun connectRouter() {
        closeSocket()
        isConnectingWifi = true
        wifiRetryCount = 30
        WiFiManager.getInstance(activity).connectAp(scanResult, psw)
    }

    // Releases the WiFiManager receivers, stops the spinner, and clears every queued message and
    // post so no delayed step runs after destroy. The socket is closed last.
    override fun onDestroy() {
        super.onDestroy()
        WiFiManager.getInstance(activity).onDestroy(activity)
        animation.cancel()
        mHandler.removeCallbacksAndMessages(null)
        closeSocket()
    }

    // The result button either continues or returns to StartFragment, depending on
    // isConnectNetFail. The reason links open ReasonFragment. The manual link passes the
    // activity's netTip under "netTips".
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_result -> {
                if (!isConnectNetFail) { //连网成功，进入修改昵称的界面
                    (activity as WifiNetActivity).jumpToEditNameActivity()
                } else { //网络失败，返回首页，重新连网
                    (activity as WifiNetActivity).popBackStack(
                        StartFragment::class.java.name
                    )
                }
            }
            R.id.tv_watch_reason_1, R.id.tv_watch_reason_2, R.id.tv_watch_reason_3 -> {
                (activity as WifiNetActivity).startToFragment(ReasonFragment())
            }
            R.id.tv_hand_connect -> {
                val bundle = Bundle()
                bundle.putString("netTips", (activity as WifiNetActivity).netTip)
                (activity as WifiNetActivity).startToFragment(HandConnectFragment(), bundle)
            }
        }
    }

    // Gives the base fragment GetSnViewModel, whose getSn is called in step 3.
    override fun setVMClass(): Class<GetSnViewModel> {
       return GetSnViewModel::class.java
    }


    // Message codes 1 to 7 for mHandler, followed by the socket target and times in milliseconds.
    companion object {
        const val AP_WIFI_CONNECT_FAIL = 1 //ap wifi连接失败
        const val CONNECT_SOCKET_FAIL = 2 //连接椅子失败
        const val USEFUL_WIFI_CONNECT_FAIL = 3 //connect useful wifi fail
        const val GET_SN_TIMEOUT = 4 //sn超时
        const val AP_WIFI_CONNECT_SUCCESS = 5 //ap wifi连接成功
        const val GET_MAC_SUCCESS = 6 //获取设备Mac地址成功
        const val GET_SN_SUCCESS = 7 //获取设备Sn地址成功


        /**
         * Address and port that newSocket gives each BioClient.
         */
        const val DEVICE_AP_IP = "10.10.100.1"
        const val DEVICE_AP_PORT = 5000
        /**
         * 40000 ms = 40 s, the step 1 timeout armed in onResume.
         */
        const val AP_WIFI_CONNECT_TIME_OUT = 40000L
        const val SN_TIMEOUT_TIME = 60000L
        const val CONNECT_SOCKET_TIMEOUT_TIME = 30000L

    }
}
