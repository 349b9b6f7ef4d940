/*
 * Fetches content details by id through the service inside apiLaunch, logs the raw result and
 * passes the outcome to the DetailsView.
 */
package com.renrorex.fs.contents

import androidx.lifecycle.LifecycleOwner

import com.renrorex.fs.main.presenter.MainServicePresenter

class DetailsPresenter(owner: LifecycleOwner, private val view: DetailsView) :
    MainServicePresenter(owner, view) {
    override fun getView(): DetailsView {
        return view
    }

    fun getDetails(id: Int) {
        apiLaunch {
            val result = getService().getContentDetails(id).await()
            log(result.toString())
            // Code 60007 is checked before success, so it always goes to onPullOff; any other
            // failure, or success with null data, reaches neither callback.
            when {
                result.code == 60007 -> view.onPullOff()
                result.success && result.data != null -> view.onDetails(result.data!!)
            }
        }
    }

}
