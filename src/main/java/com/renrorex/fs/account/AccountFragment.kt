/*
 * Shows a fixed agreement page in a WebView with a transparent background, under a toolbar whose
 * navigation button goes back through navigateUp. The views are set up in onInit after the base
 * class has run its own onInit.
 */
package com.renrorex.fs.account

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.renrorex.fs.R
import com.renrorex.fs.main.NavigationFragment

open class AccountFragment : NavigationFragment() {
    override var layoutId = R.layout.fragment_accout

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                navigateUp()
            }
        }

        requireView().findViewById<WebView>(R.id.webView).apply {
            loadUrl("http://agreement.example")
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
