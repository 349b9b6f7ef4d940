/*
 * Fetches the logged-in user's profile in a coroutine and passes any returned data to the view.
 */
package com.renrorex.fs.profile.presenter

import androidx.lifecycle.LifecycleOwner

import com.renrorex.fs.account.Account
import com.renrorex.fs.main.presenter.MainServicePresenter

import kotlinx.coroutines.launch

class ProfilePresenter(
    owner: LifecycleOwner,
    private val view: ProfileView
) : MainServicePresenter(owner, view) {

    fun getProfile() {
        // Not being logged in skips the request entirely, so the view gets no callback.
        if (!Account.isLogin()) return
        launch {
            val result = getService().getProfile().await()
            log(result.toString())
            // The message is posted even when data is null; only non-null data reaches the view.
            postMessage(result)
            result.data?.let {
                view.onProfileModel(it)
            }
        }
    }
}
