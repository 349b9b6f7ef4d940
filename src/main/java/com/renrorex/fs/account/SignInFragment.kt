/*
 * Runs the sign-in screen, which accepts a phone number with an SMS code, WeChat sign-in through
 * UMeng, or Alipay sign-in through AuthTask. Click handlers check the input and call
 * AccountPresenter, which answers through the AccountView callbacks here. The third-party
 * callbacks store uid, name, iconurl and type, which the Alipay and WeChat flows pass to
 * authSignIn and onLoginfail forwards to the phone-binding screen. A successful login posts
 * LoginSuccessEvent, which this fragment also receives, so it can close and report resultCode. The
 * EventBus registration made in onInit is released in onDetach.
 */
package com.renrorex.fs.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alipay.sdk.app.AuthTask
import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.Utils.PhoneScreenUtil
import com.renrorex.fs.account.presenter.AccountPresenter
import com.renrorex.fs.account.presenter.AccountView
import com.renrorex.fs.account.widget.PhoneEditText
import com.renrorex.fs.api.ApiCode
import com.renrorex.fs.event.LoginResultEvent
import com.renrorex.fs.event.LoginSuccessEvent
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.enabled
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.toast
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.profile.presenter.ProfileModel
import com.renrorex.fs.widget.CommonOneButtonDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.schedulers.Schedulers

//登录
class SignInFragment : NavigationFragment(), AccountView, UMAuthListener {

    /**
     * Created on first use and needs an attached activity, because activity!! throws otherwise.
     */
    private val commonDialog by lazyFast { CommonOneButtonDialog(activity!!) }

    /**
     * These three plain callbacks only forward to AccountView's default handling.
     */
    override fun onComplete() {
        super<AccountView>.onComplete()
    }

    override fun onError(error: Throwable) {
        super<AccountView>.onError(error)
    }

    override fun onLoading() {
        super<AccountView>.onLoading()
    }

    /**
     * Passes the stored third-party identity to the bind-phone screen. For Alipay, name and
     * iconurl keep whatever values they already held, which are empty strings unless a WeChat
     * callback set them.
     */
    override fun onLoginfail() {
        val bundle = Bundle()
        bundle.putString("uid", uid)
        bundle.putString("name", name)
        bundle.putString("iconurl", iconurl)
        bundle.putInt("type", type)
        navigate(R.id.bindPhoneNumberFragment, bundle)
    }

