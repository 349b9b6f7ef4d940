/*
 * Callbacks a presenter uses to toggle the sign-out dialog and report results.
 */
package com.renrorex.fs.account.presenter

import com.renrorex.fs.main.presenter.BaseView

interface SignOutView : BaseView {
    fun onShowSignOutDialog(show: Boolean)
    fun onSignOutSuccess()
    fun onVersionCheck(data: VersionModel?)
}
