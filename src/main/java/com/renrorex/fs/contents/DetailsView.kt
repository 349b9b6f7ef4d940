/*
 * Callbacks for loaded details and for the pull-off case.
 */
package com.renrorex.fs.contents

import com.renrorex.fs.main.presenter.BaseView

interface DetailsView : BaseView {
    fun onDetails(model: DetailsModel)
    fun onPullOff()
}
