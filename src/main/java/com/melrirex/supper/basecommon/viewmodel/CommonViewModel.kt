/*
 * A shared view model checks for updates through a Retrofit service and turns the device location
 * into province, city and district names plus a region code. Region lists come from the
 * ProjectSpUtils cache first and from the service only when the cache is empty. Non-empty fetches
 * are written back to the cache. Location fixes, reverse geocoding and keyword search arrive
 * through Tencent SDK callbacks, and each callback publishes its result to LiveData inside launch.
 * When a fix has no city, control moves from requestSingleFreshLocation to getAddressByLatLang,
 * which fills mGeo2AddressResultObject instead of the name fields.
 */
package com.melrirex.supper.basecommon.viewmodel

import android.content.Context
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.livedata.SingleLiveEvent
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.supper.basecommon.CommonApiService
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.bean.UpdateRequestBean
import com.melrirex.supper.basecommon.bean.UpdateResponseBean
import com.melrirex.supper.basecommon.util.getCityList
import com.melrirex.supper.basecommon.util.setCityList
import com.melrirex.supper.basecommon.util.TencentMapUtils
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.Poi
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.tools.net.http.HttpResponseListener
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class CommonViewModel : BaseViewModel(){

    //固件更新
    val updateBean = SingleLiveEvent<UpdateResponseBean>()
    /**
     * The same service serves update checks and region fetches.
     */
    private val updateService = RetrofitManager.INSTANCE.createService(CommonApiService::class.java)

    /**
     * Starts as "" and is set together with cityCodeLocation; both go back to "" when a fix
     * returns no location.
     */
    var cityCode: MutableLiveData<String> = MutableLiveData<String>().apply { value = "" }  // 原地址解析为代码的city 地址
    var provinceName: String = ""
    var cityName: String = ""
    var districtName: String = ""
    var poiList: MutableLiveData<List<Poi>> = MutableLiveData()
    var searchList: MutableLiveData<List<SearchResultObject.SearchResultData>> = MutableLiveData() // 搜索结果
    var cityCodeLocation: MutableLiveData<String> = MutableLiveData<String>().apply { value = "" } // 当前定位解析代码
    /**
     * Set only by getAddressByLatLang. On that path provinceName, cityName, districtName and both
     * code LiveData keep their earlier values.
     */
    var mGeo2AddressResultObject: MutableLiveData<Geo2AddressResultObject> = MutableLiveData()

    fun checkUpdate(bean: UpdateRequestBean) {
        launch {
            updateBean.value = updateService.checkUpdate(bean).dataConvert()
        }
    }


    /**
     * 获取城市列表，优先使用本地缓存
     */
    suspend fun getRegin(): List<GetReginResponse>? {
        val cityList = getCityList()
        // A non-empty cache returns at once. An empty list, which getCityList gives when nothing
        // is stored, falls through to the network.
        if (cityList.size > 0) {
            return cityList
        }
        val regions = updateService.getRegin().dataConvert()
        // Only non-empty results are cached, so an empty or null reply triggers another request
        // next time; that reply is still returned as is.
        if (!regions.isNullOrEmpty()) {
            setCityList(regions)
        }
        return regions
    }

    /**
     * Looks for an exact name match in the top-level regions and then in each region's direct
     * children, returning the first code found. Deeper levels are not searched. Example: for
     * [A{children:[B]}], asking for "B" fails on A's name, then matches child B and returns its
     * code. Returns "" when nothing matches, when city is null, or when getRegin yields null.
     */
    suspend fun getCityCode(city: String?): String {
        getRegin()?.let {
            it.forEach { response ->
                if (response.name != null && response.name == city) {
                    return response.code
                }
                response.children?.forEach { children ->
                    if (children.name != null && children.name == city) {
                        return children.code
                    }
                }
            }
        }

        return ""
    }

    /**
     * 定位
     */
    fun requestSingleFreshLocation(context: Context) {
        // Requests one fresh fix with a null request argument; callbacks run on the main looper
        // passed as the last argument.
        TencentLocationManager.getInstance(context).requestSingleFreshLocation(null, object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                launch {
                    LogUtils.e("onLocationChanged   location:${location}  error:${error}  reason:${reason}")
                    // With no location, every name field and both codes are reset to "".
                    if (location == null) {
                        provinceName = ""
                        cityName = ""
                        districtName = ""
                        cityCode.value = ""
                        cityCodeLocation.value = ""
                        return@launch
                    }
                    // Without a city name, the coordinates are reverse geocoded and the rest of
                    // this handler is skipped.
                    if (location.city == null) {
                        // 城市为空时通过经纬度反解地址
                        val latLng = LatLng()
                        latLng.latitude = location.latitude
                        latLng.longitude = location.longitude
                        getAddressByLatLang(context, latLng)
                        return@launch
                    }
                    provinceName = location.province
                    cityName = location.city
                    districtName = location.district
                    // Both LiveData receive the code looked up for location.city, or "" when no
                    // region matches.
                    cityCode.value = getCityCode(location.city)
                    cityCodeLocation.value = getCityCode(location.city)
                }
            }

            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                LogUtils.e("onStatusUpdate name:${name}  status:${status}  desc:${desc}")
            }

        }, Looper.getMainLooper())
    }


    /**
     * 腾讯位置反解（经纬度转地址）
     */
    fun getAddressByLatLang(context: Context?, latLng: LatLng) {
        val param = Geo2AddressParam(latLng)
        // Asks the reverse-geocode result to include POI data.
        param.getPoi(true)
        val search = TencentSearch(context)
        search.geo2address(param, object : HttpResponseListener<BaseObject> {
            override fun onSuccess(index: Int, obj: BaseObject?) {
                launch {
                    if (obj == null) {
                        return@launch
                    }
                    // The cast relies on geo2address returning a Geo2AddressResultObject on
                    // success.
                    mGeo2AddressResultObject.value = obj as Geo2AddressResultObject
                }
            }
            override fun onFailure(index: Int, msg: String?, error: Throwable?) {
                // Failures are only logged, so mGeo2AddressResultObject keeps its previous value.
                LogUtils.e("test", "error code:$index, msg:$msg")
            }
        })
    }



    /**
     * 关键词搜索
     */
    fun search(context: Context?, keyword: String, latitude: Double, longitude: Double) {
        // TencentMapUtils builds the request from the keyword and the centre coordinates.
        val param = TencentMapUtils.createSearchParam(keyword, latitude, longitude)
        val search = TencentSearch(context)
        search.search(param, object : HttpResponseListener<BaseObject> {
            override fun onSuccess(index: Int, obj: BaseObject?) {
                launch {
                    if (obj == null) {
                        return@launch
                    }
                    // Only the result's data list is published. A null response leaves the
                    // previous results in place.
                    searchList.value = (obj as SearchResultObject).data
                }
            }
            override fun onFailure(index: Int, msg: String?, error: Throwable?) {
                LogUtils.e("test", "error code:$index, msg:$msg")
            }
        })
    }

}
