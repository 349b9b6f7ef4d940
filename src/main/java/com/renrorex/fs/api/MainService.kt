/*
 * Declares the server's HTTP endpoints as Retrofit methods, each returning a Deferred from the
 * coroutine call adapter, so callers await it inside a coroutine. Bodies are parsed into Result
 * wrappers by the Gson converter set up in RetrofitFactory. Its interceptor also rewrites every
 * form-encoded call into a signed JSON body before sending. The three sign-in and bind calls wrap
 * the Result in a Response, so callers can also read the HTTP status and headers.
 */
package com.renrorex.fs.api

import com.renrorex.fs.account.presenter.VersionModel
import com.renrorex.fs.contents.DetailsModel
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.contents.presenter.VipListModel
import com.renrorex.fs.home.presenter.HomePresneter
import com.renrorex.fs.main.presenter.Result
import com.renrorex.fs.profile.presenter.ProfileModel
import com.renrorex.fs.wxapi.WxPayBean
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MainService {

    @FormUrlEncoded
    @POST("v1/login")
    fun signIn(
            @Field("phone") phone: String,
            @Field("code") code: String
    ): Deferred<Response<Result<ProfileModel>>>

    @FormUrlEncoded
    @POST("v1/login/auth")
    fun authSignIn(
        @Field("opendId") opendId: String,
        @Field("avatar") avatar: String,
        @Field("nickName") nickName: String,
        @Field("type") code: Int
    ): Deferred<Response<Result<Any>>>

    @FormUrlEncoded
    @POST("v1/users/bind")
    fun bind(
        @Field("opendId") opendId: String,
        @Field("avatar") avatar: String,
        @Field("nickName") nickName: String,
        @Field("phone") phone: String,
        @Field("code") code:String,
        @Field("type") type: Int
    ): Deferred<Response<Result<ProfileModel>>>

    @GET("v1/login/logout")
    fun signOut(): Deferred<Result<Any?>>


    @POST("v1/users/info")
    fun getProfile(): Deferred<Result<ProfileModel>>

    @FormUrlEncoded
    @POST("v1/users/update")
    fun updateMyProfile(
            @Field("nickName") nickName: String?,
            @Field("sex") sex: Int?)
    : Deferred<Result<Any?>>


    @FormUrlEncoded
    @POST("v1/sms")
    fun getCodeByPhone(
            @Field("phone") phone: String,
            @Field("type") type: Int = 1
    ): Deferred<Result<Any?>>

    /**
     * Multipart rather than form-encoded, so the signing interceptor sends these parts unchanged
     * and none of their contents enter the signature.
     */
    @Multipart
    @POST("v1/users/upload/avatar")
    fun uploadAvatar(@Part data:List<MultipartBody.Part>): Deferred<Result<Any?>>




    @FormUrlEncoded
    @POST("v1/opinion/save")
    fun feedback(
            @Field("contact") contact: String,
            @Field("content") content: String
    ): Deferred<Result<Any>>


    @GET("v1/version/check")
    fun versionCheck(@Query("type") type: String): Deferred<Result<VersionModel>>

    @GET("v1/voice/index")
    fun getHomeList(): Deferred<Result<List<HomePresneter.HomeListModel>>>

    @GET("v1/voice/info")
    fun getContentDetails(@Query("id") id: Int): Deferred<Result<DetailsModel>>

    /**
     * With the defaults a caller usually passes only pageNo. For example, getContentList(pageNo =
     * 2) posts flag 0, pageNo 2, pageSize 10 and type 1.
     */
    @FormUrlEncoded
    @POST("v1/voice/list")
    fun getContentList(@Field("flag") flag:Int = 0,
                       @Field("pageNo") pageNo:Int,
                       @Field("pageSize") pageSize:Int = 10,
                       @Field("type") type:Int = 1): Deferred<Result<ContentListModel>>


    @POST("v1/vip/list")
    fun getVipList():Deferred<Result<List<VipListModel.VipModel>>>

    @FormUrlEncoded
    @POST("v1/order/confirm")
    fun creatOrder(@Field("goodsId") goodsId:Int = 0, @Field("type") type:Int = 1):Deferred<Result<String>>

    /**
     * Shares v1/pay with payAlipay. Only the payMethod default (1 here, 2 there) and the parsed
     * result type differ: a WxPayBean versus a plain String.
     */
    @FormUrlEncoded
    @POST("v1/pay")
    fun payWechat(@Field("orderNo") orderNo:String, @Field("payMethod") payMethod:Int = 1):Deferred<Result<WxPayBean>>

    @FormUrlEncoded
    @POST("v1/pay")
    fun payAlipay(@Field("orderNo") orderNo:String, @Field("payMethod") payMethod:Int = 2):Deferred<Result<String>>


    @POST("v1/login/auth/alipay/sign")
    fun getSign():Deferred<Result<String>>


}
