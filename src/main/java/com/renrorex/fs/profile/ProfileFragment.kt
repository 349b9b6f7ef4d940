/*
 * Drives the profile screen: it wires the menu items to navigation, shows either a signed-in
 * header (nickname, avatar, VIP state) or a login prompt, and keeps that header current. Initial
 * state comes from Account in onInit, and a signed-in user also triggers presenter.getProfile().
 * The observer on Account's user model and onProfileModel both feed updateProfile, which delegates
 * to signInView. The EventBus subscription is registered in onInit and unregistered in onDetach,
 * and it handles login results.
 */
package com.renrorex.fs.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.account.Account
import com.renrorex.fs.account.LocalUserModel
import com.renrorex.fs.event.ChangeUserInfoEvent
import com.renrorex.fs.event.LoginResultEvent
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.observeX
import com.renrorex.fs.main.toast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.profile.presenter.ProfileModel
import com.renrorex.fs.profile.presenter.ProfilePresenter
import com.renrorex.fs.profile.presenter.ProfileView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment : NavigationFragment(), ProfileView {
    override var layoutId: Int = R.layout.frg_profile

    /**
     * This fragment implements ProfileView, whose callbacks are onMessage and onProfileModel
     * below.
     */
    private val presenter by lazyFast {
        ProfilePresenter(this, this)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        EventBus.getDefault().register(this)
        requireView().findViewById<AppCompatImageButton>(R.id.close_icon).setOnClickListener {
            navigateUp()
        }

        requireView().findViewById<TextView>(R.id.item_profile).setOnClickListener {
            // 1003 is the code onLoginResultEvent matches, so a LoginResultEvent carrying it also
            // opens this page.
            if(checkSignin(1003))
                navigate(R.id.profileDocFragment)
        }

        requireView().findViewById<TextView>(R.id.item_download).setOnClickListener {
            navigate(R.id.myDownLoadFragment)
        }
        requireView().findViewById<TextView>(R.id.item_about).setOnClickListener {
            navigate(R.id.aboutFragment)
        }
        requireView().findViewById<TextView>(R.id.item_settings).setOnClickListener {
            navigate(R.id.settingsFragment)
        }
        requireView().findViewById<TextView>(R.id.item_feedback).setOnClickListener {
            navigate(R.id.feedBackFragment)
        }
        requireView().findViewById<TextView>(R.id.login_text).setOnClickListener {
            checkSignin()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.avatar).setOnClickListener {
            if(checkSignin(1003))
                navigate(R.id.profileDocFragment)
        }
        requireView().findViewById<TextView>(R.id.nickname).setOnClickListener {
            if(checkSignin(1003))
                navigate(R.id.profileDocFragment)
        }

        if (Account.isLogin()) {
            // An expired VIP still counts as vip here, so signInView can show the expiry text.
            signInView(true, Account.isVip() || Account.isVipExpire())
            presenter.getProfile()
        } else {
            signInView(false, false)
        }

        // Each user-model change reruns updateProfile, and a null model resets the header to
        // signed out. Every change posts ChangeUserInfoEvent.
        Account.getUserModel().observeX(this) {
            updateProfile(it)
            EventBus.getDefault().post(ChangeUserInfoEvent())
            ALog.p("用户信息变化：$it")
        }
    }

    /**
     * Returns false without checking when the fragment has no context, so the click handlers above
     * do not navigate.
     */
    private fun checkSignin() = if (context != null) Account.checkSignIn(this) else false

    private fun checkSignin(code: Int) = if (context != null) Account.checkSignIn(this, code) else false

    /**
     * vip_text always copies vip_icon's visibility, so the two show and hide together. With vip
     * true and expired, the icon is ic_vip and the text gives vipExpireDays; otherwise the icon is
     * fs_vip and the text gives the formatted end date.
     */
    private fun signInView(signin: Boolean, vip: Boolean) {
        if (signin) {
            requireView().findViewById<TextView>(R.id.login_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.nickname).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.vip_icon).visibility = if (vip) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.vip_text).visibility = requireView().findViewById<ImageView>(R.id.vip_icon).visibility
            if (vip) {
                requireView().findViewById<ImageView>(R.id.vip_icon).visibility = View.VISIBLE
                if (Account.isVipExpire()) {
                    requireView().findViewById<ImageView>(R.id.vip_icon).setImageResource(R.drawable.ic_vip)
                    requireView().findViewById<TextView>(R.id.vip_text).text = "会员已过期${Account.getUserModel().value?.vipExpireDays}天"
                } else {
                    requireView().findViewById<ImageView>(R.id.vip_icon).setImageResource(R.mipmap.fs_vip)
                    // vipEndTime must be non-null here, or the !! throws. It goes to
                    // AppUtils.stringToDate with a year-month-day pattern.
                    requireView().findViewById<TextView>(R.id.vip_text).text = "${AppUtils.stringToDate(Account.getUserModel().value?.vipEndTime!!, "yyyy年MM月dd日")}到期"
                }
            } else {
                requireView().findViewById<ImageView>(R.id.vip_icon).visibility = View.GONE
            }
        } else {
            // Clears the text and resets the avatar so no earlier user's data stays visible.
            requireView().findViewById<TextView>(R.id.nickname).text = ""
            requireView().findViewById<TextView>(R.id.vip_text).text = ""
            requireView().findViewById<AppCompatImageButton>(R.id.avatar).setImageResource(R.drawable.ic_person_logo)
            requireView().findViewById<TextView>(R.id.login_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.nickname).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.vip_icon).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.vip_text).visibility = requireView().findViewById<ImageView>(R.id.vip_icon).visibility
        }
    }

    /**
     * Runs signInView first and then overrides vip_icon from vipType. Because of that order,
     * vipType 0 hides the icon even when Account reports an expired VIP, while vip_text keeps the
     * visibility signInView gave it.
     */
    private fun updateProfile(m: LocalUserModel?) {
        if (m != null) {
            signInView(true, Account.isVip() || Account.isVipExpire())
            requireView().findViewById<TextView>(R.id.nickname).text = m.nickName
            requireView().findViewById<ImageView>(R.id.vip_icon).visibility = if (m.vipType == 0) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.avatar).loadImage(m.avatar, cornerRadius = true, default = R.drawable.ic_person_logo)
        } else {
            signInView(false, false)
        }
    }

    override fun onMessage(msg: String, code: Int) {
        // Only failure messages reach the user as a toast.
        if (!code.isSuccess()) toast(msg)
    }

    override fun onProfileModel(model: ProfileModel) {
        // Wraps the presenter's model so both data sources share updateProfile.
        updateProfile(LocalUserModel(model))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginResultEvent(loginResultEvent: LoginResultEvent){
        // Only code 1003, the one the profile, avatar and nickname clicks pass to checkSignin,
        // opens the doc page; other codes are ignored.
        if(loginResultEvent.resultCode == 1003)
            navigate(R.id.profileDocFragment)
    }

    override fun onDetach() {
        // Unregisters before super, pairing the register call in onInit so the bus drops its
        // reference to this fragment.
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
