/*
 * Inflates layoutId once and reuses that root view whenever the view is recreated, and calls
 * onInit only on the first onViewCreated, so subclass setup is not repeated.
 */
package com.renrorex.fs.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    @get:LayoutRes
    open var layoutId = 0

    private var rootView: View? = null
    private var firstInit = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A reused root is first removed from any old parent, because a view cannot have two
        // parents.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (firstInit) {
            firstInit = false
            onInit(view, savedInstanceState)
        }
    }

    open fun onInit(view: View, savedInstanceState: Bundle?) {

    }

}
