/*
 * Backs the shop list. It loads the region list, keeps the picked province or city as a region
 * code and fetches the shops for it. The located city's code is shared with CommonViewModel.
 */
package com.melrirex.scenes.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrirex.base.dataConvert
import com.melrirex.base.launch
import com.melrirex.base.network.RetrofitManager
import com.melrirex.base.viewmodel.BaseViewModel
import com.melrirex.scenes.apiservice.ShopInfoApiService
import com.melrirex.scenes.bean.GetShopInfoResponse
import com.melrirex.supper.basecommon.bean.GetReginResponse
import com.melrirex.supper.basecommon.viewmodel.CommonViewModel

class ShopListViewModel : BaseViewModel() {
    private val service = RetrofitManager.INSTANCE.createService(ShopInfoApiService::class.java)

    /**
     * Until this is set, getRegin does nothing and both pickers store an empty code. getShopList
     * then sends an empty code, which the shop API treats as every shop.
     */
    var mCommonViewModel: CommonViewModel? = null
    val cityList = MutableLiveData<List<GetReginResponse>>()
    val provinceCode = MutableLiveData<String?>()
    val mShopInfoList = MutableLiveData<List<GetShopInfoResponse>?>()

    // the code of the province or city picked last
    private var regionCode = ""

    fun getRegin() {
        launch {
            mCommonViewModel?.getRegin()?.let { cityList.value = it }
        }
    }

    /**
     * Shops of the picked region, or of the located city before any pick.
     */
    fun getShopList() {
        launch {
            val code = regionCode.ifEmpty { mCommonViewModel?.cityCode?.value ?: "" }
            mShopInfoList.value = service.getShopList(code).dataConvert()
        }
    }

    fun selectProvince(province: String) {
        launch {
            regionCode = mCommonViewModel?.getCityCode(province) ?: ""
            provinceCode.value = regionCode
        }
    }

    fun selectCity(province: String, city: String) {
        launch {
            regionCode = mCommonViewModel?.getCityCode(city) ?: ""
            // Unlike selectProvince, a city pick also replaces the shared cityCode.
            // LocationMapViewModel also sets that code after each map lookup.
            mCommonViewModel?.cityCode?.value = regionCode
        }
    }
}
