/*
 * Settings screen that mirrors two App flags in switches, shows the app version, and starts
 * version checks and sign-out through SignOutPresenter. The presenter reports back through the
 * SignOutView callbacks here: loading dialog visibility, version result, sign-out success and
 * messages. All view wiring happens in onInit, while the dialogs and presenter are created lazily
 * on first use.
 */
package com.renrorex.fs.profile.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.renrorex.fs.R
import com.renrorex.fs.account.Account
import com.renrorex.fs.account.presenter.SignOutPresenter
import com.renrorex.fs.account.presenter.SignOutView
import com.renrorex.fs.account.presenter.VersionModel
import com.renrorex.fs.main.App
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.presenter.isSuccess
import com.renrorex.fs.main.toast
import com.renrorex.fs.widget.LoadingDialog

class SettingsFragment : NavigationFragment(), SignOutView {
    override var layoutId = R.layout.frg_settings

    /**
     * Built lazily with context!!, so first use must happen while the fragment is attached, or it
     * throws.
     */
    private val dialog by lazyFast { NewVersionDialog(context!!) }

    private val loginoutPresenter by lazyFast { SignOutPresenter(this, this) }
    private val signOutDialog by lazyFast { LoadingDialog(context!!) }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        var switchCompat: SwitchCompat = requireView().findViewById(R.id.switch_play)
        switchCompat.isChecked = App.canPlay
        switchCompat = requireView().findViewById(R.id.switch_down)
        switchCompat.isChecked = App.canDown
        // The click fires after the switch has toggled, so isChecked is already the new value
        // written to App.
        requireView().findViewById<SwitchCompat>(R.id.switch_play).setOnClickListener {
            App.canPlay = requireView().findViewById<SwitchCompat>(R.id.switch_play).isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switch_down).setOnClickListener {
            App.canDown = requireView().findViewById<SwitchCompat>(R.id.switch_down).isChecked
        }
        // The literal "1.0.4" is both shown here and sent to versionCheck below, so the two must
        // change together.
        val version = String.format("%s %s", getString(R.string.app_name), "1.0.4")
        requireView().findViewById<TextView>(R.id.version_text).text = version
        requireView().findViewById<TextView>(R.id.item_check_version).setOnClickListener {
            loginoutPresenter.versionCheck("1.0.4")
        }
        requireView().findViewById<TextView>(R.id.item_clear_cache).setOnClickListener {
            navigate(R.id.clearCacheFragment)
        }
        requireView().findViewById<TextView>(R.id.item_login_out).setOnClickListener {
            loginoutPresenter.signOut()
        }
        // The sign-out entry is hidden when no account is logged in; this is decided once, at
        // setup.
        requireView().findViewById<TextView>(R.id.item_login_out).visibility =
            if (Account.isLogin()) View.VISIBLE else View.GONE
    }


    override fun onSignOutSuccess() {
        // The account is cleared before finish. checkSignin then calls Account.checkSignIn only if
        // a context is still available, and returns false otherwise.
        Account.signout()
        finish()
        checkSignin()
    }

    private fun checkSignin(): Boolean {
        return if (context != null) {
            Account.checkSignIn(this)
        } else false
    }

    override fun onShowSignOutDialog(show: Boolean) {
        if (show) {
            signOutDialog.show()
        } else {
            signOutDialog.dismiss()
        }
    }

    override fun onVersionCheck(data: VersionModel?) {
        if (data != null) {
            // An isForce of 1 marks the update as forced, and any other value makes it optional.
            // Null data means there is no newer version, so only a toast is shown.
            dialog.show(data.version, data.depict, data.isForce == 1)
        } else {
            toast("当前版本为最新版本")
        }
    }

    override fun onMessage(msg: String, code: Int) {
        super.onMessage(msg, code)
        // Success codes show nothing here; only failures surface as a toast.
        if (!isSuccess(code)) {
            toast(msg)
        }
    }
}
