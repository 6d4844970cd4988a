/*
 * Declares the account, device-sharing and feedback endpoints as Retrofit suspend functions, each
 * returning its payload wrapped in BaseResponseBean. Retrofit builds the implementation from the
 * annotations. GET calls send their arguments as query parameters. POST and PUT calls send a
 * request object as the body. Account calls live under /api/uac, sharing under /api/deviceService
 * and feedback under /api/commonApp.
 */
package com.melrirex.superApp.api

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.superApp.user.bean.request.FindPwdRequest
import com.melrirex.superApp.user.bean.request.LoginBean
import com.melrirex.superApp.user.bean.request.ModifyPwdRequest
import com.melrirex.superApp.user.bean.request.PutDeviceShareRequest
import com.melrirex.superApp.user.bean.request.RegisterBean
import com.melrirex.superApp.user.bean.request.UserFeedBacksRequest
import com.melrirex.superApp.user.bean.request.UserInfoEditBean
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse
import com.melrirex.superApp.user.bean.response.LoginRegisterResponseBean
import com.melrirex.superApp.user.bean.response.PutDeviceShareResponse
import com.melrirex.superApp.user.bean.response.UserInfoBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface UserApiService {
    //短信验证码
    @GET("/api/uac/v1/user/captcha")
    suspend fun getCaptcha(
        @Query("mobile") mobile: String,
        @Query("type") type: String,
        @Query("countryCode") countryCode: String,
        @Query("platform") platform: String
    ): BaseResponseBean<Any?>

    //网络测试
    @GET("/api/uac/v1/test")
    suspend fun testGet(): BaseResponseBean<Any?>

    /**
     * Same path as testGet; only the HTTP method differs, so GET and POST reachability are checked
     * by separate calls.
     */
    @POST("/api/uac/v1/test")
    suspend fun testPost(): BaseResponseBean<Any?>

    //密码或验证码登录
    @POST("/api/uac/v1/user/login")
    suspend fun login(@Body bean: LoginBean): BaseResponseBean<LoginRegisterResponseBean>

    /**
     * Returns the same response type as login, so a caller can treat a successful registration
     * like a login.
     */
    @POST("/api/uac/v1/user/register")
    suspend fun register(@Body bean: RegisterBean): BaseResponseBean<LoginRegisterResponseBean>

    //首次登录设置密码
    @POST("/api/uac/v1/user/password/set")
    suspend fun setPsw(@Body psw: String): BaseResponseBean<String>

    //忘记密码
    @POST("/api/uac/v1/user/password/find")
    suspend fun findPwd(@Body request: FindPwdRequest): BaseResponseBean<Any?>

    /**
     * Takes a ModifyPwdRequest body; the captcha-based reset path is findPwd above, used by
     * ForgetPswActivity.
     */
    @POST("/api/uac/v1/user/password/modify")
    suspend fun modifyPwd(@Body request: ModifyPwdRequest): BaseResponseBean<Any?>

    //注销账号
    @POST("/api/uac/v1/user/unregister")
    suspend fun unregister(): BaseResponseBean<Any?>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing a null id sends the
     * request without userId.
     */
    @GET("/api/uac/v1/user/info")
    suspend fun getUserInfo(@Query("userId") id: String?): BaseResponseBean<UserInfoBean>

    /**
     * Same path as getUserInfo but POST: the edited fields go in the body and the updated
     * UserInfoBean comes back.
     */
    @POST("/api/uac/v1/user/info")
    suspend fun updateUserInfo(@Body request: UserInfoEditBean): BaseResponseBean<UserInfoBean>

    //分享给我的设备
    @GET("/api/deviceService/v1/deviceShare/toMe")
    suspend fun getDeviceShare(@Header("token") token: String): BaseResponseBean<List<GetDeviceShareResponse>>

    //接受或拒绝分享
    @PUT("/api/deviceService/v1/deviceShare/toMe")
    suspend fun putDeviceShare(@Body request: PutDeviceShareRequest): BaseResponseBean<PutDeviceShareResponse>

    //意见反馈
    @POST("/api/commonApp/v1/feedback")
    suspend fun userFeedBacks(@Body request: UserFeedBacksRequest): BaseResponseBean<Any?>
}
