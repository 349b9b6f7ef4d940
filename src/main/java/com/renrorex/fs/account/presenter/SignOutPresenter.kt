/*
 * Sends sign-out and version-check requests through the main service in coroutines and hands
 * results to a SignOutView. The signingOut flag covers a sign-out from start to completion, so a
 * version check finishing meanwhile leaves the sign-out dialog showing.
 */
package com.renrorex.fs.account.presenter

import androidx.lifecycle.LifecycleOwner
import com.renrorex.fs.account.Account
import com.renrorex.fs.main.presenter.MainServicePresenter
import kotlinx.coroutines.launch

class SignOutPresenter(owner: LifecycleOwner, private val view: SignOutView) :
    MainServicePresenter(owner, view) {
    override fun getView(): SignOutView {
        return view
    }


    private var signingOut = false

    fun signOut() {
        signingOut = true
        getView().onShowSignOutDialog(true)
        launch {
            val result = getService().signOut().await()
            log(result)
            if (result.success) {
                // Local account state is cleared only after the server confirms; a failed result
                // is posted as a message instead.
                Account.signout()
                getView().onSignOutSuccess()
            } else postMessage(result)
        }.invokeOnCompletion {
            // This runs whether the request succeeded, failed or was cancelled, so the flag and
            // dialog are reset in every case.
            signingOut = false
            getView().onShowSignOutDialog(false)
        }

    }

    fun versionCheck(
        version: String
    ) {
        launch {
            val result = getService().versionCheck(version).await()
            log(result)
            if (result.success) {
                getView().onVersionCheck(result.data as VersionModel?)
            }
        }.invokeOnCompletion {
            // A sign-out still running keeps its dialog.
            if (!signingOut) getView().onShowSignOutDialog(false)
        }

    }
}
