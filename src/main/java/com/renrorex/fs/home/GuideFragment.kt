/*
 * Fragment that inflates the frg_guide layout and adds no behaviour beyond BaseFragment.
 */
package com.renrorex.fs.home

import com.renrorex.fs.R
import com.renrorex.fs.ui.BaseFragment

class GuideFragment : BaseFragment() {
    override var layoutId = R.layout.frg_guide

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
