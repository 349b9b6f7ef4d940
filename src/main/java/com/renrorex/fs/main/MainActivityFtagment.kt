package com.renrorex.fs.main

import android.os.Bundle
import android.view.View
import com.renrorex.fs.R

/**
 * The home layer over the pager: it dims as the content sheet opens and leads to the profile.
 */
class MainActivityFtagment : NavigationFragment() {
    override var layoutId = R.layout.frg_main

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        view.findViewById<View>(R.id.profile_icon).setOnClickListener {
            (activity as? MainActivity)?.navigate(R.id.profileFragment)
        }
    }

    fun changeBackground(alpha: Float) {
        view?.findViewById<View>(R.id.home_dimmer)?.alpha = alpha * 0.85f
    }
}
