package com.melrirex.superapp.wifinet.fragment

import android.Manifest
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

import androidx.lifecycle.Observer

import com.brinevan.softaplib.BioClient
import com.brinevan.softaplib.IConnectListener
import com.brinevan.softaplib.wifi.OnWifiConnectListener
import com.brinevan.softaplib.wifi.WiFiManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.base.BaseViewModelFragment
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.HexUtil
import com.melrirex.base.utils.SpUtil
import com.melrirex.superapp.wifinet.R
import com.melrirex.superapp.wifinet.activity.WifiNetActivity
import com.melrirex.superapp.wifinet.viewmodel.GetSnViewModel
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.fragment_connect.*

class NetConnectFragment : BaseViewModelFragment<GetSnViewModel>(), View.OnClickListener {

    // Message codes handled by mHandler, the device socket address, and timeouts in milliseconds
    // (for example 40 * 1000L = 40,000 ms before the hotspot step is failed).
    companion object {
        const val AP_WIFI_CONNECT_SUCCESS = 5
        const val AP_WIFI_CONNECT_FAIL = 1

        const val CONNECT_SOCKET_FAIL = 2

        const val GET_MAC_SUCCESS = 6

        const val GET_SN_TIMEOUT = 4

        const val GET_SN_SUCCESS = 7

        const val DEVICE_AP_IP = "10.10.100.1"

        const val DEVICE_AP_PORT = 5000

        const val USEFUL_WIFI_CONNECT_FAIL = 3

        /**
         * onResume posts AP_WIFI_CONNECT_FAIL after this delay, and AP_WIFI_CONNECT_SUCCESS
         * removes it if the hotspot is joined first.
         */
        const val  AP_WIFI_CONNECT_TIME_OUT = 40 * 1000L

        const val CONNECT_SOCKET_TIMEOUT_TIME = 30 * 1000L

        /**
         * GET_SN_TIMEOUT is scheduled this long after the first getSn call; when it fires,
         * getSnFail ends the 2-second retry loop.
         */
        const val SN_TIMEOUT_TIME = 60 * 1000L

    }


    // Set by init() so that only the first onResume starts the hotspot step; onResume then clears
    // it.
    private var init = false

    // MAC read from the device, kept uppercase; connectSocket clears it, and getSn receives it
    // lowercased.
    private var deviceMac: String?=null

    // True from connectRouter until the phone reports joining the router SSID; it gates the router
    // branch of the WiFi listener.
    private var isConnectingWifi = false

    // True while the phone is being moved onto the device hotspot; cleared when step 1 succeeds or
    // fails.
    private var isConnectingApWifi = false

    // True between connectSocket and the first successful connection; the socket callbacks do
    // nothing while it is false.
    private var isConnectingSocket = false

    // Set by onStepFail; it switches onResume's header text and makes iv_result go back to
    // StartFragment instead of moving on.
    private var isConnectNetFail = false

    // Set once the hotspot SSID is seen; from then on hotspot callbacks are skipped and router
    // callbacks are handled.
    private var isApSuccess = false

    // One rotating animation shared by the three state icons, handed from one icon to the next as
    // steps finish.
    private lateinit var animation: Animation

    private var bioClient: BioClient?=null

    private var scanResult: ScanResult? = null

    private var psw: String? = null

    // Reconnects left after socket failures; connectSocket resets it to 10.
    private var socketRetryCount = 10

    // WiFi join retries left for the running phase: 50 for the hotspot, reset to 30 by
    // connectRouter.
    private var wifiRetryCount = 50

    // Set when the SN step times out, so the loadState observer stops scheduling getSn retries.
    private var getSnFail = false

