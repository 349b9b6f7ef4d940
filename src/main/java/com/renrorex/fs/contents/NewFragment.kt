/*
 * A fragment that only gives the frg_new layout id to BaseFragment.
 */
package com.renrorex.fs.contents

import com.renrorex.fs.R
import com.renrorex.fs.ui.BaseFragment

class NewFragment : BaseFragment() {
    override var layoutId: Int = R.layout.frg_new

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
