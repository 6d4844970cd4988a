/*
 * Shows a list of shops for a chosen province or city, with pull-to-refresh and a per-row button
 * that copies the shop address. On start it asks for location permission: if granted, a one-shot
 * location fix from the shared CommonViewModel fills the province and city labels and selects that
 * city; if denied, getShopList is called directly. Region data for the pickers comes from getRegin
 * and arrives through cityList, which appends to provinceBeans. Choosing in either picker calls
 * selectProvince or selectCity, the provinceCode and cityCode observers then call getShopList, and
 * the mShopInfoList observer replaces the adapter data and ends the refresh.
 */
package com.melrirex.scenes.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.ClipboardUtils
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.ShopListAdapter
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.scenes.viewmodel.ShopListViewModel
import com.melrirex.supper.basecommon.bean.CityBean
import com.melrirex.supper.basecommon.bean.ProvinceBean
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.melrirex.supper.basecommon.widget.CityPickDialog
import com.melrirex.supper.basecommon.widget.ProvincePickDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.permission.AndPermission
import java.io.BufferedReader
import java.io.InputStreamReader

class ShopListActivity: BaseViewModelActivity<ShopListViewModel>() {
    var adapter = ShopListAdapter()
    private var cityPick: CityPickDialog? = null
    private var provincePick: ProvincePickDialog? = null
    private var location = ""
    /**
     * Filled only by the cityList observer, so it stays empty until region data arrives. It is the
     * data source for both picker dialogs.
     */
    private var provinceBeans = arrayListOf<ProvinceBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_list
    }
    override fun setVMClass(): Class<ShopListViewModel> {
        return ShopListViewModel::class.java
    }

    override fun initView() {
        super.initView()
        stateObserver(true)
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.shopListRv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.shopListRv).adapter = adapter
        // Only views registered here fire the child click listener, so taps elsewhere on a row do
        // nothing. The position indexes adapter.data, whose address goes to the clipboard.
        adapter.addChildClickViewIds(R.id.copyTv)
        adapter.setOnItemChildClickListener { _, _, position ->
            ClipboardUtils.copyText((adapter.data[position]).addr)
            ToastUtils.showShort(getString(R.string.copy_address_success))
        }

        adapter.setOnItemClickListener { _, _, _ ->

        }
        setEmptyView()
        findViewById<SmartRefreshLayout>(R.id.shopListSrf).setOnRefreshListener {
            getViewModel().getShopList()
        }
        findViewById<LinearLayout>(R.id.chooseProvinceLL).setOnClickListener {
            showProvincePick()
        }
        findViewById<LinearLayout>(R.id.chooseCityLL).setOnClickListener {
            showCityPick()
        }
        // Retries the location fix. The progress bar stays visible and the retry label hidden
        // until the cityCode observer swaps them back.
        findViewById<TextView>(R.id.reLoadTv).setOnClickListener {
            AndPermission.with(this).runtime().permission(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted {
                    findViewById<ProgressBar>(R.id.reloadPb).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.reLoadTv).visibility = View.GONE
                    getViewModel().mCommonViewModel?.requestSingleFreshLocation(this@ShopListActivity)
                }
                .onDenied { }
                .start()
        }

        // Must run before any location request, because it assigns mCommonViewModel. The
        // requestSingleFreshLocation calls use a safe call and would silently do nothing while
        // mCommonViewModel is null.
        initObserve()

        // The cityList observer appends without clearing, so fetching again after provinces are
        // loaded would duplicate the picker entries.
        if(provinceBeans.size==0)
            getViewModel().getRegin()

        AndPermission.with(this).runtime().permission(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                findViewById<ProgressBar>(R.id.reloadPb).visibility = View.VISIBLE
                findViewById<TextView>(R.id.reLoadTv).visibility = View.GONE
                getViewModel().mCommonViewModel?.requestSingleFreshLocation(this@ShopListActivity)
            }
            .onDenied { getViewModel().getShopList()}
            .start()
    }

    private fun initJsonData() {
        val str = StringBuilder()
        val assetManager = assets
        BufferedReader(InputStreamReader(assetManager?.open("province.json")))
            .useLines { lines ->
                lines.forEach {
                    if (!TextUtils.isEmpty(it))
                        str.append(it)
                }
            }
        val data: Array<ProvinceBean> =
            Gson().fromJson(str.toString(), Array<ProvinceBean>::class.java)
        provinceBeans = data.toList() as ArrayList<ProvinceBean>
    }


    private fun showProvincePick() {
        // The dialog is built once, on the first tap after region data has loaded. Before that
        // provincePick stays null, so the safe call below makes the tap a no-op.
        if (provincePick == null && provinceBeans.size > 0) {
            provincePick = ProvincePickDialog(this, provinceBeans)
                .setTitle(getString(R.string.choose_province))
                .setConfirmClick {
                    val province = provincePick?.province
                    findViewById<TextView>(R.id.provinceTv).text = province

                    // A new province invalidates any earlier city choice, so the city label is
                    // reset instead of left stale.
                    findViewById<TextView>(R.id.cityTv).text = "--"
                    location = province.toString()
                    provincePick?.dismiss()
                    province?.let { getViewModel().selectProvince(it) }
                }
        }
        // Preselects the province currently held in CommonViewModel. The non-null assertion throws
        // if initObserve has not yet assigned mCommonViewModel.
        provincePick?.setProvince(getViewModel().mCommonViewModel!!.provinceName)?.show()
    }

    private fun showCityPick() {
        // Unlike the province picker, this one is created even while provinceBeans is still empty.
        // It is then reused for every later tap.
        if (cityPick == null) {
            cityPick = CityPickDialog(this, provinceBeans)
                .setTitle(getString(R.string.choose_city))
                .setConfirmClick {
                    val province = cityPick?.province
                    val city = cityPick?.city

                    findViewById<TextView>(R.id.provinceTv).text = province

                    findViewById<TextView>(R.id.cityTv).text = city
                    location = "$province/$city"
                    cityPick?.dismiss()
                    // The filter is applied only when the dialog returns both names. The labels
                    // and location are updated either way.
                    if (city != null && province != null)
                        getViewModel().selectCity(
                            province,
                            city
                        )
                }
        }
        cityPick?.setCity(
            getViewModel().mCommonViewModel!!.provinceName,
            getViewModel().mCommonViewModel!!.cityName
        )
            ?.show()
    }
    private fun initObserve(){
        // The CommonViewModel is scoped to the activity and stored on the screen's view model, so
        // the location fix, picker preselection and city codes all read the same instance.
        getViewModel().mCommonViewModel = ViewModelProviders.of(getActivity())[CommonViewModel::class.java]
        // Any emission, even an empty code, ends the loading state. The shop list is reloaded only
        // for a non-empty code.
        getViewModel().mCommonViewModel?.cityCode?.observe(this, Observer {
            findViewById<ProgressBar>(R.id.reloadPb).visibility = View.GONE
            findViewById<TextView>(R.id.reLoadTv).visibility = View.VISIBLE
            if (!it.isNullOrEmpty()){
                getViewModel().getShopList()
            }
        })
        getViewModel().provinceCode.observe(this, Observer {
            findViewById<ProgressBar>(R.id.reloadPb).visibility = View.GONE
            findViewById<TextView>(R.id.reLoadTv).visibility = View.VISIBLE
            if (!it.isNullOrEmpty()){
                getViewModel().getShopList()
            }
        })
        // An empty value marks a failed location fix. Otherwise the located province and city are
        // copied into the picker labels and passed to selectCity, the same path a manual city
        // choice takes.
        getViewModel().mCommonViewModel?.cityCodeLocation?.observe(this, Observer {
            if(it.isEmpty())
                findViewById<TextView>(R.id.dingweiCityTv).text = getString(R.string.get_location_failed)
            else{
                findViewById<TextView>(R.id.dingweiCityTv).text = getViewModel().mCommonViewModel?.cityName
                
                findViewById<TextView>(R.id.provinceTv).text = getViewModel().mCommonViewModel?.provinceName
                findViewById<TextView>(R.id.cityTv).text = getViewModel().mCommonViewModel?.cityName
                getViewModel().selectCity(findViewById<TextView>(R.id.provinceTv).text.toString(),findViewById<TextView>(R.id.cityTv).text.toString())
            }
        })

        // setNewInstance replaces the whole list rather than appending. Ending the refresh here
        // stops the pull-to-refresh spinner started by the listener in initView.
        getViewModel().mShopInfoList.observe(this){
            adapter.setNewInstance(it as MutableList<GetShopInfoResponse>?)
            refreshEnd()
            setEmptyView()
        }

        // Each region is flattened into a ProvinceBean whose cities carry empty child lists. For
        // example, one province with two children adds one ProvinceBean holding two CityBeans.
        getViewModel().cityList.observe(this) {
            it.forEach { province ->
                val list = arrayListOf<CityBean>().apply {
                    province.children.forEach { city ->
                        this.add(CityBean(city.name, arrayListOf()) )
                    } }
                provinceBeans.add(ProvinceBean(province.name,list ))

            }

        }


    }
    private fun refreshEnd() {
        findViewById<SmartRefreshLayout>(R.id.shopListSrf).finishRefresh()
    }

    /**
     * Attaches the empty layout only while the adapter holds no rows. It is called both at startup
     * and after each list update.
     */
    private fun setEmptyView() {
        if(adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view_shop)
        }
    }
}
