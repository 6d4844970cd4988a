package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melrirex.base.launch
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class LocationMapViewModel : BaseViewModel() {
    // the picked place
    var address: String = ""
    var title: String = ""
    // the area of the map's centre
    var province: String? = ""
    var city: String? = ""
    var district: String? = ""
    // the latest fix, centre of keyword searches
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    val mShopInfoList = MutableLiveData<List<GetShopInfoResponse>?>()

    /**
     * Each reverse lookup of the map's centre names its area (the screen's city follows it through
     * cityCode) and lists its places.
     */
    private val geo2AddressObserver = Observer<Geo2AddressResultObject> {
        val adInfo = it.result.ad_info
        province = adInfo.province
        city = adInfo.city
        district = adInfo.district
        mCommonViewModel?.apply {
            provinceName = adInfo.province
            cityName = adInfo.city
            districtName = adInfo.district
            launch { cityCode.value = getCityCode(adInfo.city) }
        }
        getPoiList()
    }

    var mCommonViewModel: CommonViewModel? = null
        set(value) {
            field?.mGeo2AddressResultObject?.removeObserver(geo2AddressObserver)
            field = value
            value?.mGeo2AddressResultObject?.observeForever(geo2AddressObserver)
        }

    /**
     * The places around the map's centre (from its latest reverse lookup).
     */
    fun getPoiList() {
        mShopInfoList.value = mCommonViewModel?.mGeo2AddressResultObject?.value?.result?.pois?.map {
            shopInfo(it.title, it.address, it.latLng)
        }
    }

    /**
     * The places of the latest keyword search.
     */
    fun getPoiListWhenSearch() {
        mShopInfoList.value = mCommonViewModel?.searchList?.value?.map {
            shopInfo(it.title, it.address, it.latLng)
        }
    }

    private fun shopInfo(name: String?, addr: String?, latLng: LatLng?) = GetShopInfoResponse().apply {
        this.name = name
        this.addr = addr
        latitude = latLng?.latitude?.toString()
        longitude = latLng?.longitude?.toString()
    }

    override fun onCleared() {
        mCommonViewModel = null
    }
}
