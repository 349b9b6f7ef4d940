/*
 * Registers itself on the owner's lifecycle at construction, runs the destroy callback on
 * ON_DESTROY, then unregisters so it never fires again.
 */
package com.renrorex.fs.ui

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class UILifecycle(owner: LifecycleOwner, private val destroy: () -> Unit) : GenericLifecycleObserver {

    init {
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroy()
            source.lifecycle.removeObserver(this)
        }
    }
}
