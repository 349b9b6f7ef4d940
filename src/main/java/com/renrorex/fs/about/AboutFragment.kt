/*
 * Shows the about screen by giving NavigationFragment its layout; it adds no behavior of its own.
 */
package com.renrorex.fs.about

import com.renrorex.fs.R
import com.renrorex.fs.main.NavigationFragment

class AboutFragment : NavigationFragment() {

    override var layoutId = R.layout.fragment_about

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
