/*
 * Callback contract through which a presenter reports login results and send-code button state
 * back to its view.
 */
package com.renrorex.fs.account.presenter

import com.renrorex.fs.main.presenter.BaseView
import com.renrorex.fs.profile.presenter.ProfileModel

interface AccountView : BaseView {
    fun onSign(sign: String)
    fun onLoginfail()
    fun onLoginSuccess(m: ProfileModel)
    fun onSendCodeButtonFreeze(countDown: Int)
    fun onSendCodeButtonEnable(enable: Boolean)
}
