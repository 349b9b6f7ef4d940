/*
 * Runs the sign-in flows of an account screen: login with phone and code, openid sign-in with or
 * without nickname and avatar, binding an openid to a phone, requesting a verification code, and
 * fetching a sign value. Each request runs inside apiLaunch and awaits a service call. The sign-in
 * flows store the "token" response header and a profile through Account.signin, then tell the
 * view. Code requests share the sendCodeButtonEnable flag and a one-minute countdown that keeps
 * the send button frozen, and onRelease cancels that countdown.
 */
package com.renrorex.fs.account.presenter

import android.os.CountDownTimer

import androidx.lifecycle.LifecycleOwner

import com.renrorex.fs.account.Account
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.presenter.MainServicePresenter
import com.renrorex.fs.profile.presenter.ProfileModel
import com.google.gson.internal.LinkedTreeMap

class AccountPresenter(owner: LifecycleOwner, private val view: AccountView) :
    MainServicePresenter(owner, view) {

    /**
     * Gates getCodeByPhone; false while a code request or its countdown is in progress.
     */
    private var sendCodeButtonEnable = true

    /**
     * Keeps the flag and the view's button state in step, so they cannot disagree.
     */
    private fun setSendCodeButtonEnable(boolean: Boolean){
        sendCodeButtonEnable = boolean
        view.onSendCodeButtonEnable(boolean)
    }

    /**
     * 1000 × 60 = 60 000 ms, so a new code can be requested one minute after a successful send.
     */
    val NEXT_ENABLE_DURATION = 1000 * 60L

    /**
     * Built on first use. It ticks every second; with 45 300 ms left the view is told 45, and on
     * finish it gets 0 and the button comes back.
     */
    private val countTimer by lazyFast {
        object : CountDownTimer(NEXT_ENABLE_DURATION,1000){
            override fun onFinish() {
                setSendCodeButtonEnable(true)
                view.onSendCodeButtonFreeze(0)
            }
            override fun onTick(time: Long) {
                log("计时："+time)
                view.onSendCodeButtonFreeze((time / 1000).toInt())
            }
        }
    }
    /**
     * Stops pending ticks from reaching the view after release.
     */
    override fun onRelease() {
        super.onRelease()
        countTimer.cancel()
    }

    /**
     * A null body skips everything. A null success flag throws. On success a null profile is
     * passed to Account.signin, while the view gets an empty ProfileModel. postMessage runs on
     * success and failure alike.
     */
    fun login(phone:String,code:String){
        apiLaunch{
            val requestResultModelResponse = getService().signIn(phone,code).await()
            log(requestResultModelResponse.body())
            requestResultModelResponse.body()?.let {
                if(it.success!!){
                    val  profileModel = it.data
                    Account.signin(requestResultModelResponse.headers()["token"], profileModel);
                    view.onLoginSuccess(profileModel?: ProfileModel())
                }
                postMessage(it)
            }
        }
    }

    /**
     * The untyped data arrives as a Gson LinkedTreeMap. Numbers come back as doubles, so each
     * passes through toString, toFloat and toInt; for example 3.0 gives "3.0" and then 3. Only sex
     * may be absent and stay null; a missing text key becomes the string "null".
     */
    fun authSignIn(openid: String,nickName: String,avatar: String,type:Int){
        apiLaunch {
            val result  = getService().authSignIn(openid,avatar,nickName, type).await()
            val requestResultModel = result.body()
            requestResultModel?.let {
                if(it.success){
                    var profileModel = ProfileModel()
                    profileModel.phone = (it.data as LinkedTreeMap<*, *>).get("phone").toString()
                    profileModel.nickName = (it.data as LinkedTreeMap<*, *>).get("nickName").toString()
                    profileModel.avatar = (it.data as LinkedTreeMap<*, *>).get("avatar").toString()
                    profileModel.sex = if((it.data as LinkedTreeMap<*, *>).get("sex")== null) null else (it.data as LinkedTreeMap<*, *>).get("sex").toString().toFloat().toInt()
                    profileModel.vipType = (it.data as LinkedTreeMap<*, *>).get("vipType").toString().toFloat().toInt()
                    profileModel.vipExpireDays = (it.data as LinkedTreeMap<*, *>).get("vipExpireDays").toString().toFloat().toInt()
                    profileModel.vipEndTime = (it.data as LinkedTreeMap<*, *>).get("vipEndTime").toString()

                    Account.signin(result.headers()["token"], profileModel);
                    view.onLoginSuccess(profileModel)
                }else{
                    // Only this failure code calls onLoginfail; other failures only post the
                    // message.
                    if(it.code == 77777){
                        view.onLoginfail()
                    }
                }
                postMessage(it)
            }
        }
    }
    /**
     * Same handling as the other authSignIn, but it sends empty strings for avatar and nickName.
     */
    fun authSignIn(openid: String,type:Int){
        apiLaunch {
            val result  = getService().authSignIn(openid,"","", type).await()
            val requestResultModel = result.body()
            requestResultModel?.let {
                if(it.success){
                    var profileModel = ProfileModel()
                    profileModel.phone = (it.data as LinkedTreeMap<*, *>).get("phone").toString()
                    profileModel.nickName = (it.data as LinkedTreeMap<*, *>).get("nickName").toString()
                    profileModel.avatar = (it.data as LinkedTreeMap<*, *>).get("avatar").toString()
                    profileModel.sex = if((it.data as LinkedTreeMap<*, *>).get("sex")== null) null else (it.data as LinkedTreeMap<*, *>).get("sex").toString().toFloat().toInt()
                    profileModel.vipType = (it.data as LinkedTreeMap<*, *>).get("vipType").toString().toFloat().toInt()
                    profileModel.vipExpireDays = (it.data as LinkedTreeMap<*, *>).get("vipExpireDays").toString().toFloat().toInt()
                    profileModel.vipEndTime = (it.data as LinkedTreeMap<*, *>).get("vipEndTime").toString()

                    Account.signin(result.headers()["token"], profileModel);
                    view.onLoginSuccess(profileModel)
                }else{
                    if(it.code == 77777){
                        view.onLoginfail()
                    }
                }
                postMessage(it)
            }
        }
    }


    /**
     * Sends the openid and the phone with its code together; success handling matches login.
     */
    fun bind(openid: String,nickName: String,avatar: String,phone: String,code: String,type:Int){
        apiLaunch {
            val result  = getService().bind(openid,avatar,nickName, phone, code, type).await()
            log(result.body())
            result.body()?.let {
                if(it.success!!){
                    val  profileModel = it.data
                    Account.signin(result.headers()["token"], profileModel);
                    view.onLoginSuccess(profileModel?: ProfileModel())
                }
                postMessage(it)
            }
        }
    }

    /**
     * Returns silently while the button is disabled, so no second request starts.
     */
    fun getCodeByPhone(phone:String,type:Int){
        if(!sendCodeButtonEnable) return

        // Disabled before the request starts so repeated taps cannot send twice. It is re-enabled
        // on failure, a failed call included, or when the countdown finishes.
        setSendCodeButtonEnable(false)
        apiLaunch{
            // Rethrowing after the re-enable leaves apiLaunch's own failure handling in place.
            val  requestResultModel = try { getService().getCodeByPhone(phone,type).await() } catch (e: Throwable) { setSendCodeButtonEnable(true); throw e }
            postMessage(requestResultModel)
            // On success the button stays disabled until the countdown's onFinish.
            if(requestResultModel.success){
                countTimer.start()
            }else{
                setSendCodeButtonEnable(true)
            }
            requestResultModel.data
            log(requestResultModel)
        }
    }

    /**
     * On success, data must be non-null, or the !! throws before postMessage runs.
     */
    fun getSign(){
        apiLaunch{
            val  result = getService().getSign().await()
            result?.let {
                if (it.success){
                    view.onSign(it.data!!)
                }
                postMessage(it)
            }
        }
    }


}
