/*
 * Sends feedback to the main service inside apiLaunch and passes the awaited response to
 * postMessage.
 */
package com.renrorex.fs.profile.feedback.presenter

import androidx.lifecycle.LifecycleOwner
import com.renrorex.fs.main.presenter.BaseView
import com.renrorex.fs.main.presenter.MainServicePresenter

class FeedbackPresenter(owner: LifecycleOwner, view: BaseView) :
    MainServicePresenter(owner, view) {
    /**
     * The fragment passes the checked phone number as contract.
     */
    fun feedback(contract: String, content: String) {
        apiLaunch { postMessage(getService().feedback(contract, content).await()) }
    }

}
