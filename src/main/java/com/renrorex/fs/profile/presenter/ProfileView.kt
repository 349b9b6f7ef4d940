/*
 * Callback the profile presenter uses to deliver a fetched ProfileModel.
 */
package com.renrorex.fs.profile.presenter

import com.renrorex.fs.main.presenter.BaseView

interface ProfileView : BaseView {
    fun onProfileModel(model: ProfileModel)
}
