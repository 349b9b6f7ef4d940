package com.renrorex.fs.main

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.renrorex.fs.ui.BaseFragment

/**
 * Base of the navigation destinations: navigates with the NavController that hosts this fragment.
 */
open class NavigationFragment : BaseFragment() {
    /**
     * Pads the page below the translucent status bar.
     */
    open var fitStateBar = true

    private var destinationId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        destinationId = runCatching { NavHostFragment.findNavController(this).currentDestination?.id ?: 0 }.getOrDefault(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.fitsSystemWindows = fitStateBar
        super.onViewCreated(view, savedInstanceState)
    }

    fun navigate(id: Int) = NavHostFragment.findNavController(this).navigate(id)

    fun navigate(id: Int, args: Bundle?) = NavHostFragment.findNavController(this).navigate(id, args)

    fun navigateUp() = NavHostFragment.findNavController(this).navigateUp()

    /**
     * Closes this screen and whatever was opened above it.
     */
    fun finish() {
        if (destinationId == 0) navigateUp() else NavHostFragment.findNavController(this).popBackStack(destinationId, true)
    }
}
