/*
 * Navigation page that only inflates the frg_empty_home layout; every lifecycle override just
 * calls the parent, so all of its behaviour comes from NavigationFragment.
 */
package com.renrorex.fs.home

import android.os.Bundle
import android.view.View
import com.renrorex.fs.R
import com.renrorex.fs.main.NavigationFragment

class EmptyHomeFragment : NavigationFragment() {
    override var layoutId = R.layout.frg_empty_home

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