    /**
     * A UMeng failure is only logged, and the user sees no message.
     */
    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        Log.e("tag", t?.message)
    }

    /**
     * Gets the WeChat profile. Each !! throws if the map or one of the keys is missing, and the
     * sign-in call always passes type 1 here.
     */
    override fun onComplete(platform: SHARE_MEDIA?, action: Int, info: MutableMap<String, String>?) {
        uid = info?.get("uid")!!
        name = info?.get("name")!!
        iconurl = info?.get("iconurl")!!
        presenter.authSignIn(uid, name, iconurl, 1)
    }


    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {

    }

    override fun onStart(platform: SHARE_MEDIA?) {

    }

    /**
     * These are inserted into the Alipay auth string by getAuthInfo.
     */
    val APPID = "YOUR_ALIPAY_APP_ID"
    val PID = "YOUR_ALIPAY_PID"
    /**
     * Stays true while a countdown runs, which stops the phone text watcher from re-enabling the
     * send button.
     */
    var isCountDownt = false
    /**
     * Taken from the arguments and echoed back in LoginResultEvent.
     */
    var resultCode: Int = 0
    var uid: String = ""
    var name: String = ""
    var iconurl: String = ""
    /**
     * The click listeners set 1 for WeChat and 2 for Alipay, and onLoginfail forwards the value.
     */
    var type = 1
    override var layoutId = R.layout.frg_sign_in
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        // Registers so that onLoginSuccessEvent receives the LoginSuccessEvent this fragment posts
        // itself.
        EventBus.getDefault().register(this)
        arguments?.run {
            // Only CODE_ELSEWHERE_SIGNIN under this key shows the signed-in-elsewhere dialog.
            if (this.getInt("CODE_ELSEWHERE_SIGNIN") == ApiCode.CODE_ELSEWHERE_SIGNIN)
                commonDialog.show(getString(R.string.else_where_signin))
            // Defaults to 0 when the arguments do not carry the key.
            resultCode = getInt("resultCode", 0)
        }
        // The send-code button stays disabled until the phone field has text.
        requireView().findViewById<TextView>(R.id.send_code)!!.enabled(false)
        requireView().findViewById<ImageView>(R.id.checkbox_agree)!!.setOnClickListener { agreeCheck() }
        requireView().findViewById<TextView>(R.id.text_agree)!!.setOnClickListener { agreeCheck() }
        requireView().findViewById<Toolbar>(R.id.frg_toolbar)!!.setNavigationOnClickListener { navigateUp() }
        requireView().findViewById<TextView>(R.id.tv_account)!!.setOnClickListener {
            PhoneScreenUtil.hideInputmethod(it)
            navigate(R.id.accountFragment)
        }

        // The checks run in order and the first one that fails shows a toast and stops. For
        // example, a non-empty but invalid number shows input_phone_number_error and never reaches
        // the code check.
        requireView().findViewById<TextView>(R.id.button_login)!!.setOnClickListener {
            if (requireView().findViewById<PhoneEditText>(R.id.edit_phone)!!.phoneText.length == 0) {
                toast(this@SignInFragment, R.string.input_phone_number)
                return@setOnClickListener
            }
            if (!requireView().findViewById<PhoneEditText>(R.id.edit_phone)!!.isPhone) {
                toast(this@SignInFragment, R.string.input_phone_number_error)
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.edit_vCode)!!.text.toString().length == 0) {
                toast(this@SignInFragment, R.string.input_verifi_code)
                return@setOnClickListener
            }
            if (!requireView().findViewById<ImageView>(R.id.checkbox_agree)!!.isSelected) {
                toast(this@SignInFragment, R.string.unchechk_agree)
                return@setOnClickListener
            }
            // Sends PhoneEditText's phoneText rather than the raw field text.
            presenter.login(requireView().findViewById<PhoneEditText>(R.id.edit_phone)!!.phoneText, requireView().findViewById<EditText>(R.id.edit_vCode)!!.text.toString())
        }
        requireView().findViewById<TextView>(R.id.send_code)!!.setOnClickListener {
            // The number is not validated here. The button is only enabled when the field has
            // text.
            presenter.getCodeByPhone(requireView().findViewById<PhoneEditText>(R.id.edit_phone)!!.phoneText, 1)
        }

        requireView().findViewById<ImageView>(R.id.other_login_alipay)!!.setOnClickListener {
            // The presenter replies with the signature through onSign.
            presenter.getSign()
            type = 2
        }
        requireView().findViewById<ImageView>(R.id.other_login_wechat)!!.setOnClickListener {
            // UMeng delivers the result to this fragment's onComplete, onError or onCancel
            // overloads.
            UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, this)
            type = 1
        }
        requireView().findViewById<PhoneEditText>(R.id.edit_phone)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    if (!isCountDownt)
                        // Enables sending only when the field has text and no countdown is
                        // running. For example, editing the number while "30S" is showing leaves
                        // the button disabled.
                        requireView().findViewById<TextView>(R.id.send_code)!!.enabled(s.isNotEmpty())
                }

            }

        })

    }

    private fun agreeCheck() {
        // Toggles the agreement state, and the login check reads that state through isSelected.
        requireView().findViewById<ImageView>(R.id.checkbox_agree)!!.isSelected = !requireView().findViewById<ImageView>(R.id.checkbox_agree)!!.isSelected
    }

    override fun onMessage(msg: String, code: Int) {
        // Only failure codes show a toast, so success messages stay silent.
        if (!code.isSuccess()) {
            toast(this, msg)
        }
    }

    override fun onMessage(msg: Int, code: Int) {
        // Calls AccountView's default handling first, then toasts on failure just like the String
        // version.
        super<AccountView>.onMessage(msg, code)
        if (!code.isSuccess()) {
            toast(this, msg)
        }
    }

    override fun onSendCodeButtonEnable(enable: Boolean) {
        requireView().findViewById<TextView>(R.id.send_code)!!.enabled(enable)
    }

    @SuppressLint("StringFormatMatches")
    override fun onSendCodeButtonFreeze(countDown: Int) {

        view?.findViewById<TextView>(R.id.send_code)?.apply {
            text = if (countDown == 0) {
                isCountDownt = false
                getString(R.string.resend_verifi_code)
            } else {
                isCountDownt = true
                "${countDown}S"
            }
        }
    }

    override fun onLoginSuccess(m: ProfileModel) {
        // This fragment's own subscriber receives the event and closes the screen.
        EventBus.getDefault().post(LoginSuccessEvent())
    }

    override fun onSign(sign: String) {
        // Runs the blocking authV2 call on the io scheduler. Only resultStatus "9000" continues.
        val info = getAuthInfo(sign)
        Observable.create<Map<String, String>> { e -> e?.onNext((AuthTask(activity).authV2(info, true))) }
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    when (it.get("resultStatus")) {
                        "9000" -> {

                            //授权成功
                            uid = AppUtils.getStringToMap(it.get("result"))["auth_code"]!!
                            presenter.authSignIn(uid, type)
                        }

                    }
                }
    }

    /**
     * The fragment is passed as both constructor arguments.
     */
    private val presenter: AccountPresenter by lazyFast { AccountPresenter(this, this) }

    private fun getAuthInfo(sign: String): String {
        // Builds the Alipay auth string from fixed key=value pairs joined by "&", with the
        // signature appended last.
        return StringBuffer()
                .append("apiname=com.alipay.account.auth")
                .append("&app_id=$APPID")
                .append("&app_name=mc")
                .append("&auth_type=AUTHACCOUNT")
                .append("&biz_type=openservice")
                .append("&method=alipay.open.auth.sdk.code.get")
                .append("&pid=$PID")
                .append("&product_id=APP_FAST_LOGIN")
                .append("&scope=kuaijie")
                .append("&target_id=20141225xxxx")
                .append("&sign=").append(sign).toString()
    }

    override fun onDetach() {
        // Balances the registration made in onInit.
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * Runs on the main thread. It closes the screen, then posts resultCode to the other
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        finish()
        EventBus.getDefault().post(LoginResultEvent(resultCode))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
