/*
 * Lets the user pick a place on a Tencent map or from a list, then returns the view model's
 * province, city, district and address to the caller. initView sets up the map fragment, a
 * location request, the list adapter, observers on the shared CommonViewModel and
 * LocationMapViewModel, and a search box. The first successful fix in onLocationChanged stops
 * updates, centres the camera, asks for the address of that point, and installs a camera listener
 * that asks again after each pan. Tapping a row stores its address and name in the view model, and
 * the right title button sends those values back and finishes.
 */
package com.melrirex.scenes.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.adapter.LocationShopListAdapter
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.scenes.viewmodel.LocationMapViewModel
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_location_map.*

@Route(path = "/scenes/health/activity/locationmap")
class LocationMapActivity : BaseViewModelActivity<LocationMapViewModel>(), TencentLocationListener,
    View.OnClickListener {

    // Created with the activity, so setEmptyView and the item click handler can read its data
    // before any list has been delivered.
    var adapter = LocationShopListAdapter()


    override fun setVMClass(): Class<LocationMapViewModel> = LocationMapViewModel::class.java

    // Stays null until initView reads it from the map fragment. Later code dereferences it with
    // !!, so it relies on initView having run first.
    var tencentMap: TencentMap? = null

    override fun getLayoutId(): Int = R.layout.activity_location_map

    override fun initView() {
        super.initView()
        this.title = getString(R.string.location)
        this.setShowRight()
        this.rightTitle = getString(R.string.sure)
        this.setRightClickListener(this)
        this.stateObserver(true)
        (supportFragmentManager.findFragmentById(R.id.map_tengxun) as SupportMapFragment).apply {
            tencentMap = this.map
        }
        val locationRequest = TencentLocationRequest.create()
        // Updates arrive every 30 000 ms until the first successful fix in onLocationChanged
        // removes the listener.
        locationRequest.interval = 30000L
        val locationManager = TencentLocationManager.getInstance(this)
        // The log treats 0 as successful registration. Any other value is only logged and is not
        // retried.
        val result = locationManager.requestLocationUpdates(locationRequest,this)
        if (result == 0) {
            LogUtils.e("this", "注册位置监听器成功！")
        } else {
            LogUtils.e("this", "注册位置监听器失败！")
        }
        shopListRv.layoutManager = LinearLayoutManager(this)
        shopListRv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position: Int ->
            val item = adapter.data[position]
            // Clears every row so only the tapped row stays selected. The address is reset for
            // each row and then overwritten below.
            adapter.data.forEach {
                it.isSelect = false
                viewModel.address = ""
            }
            item.isSelect = true
            viewModel.address = item.addr
            viewModel.title = item.name
            adapter.notifyDataSetChanged()
            try {
                // A row without coordinates keeps the selection and address set above, but the
                // camera does not move.
                if (item.latitude == null || item.longitude == null) {
                    ToastUtils.showShort(getString(R.string.no_location_info))
                    return@setOnItemClickListener
                }
                val latLng = LatLng(item.latitude!!.toDouble(), item.longitude!!.toDouble())
                // Keeps the current zoom, while tilt and bearing are reset to 0.
                val zoom = tencentMap!!.cameraPosition.zoom
                val mapUpdate =
                    CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, zoom, 0f, 0f))
                tencentMap!!.moveCamera(mapUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        shopListRv.setHasFixedSize(true)
        viewModel.mCommonViewModel =
            ViewModelProviders.of(activity).get(CommonViewModel::class.java)
        viewModel.mCommonViewModel?.cityCode?.observe(this) {
            // Reloads only when the shown city text differs from the shared city name, so a
            // repeated emission of the same city does not fetch again. The "locating" text set
            // below makes the first real name count as a change.
            if (cityNameTv.text.toString() != viewModel.mCommonViewModel?.cityName) {
                cityNameTv.text = viewModel.mCommonViewModel?.cityName.printNoNull()
                viewModel.getPoiList()
            }
        }
        viewModel.mCommonViewModel?.searchList?.observe(this) {
            // Any change to the search results reloads the list through the view model.
            viewModel.getPoiListWhenSearch()
        }
        viewModel.mShopInfoList.observe(this) {
            adapter.setNewInstance(it as MutableList<GetShopInfoResponse>?)
            setEmptyView()
        }
        searchBt.setOnClickListener {

        }
        // Placeholder shown until the city observer replaces it.
        cityNameTv.text = getString(R.string.locating)
        setEmptyView()
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty query brings back the default list. Otherwise the search uses the
                    // view model's coordinates, which keep their initial values until the first
                    // fix sets them in onLocationChanged.
                    viewModel.getPoiList()
                } else {
                    viewModel.mCommonViewModel?.search(
                        activity,
                        s.toString(),
                        viewModel.latitude,
                        viewModel.longitude
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onLocationChanged(location: TencentLocation?, errorNo: Int, reason: String?) {
        if (errorNo == 0) {
            LogUtils.e("onLocationChanged : $location")
            // Removing updates here means only the first fix is used. Positions after that come
            // from camera moves.
            TencentLocationManager.getInstance(this).removeUpdates(this)
            val latLng = LatLng(location!!.latitude, location.longitude)
            val zoom = tencentMap!!.cameraPosition.zoom
            val mapUpdate =
                CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, zoom, 0f, 0f))
            // Asks for the address of the fix itself, before the camera has moved.
            viewModel.mCommonViewModel?.getAddressByLatLang(
                activity,
                LatLng().apply {
                    this.latitude = location.latitude
                    this.longitude = location.longitude
                })
            tencentMap!!.moveCamera(mapUpdate)
            // This listener is only installed after a successful fix, so panning the map before
            // then does not trigger an address lookup.
            tencentMap!!.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition?) {
                }

                override fun onCameraChangeFinished(position: CameraPosition?) {
                    LogUtils.e("onCameraChangeFinished : ${position}")
                    if (position != null)
                        // Looks up the address of the map centre each time a pan or zoom finishes.
                        viewModel.mCommonViewModel?.getAddressByLatLang(activity, position.target)
                }

            })
            viewModel.latitude = location.latitude
            viewModel.longitude = location.longitude
        }else{
            // On an error the listener stays registered, so the next update at the 30 s interval
            // tries again.
            ToastUtils.showShort(getString(R.string.locate_failed_and_retry))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("onDestroy")
        // Removes the listener when the activity closes, because no successful fix may ever have
        // removed it.
        TencentLocationManager.getInstance(this).removeUpdates(this)
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    private fun setEmptyView() {
        // Sets the empty layout only when there is no data. It is not cleared here when data
        // arrives.
        if (adapter.data.isEmpty()) {
            LogUtils.e("empty data")
            adapter.setEmptyView(R.layout.layout_empty_view)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_right -> {
                val data = Intent()
                data.putExtra("province", viewModel.province)
                data.putExtra("city", viewModel.city)
                data.putExtra("district", viewModel.district)
                // Joins address and title with nothing between them. For example, "12 Park Rd" and
                // "Cafe" give "12 Park RdCafe".
                data.putExtra("address", viewModel.address + "" + viewModel.title)
                // The caller reads the extras under the keys "province", "city", "district" and
                // "address" with this result code.
                setResult(2001, data)
                finish()
            }
        }
    }


}
