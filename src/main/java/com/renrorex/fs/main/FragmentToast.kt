/*
 * Fragment shorthand for a short toast; nothing shows while the fragment has no context.
 */
package com.renrorex.fs.main

import androidx.fragment.app.Fragment

fun Fragment.toast(msg: String) = toast(this, msg)