    // Runs on the main looper, so each step result reaches the UI thread whatever thread sent it;
    // each branch checks its synthetic view for null, so a message handled without a view changes
    // nothing.
    private val mHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                // Both direct failures and the 40 s timeout arrive here; removing pending copies
                // stops the timeout from failing the step a second time.
                AP_WIFI_CONNECT_FAIL->{
                    //设备热点连接失败
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    if(iv_state_1!=null)
                        onStepFail(iv_state_1)
                }
                CONNECT_SOCKET_FAIL->{
                    //连接设备socket服务，读取mac地址失败
                    if(iv_state_2!=null) {
                        tv_test.text = tv_test.text.toString() + "\n从椅子获取Mac地址失败"
                        onStepFail(iv_state_2)
                    }
                }
                USEFUL_WIFI_CONNECT_FAIL->{
                    //连接可上网WiFi失败步骤（设备SN码获取失败）
                    if(iv_state_3!=null)
                        onStepFail(iv_state_3)
                }
                // Unlike USEFUL_WIFI_CONNECT_FAIL, the timeout also sets getSnFail, which ends the
                // getSn retries.
                GET_SN_TIMEOUT->{
                    //获取串号超时
                    if(iv_state_3!=null)
                        onStepFail(iv_state_3)
                    getSnFail = true
                }
                // Removing the 40 s timeout keeps a joined hotspot from being reported as failed
                // later; onStepSuccess then schedules the socket.
                AP_WIFI_CONNECT_SUCCESS->{
                    //设备热点连接成功
                    removeMessages(AP_WIFI_CONNECT_FAIL)
                    isConnectingApWifi = false
                    if(iv_state_1!=null)
                        onStepSuccess(iv_state_1)
                }
                GET_MAC_SUCCESS->{
                    //从设备读到mac地址
                    if(iv_state_2!=null)
                        onStepSuccess(iv_state_2)
                }
                GET_SN_SUCCESS->{
                    //成功获取串号
                    if(iv_state_3!=null)
                        onStepSuccess(iv_state_3)
                }
            }
        }
    }

    // BioClient callbacks; onConnectionSuccess and onConnectionFailed act only while
    // isConnectingSocket is set, so a callback outside a connect attempt does nothing.
    private val connectListener = object : IConnectListener {
        //socket连接服务端成功回调
        override fun onConnectionSuccess() {
            Log.i("yxa", "onConnectionSuccess $isConnectingSocket")
            if (isConnectingSocket) {

                // A pending socket failure is dropped before the WLAN command is sent.
                mHandler.removeMessages(CONNECT_SOCKET_FAIL)
                isConnectingSocket = false
                Log.i("yxa", "setDeviceNetWork")
                setDeviceNetWork()
            }
        }
        //连接服务端失败
        override fun onConnectionFailed() {
            Log.i("yxa", "onConnectionFailed $isConnectingSocket")
            if (isConnectingSocket) {
                // With the budget at 10, up to 10 reconnects are tried; the 11th failure posts
                // CONNECT_SOCKET_FAIL, removing any earlier copy first so step 2 fails once.
                if (socketRetryCount > 0) {
                    Log.e("tag","-----------------------onConnectionFailed---------"+socketRetryCount+"---------")
                    socketRetryCount--
                    //失败重试
                    bioClient?.reconnect()
                } else
                //失败不再重试
                    mHandler.run {
                        removeMessages(CONNECT_SOCKET_FAIL)
                        sendEmptyMessage(CONNECT_SOCKET_FAIL)
                    }
            }
        }
        //服务端发送的消息，内容为byte数组
        override fun onMessage(data: ByteArray?) {
            // Null payloads are dropped; the rest go to parseMessage on the calling thread.
            data?.let { parseMessage(it) }
        }
    }

    override fun getLayoutId() = R.layout.fragment_connect

    // Registers the WiFiManager receivers and listener, wires the view-model observers and reads
    // scanResult and psw from the arguments, all of which the first onResume relies on.
    override fun init() {
        super.init()
        WiFiManager.getInstance(activity).registerBroadcastReceivers(activity)
        initWifiConnectListener()
        init = true
        viewModel.apply {
            loadState.observe(this@NetConnectFragment, {
                // Each failed SN request schedules another one 2 s later with the same lowercased
                // MAC, until GET_SN_TIMEOUT sets getSnFail.
                if (it is LoadState.Fail && !getSnFail) {
                    tv_test.text = tv_test.text.toString() + "\n重新获取sn----param=" + deviceMac + "     isMac=" + 1
                    mHandler.postDelayed({ viewModel.getSn(deviceMac?.lowercase()) }, 2000L)
                }
            })
            // On success the timeout is removed, the SN is saved under the key sn, and step 3 is
            // marked done.
            snBean.observe(this@NetConnectFragment, {
                tv_test.text = tv_test.text.toString() + "\n获取sn成功，sn=" + it.sn
                mHandler.removeMessages(GET_SN_TIMEOUT)
                SpUtil.set("sn", it.sn)
                mHandler.sendEmptyMessage(GET_SN_SUCCESS)
            })
        }

        arguments?.run {
            scanResult = getParcelable("scanResult")
            psw = getString("psw")
        }
        initAnimation()
    }

    // iv_result stays disabled until step 3 succeeds or any step fails; keepScreenOn holds the
    // screen on while this view is shown.
    override fun initView() {
        iv_result.isEnabled = false
        iv_result.setOnClickListener(this)
        tv_watch_reason_1.setOnClickListener(this)
        tv_watch_reason_2.setOnClickListener(this)
        tv_watch_reason_3.setOnClickListener(this)
        tv_hand_connect.setOnClickListener(this)
        iv_result.keepScreenOn = true
        // Long-pressing iv_pic shows or hides the debug log panel; long-pressing the log hides it.
        iv_pic.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
               if (sv_debug.visibility == View.VISIBLE){
                   sv_debug.visibility = View.GONE
               }else{
                   sv_debug.visibility = View.VISIBLE
               }
                return true
            }
        })
        tv_test.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                sv_debug.visibility = View.GONE
                return true
            }
        })

        // Strings posted on the DEBUG channel of LiveEventBus are added to the debug log for the
        // life of this fragment.
        LiveEventBus.get("DEBUG", String::class.java).observe(this@NetConnectFragment, Observer {
            tv_test.text = tv_test.text.toString() + "\n" + it
        })
    }

    // Loads the rotation once; it repeats without end at constant speed until cancelled.
    private fun initAnimation() {
        animation =
            AnimationUtils.loadAnimation(activity, R.anim.anim_rotate)
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
    }

    // Handles WiFi join events for both phases. The hotspot phase applies while isConnectingApWifi
    // is set and isApSuccess is not. The router phase applies while isApSuccess and
    // isConnectingWifi are both set.
    private fun initWifiConnectListener() {
        WiFiManager.getInstance(activity).setOnWifiConnectListener(object : OnWifiConnectListener {
            override fun onWiFiConnectSuccess(ssid: String?) {
                Log.e("NetConnectFragment", "SSID==$ssid")

               ssid?.run {
                   // Reports containing unknown ssid are ignored, and quotes are removed before
                   // comparing with WIFI_RULES or scanResult.SSID.
                   if (!contains("unknown ssid")){
                       val str =  ssid.replace("\"".toRegex(),"")
                       if (!isApSuccess&&isConnectingApWifi){
                           // Success is posted 6 s later, and onStepSuccess waits another 5 s
                           // before opening the socket, about 11 s in all. isApSuccess is set at
                           // once, so repeat callbacks in that gap are skipped.
                           if (str == WifiNetActivity.WIFI_RULES){
                               //连接到设备热点
                               isApSuccess = true
                               mHandler.postDelayed({
                                   mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
                               },6*1000)

                           }else{
                               // Another network was joined, so the hotspot join is retried while
                               // wifiRetryCount lasts (50 at first), asking for permissions each
                               // time. A denial does nothing here and leaves the 40 s timeout to
                               // fail the step.
                               if (wifiRetryCount>0){
                                   wifiRetryCount--
                                   //连接设备热点
                                   val permission = arrayOf(
                                       Manifest.permission.CHANGE_WIFI_STATE,
                                       Manifest.permission.CHANGE_NETWORK_STATE,
                                       Manifest.permission.ACCESS_FINE_LOCATION,
                                       Manifest.permission.ACCESS_WIFI_STATE,
                                       Manifest.permission.ACCESS_NETWORK_STATE
                                   )
                                   Log.e("NetConnectFragment","WIFI_RULES wifiRetryCount=="+wifiRetryCount)
                                   AndPermission.with(activity).runtime().permission(permission).onGranted {
                                       WiFiManager.getInstance(activity)
                                           .connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                                   }.onDenied { }
                                       .start()
                               }else{
                                  mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                               }

                           }
                       }
                       if (isApSuccess&&isConnectingWifi){
                           // Reaching the router SSID ends the router phase. After 1 s, getSn is
                           // sent with the lowercased MAC and a 60 s timeout is scheduled. The
                           // return skips the retry below.
                           if (str == scanResult?.SSID) {
                               //wifi连接到路由
                               isConnectingWifi = false
                               iv_result.postDelayed({
                                   viewModel.getSn(deviceMac?.lowercase())
                                   tv_test.text = tv_test.text.toString() + "\nparam=" + deviceMac?.lowercase() + "     isMac=" + 1
                                   mHandler.sendEmptyMessageDelayed(
                                       GET_SN_TIMEOUT,
                                       SN_TIMEOUT_TIME
                                   )
                               }, 1000L)

                               return
                           }
                           // Any other SSID in this phase retries the router join, at most 30
                           // times from connectRouter, and then fails step 3.
                           if (wifiRetryCount>0){
                               wifiRetryCount--

                               //连接可用WiFi
                               WiFiManager.getInstance(activity).connectAp(scanResult, psw)
                           }else{
                               mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                           }

                       }

                   }
               }
            }

            override fun onWiFiPreConnect(isEnd: Boolean) {
                Log.e("NetConnectFragment", "onWiFiPreConnect:$isEnd")
            }

            override fun onWiFiConnectFailure(message: String?) {
                Log.e("NetConnectFragment", "onWiFiConnectFailure:$message")
                message?.run {
                    val ssid = message.replace("\"".toRegex(), "")
                    // Failures naming the device hotspot fail step 1, and in the router phase
                    // failures naming the router fail step 3.
                    if (ssid == WifiNetActivity.WIFI_RULES)
                        mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL)
                    if (isConnectingWifi && ssid == scanResult?.SSID)
                        mHandler.sendEmptyMessage(USEFUL_WIFI_CONNECT_FAIL)
                }
            }


        })
    }

    // Sets the header text from isConnectNetFail on every resume; only the first resume after
    // init() starts step 1.
    override fun onResume() {
        super.onResume()
        //判断是否网络连接失败
        if (!isConnectNetFail) {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_connecting), getString(
                    R.string.open_life
                )
            )
        } else {
            (activity as WifiNetActivity).setTitleAndTip(
                getString(R.string.net_fail), getString(
                    R.string.net_fail_tip
                )
            )
            // After a failure the shared animation is stopped, so no icon keeps spinning.
            animation.cancel()
        }

        //首次
        if (init) {
            // Cleared here so that later resumes do not start the connection again.
            init = false
            if (iv_state_1.animation == null)
                iv_state_1.animation = animation
            iv_state_1.animation.start()

            //连接设备热点
            val ssid = WiFiManager.getInstance(activity).connectionInfo.ssid.replace("\"".toRegex(),"")
            // If the phone is already on the hotspot, step 1 succeeds at once, without the 6 s
            // delay used when the listener sees the join.
            if (WifiNetActivity.WIFI_RULES == ssid){
                isApSuccess = true
                mHandler.sendEmptyMessage(AP_WIFI_CONNECT_SUCCESS)
            }else{
                val permission = arrayOf(
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE
                )
                // Once permission is granted, the hotspot join starts, a 40 s timeout is set, and
                // isConnectingApWifi lets the listener handle the result; a denial fails step 1 at
                // once.
                AndPermission.with(activity).runtime().permission(permission).onGranted {
                    WiFiManager.getInstance(activity).connectOpenNetwork(WifiNetActivity.WIFI_RULES)
                    mHandler.sendEmptyMessageDelayed(AP_WIFI_CONNECT_FAIL, AP_WIFI_CONNECT_TIME_OUT)
                    isConnectingApWifi = true
                }.onDenied { mHandler.sendEmptyMessage(AP_WIFI_CONNECT_FAIL) }
                    .start()
            }
        }
    }


    //连接步骤成功调用的方法
    private fun onStepSuccess(iv_state: ImageView){
        // Each step passes the shared animation from its own icon to the next. Step 1 also reveals
        // step 2 and opens the socket after 5 s. Step 2 reveals step 3, and step 3 enables
        // iv_result so the user can continue.
        when(iv_state.id){
            R.id.iv_state_1->{
                if (iv_state_1.animation != null) {
                    iv_state_1.animation.cancel()
                    iv_state_1.animation = null
                }
                tv_progress_1.text = getString(R.string.progress_1_success)
                iv_state_1.setImageResource(R.drawable.img_wifi_success)
                group_progress_2.visibility = View.VISIBLE
                if (iv_state_2.animation == null)
                    iv_state_2.animation = animation
                iv_state_2.animation.start()
                //延迟连接socket
                mHandler.postDelayed({connectSocket()},5*1000)
            }
            R.id.iv_state_2->{
                if (iv_state_2.animation != null) {
                    iv_state_2.animation.cancel()
                    iv_state_2.animation = null
                }
                tv_progress_2.text = getString(R.string.progress_2_success)
                iv_state_2.setImageResource(R.drawable.img_wifi_success)
                group_progress_3.visibility = View.VISIBLE
                if (iv_state_3.animation == null)
                    iv_state_3.animation = animation
                iv_state_3.animation.start()
            }
            R.id.iv_state_3->{
                iv_result.isEnabled = true
                if (iv_state_3.animation != null) {
                    iv_state_3.animation.cancel()
                    iv_state_3.animation = null
                }
                tv_progress_3.text = getString(R.string.progress_3_success)
                iv_state_3.setImageResource(R.drawable.img_wifi_success)
            }
        }
        // Scrolls to the bottom so the newest step stays in view.
        scrollView.fullScroll(View.FOCUS_DOWN)
    }
    //连接步骤失败调用的方法
    private fun onStepFail(iv_state: ImageView?){
        // Any failure puts the screen into retry mode: fail header, manual-connect link, retry
        // image on iv_result, and isConnectNetFail set for onClick and onResume.
        if(iv_state==null) return
        (activity as WifiNetActivity).setTitleAndTip(
            getString(R.string.net_fail), getString(
                R.string.net_fail_tip
            )
        )
        isConnectNetFail = true
        tv_hand_connect.visibility = View.VISIBLE
        iv_result.setImageResource(R.drawable.img_retry)
        iv_result.isEnabled = true

        // The failed step stops its animation and shows the failed icon, its fail text and its
        // reason link.
        when(iv_state.id){
            R.id.iv_state_1->{
                if (iv_state_1.animation != null) {
                    iv_state_1.animation.cancel()
                    iv_state_1.animation = null
                }
                iv_state_1.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_1.visibility = View.VISIBLE
                tv_progress_1.text = getString(R.string.progress_1_fail)
            }
            R.id.iv_state_2->{
                if (iv_state_2.animation != null) {
                    iv_state_2.animation.cancel()
                    iv_state_2.animation = null
                }
                iv_state_2.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_2.visibility = View.VISIBLE
                tv_progress_2.text = getString(R.string.progress_2_fail)
            }
            R.id.iv_state_3->{
                if (iv_state_3.animation != null) {
                    iv_state_3.animation.cancel()
                    iv_state_3.animation = null
                }
                iv_state_3.setImageResource(R.drawable.img_wifi_failed)
                tv_watch_reason_3.visibility = View.VISIBLE
                tv_progress_3.text = getString(R.string.progress_3_fail)
            }
        }
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

    override fun setVMClass(): Class<GetSnViewModel>  = GetSnViewModel::class.java

    /**
     * 连接设备的 socket 端口
     */
    private fun connectSocket() {
        // Any previous client is disconnected and replaced by a new BioClient; deviceMac is
        // cleared so parseMessage asks the device for it again.
        closeSocket()
        newSocket()
        if (bioClient != null && !isConnectingSocket) {
            deviceMac = null
            isConnectingSocket = true
            bioClient!!.connect()
            // The retry budget is reset to 10 for this connection.
            socketRetryCount = 10
        }
    }
    /**
     * 关闭 socket 连接
     */
    private fun closeSocket() {
        if (bioClient != null) {
            bioClient?.disconnect()
            bioClient = null
        }
    }
    /**
     * 初始化对象，并配置端口
     */
    private fun newSocket() {
        if (bioClient == null) {
            bioClient = BioClient(connectListener)
            bioClient!!.setConnectAddress(DEVICE_AP_IP, DEVICE_AP_PORT)
        }
    }

    /**
     *发送命令设备连接wifi
     */
    fun setDeviceNetWork() {
        // Backslash, comma and dollar are escaped with a backslash, backslash first so the escapes
        // added for the others are not doubled; the trailing $ ends the command. For example, SSID
        // a,b and password p$1 give AT+SETWLAN=a\,b,p\$1$.
        var wifiName = scanResult?.SSID
        wifiName = wifiName?.replace("\\", "\\\\")
        wifiName = wifiName?.replace(",", "\\,")
        wifiName = wifiName?.replace("$", "\\$")
        var wifiPwd = psw
        wifiPwd = wifiPwd?.replace("\\", "\\\\")
        wifiPwd = wifiPwd?.replace(",", "\\,")
        wifiPwd = wifiPwd?.replace("$", "\\$")
        val data = "AT+SETWLAN=$wifiName,$wifiPwd$"
        bioClient?.sendMsg(data)
    }

    /**
     * 接收椅子的消息
     *
     */
    private fun parseMessage(data: ByteArray) {
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8 for the text check below.
        val str = String(data)
        Log.i("yxa", "parseMessage:$str")

        // The debug log is updated through mHandler.post, so the view is touched on the main
        // thread whichever thread delivered the data.
        mHandler.post {
            tv_test.text = tv_test.text.toString() +"\n收到椅子传来的数据"+ HexUtil.getHexString(data, 0, data.size, false)
        }
        mHandler.post {
            tv_test.text = tv_test.text.toString() +"\n"+ str
        }
        // Because connectSocket cleared deviceMac, the first OK after AT+SETWLAN sends AT+GETMAC;
        // an OK while a MAC is known moves on to the router.
        if (str.contains("OK")) {
            //获取mac地址
            if (deviceMac.isNullOrBlank())
            getDeviceMac()
            else{
                //连路由器
                connectRouter()
            }
        } else {

            //拿到mac地址
            val mac = HexUtil.getHexString(data, 0, data.size, false)
            Log.i("yxa", "mac:$mac")
            // Any other reply is taken as the raw MAC. Its hex form must be 12 characters and is
            // kept uppercase; other lengths are ignored. A match marks step 2 done and starts the
            // router join.
            if (mac != null && mac.length == 12) {
                deviceMac = mac.uppercase()
                mHandler.sendEmptyMessage(GET_MAC_SUCCESS)
                //连路由器
                connectRouter()
                mHandler.post {
                    tv_test.text = tv_test.text.toString() +"\n获取到MAC地址"+ deviceMac
                }
            }
        }
    }

    private fun getDeviceMac() {
        bioClient?.sendMsg("AT+GETMAC")
    }

    /**
     * 连接路由器
     */
    private fun connectRouter() {
        // Closes the socket before the phone leaves the hotspot; isConnectingWifi and a 30-try
        // budget send later WiFi callbacks to the router branch.
        Log.i("yxa", "connectRouter")
        closeSocket()
        isConnectingWifi = true
        wifiRetryCount = 30
        WiFiManager.getInstance(activity).connectAp(scanResult, psw)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WiFiManager receivers registered in init(), the pending steps and the socket.
        WiFiManager.getInstance(activity).onDestroy(activity)
        animation.cancel()
        // Passing null removes every pending message and posted runnable, including the delayed
        // connectSocket call and the timeouts.
        mHandler.removeCallbacksAndMessages(null)
        closeSocket()
    }

    // After success, iv_result goes on to the name-editing step; after a failure it goes back to
    // StartFragment. The reason links open ReasonFragment, and the manual-connect link passes the
    // activity's netTip as netTips to HandConnectFragment.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_result -> {
                if (!isConnectNetFail)
                    (activity as WifiNetActivity).jumpToEditNameActivity()
                else
                    (activity as WifiNetActivity).popBackStack(StartFragment::class.java.name)
            }
            //跳转到原因界面
            R.id.tv_watch_reason_1, R.id.tv_watch_reason_2, R.id.tv_watch_reason_3 -> {
                (activity as WifiNetActivity).startToFragment(ReasonFragment())
            }
            R.id.tv_hand_connect -> {
                val bundle = Bundle()
                bundle.putString("netTips", (activity as WifiNetActivity).netTip)
                (activity as WifiNetActivity).startToFragment(HandConnectFragment(),bundle)
            }
        }
    }
}
