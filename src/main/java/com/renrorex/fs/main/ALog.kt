package com.renrorex.fs.main

import android.util.Log

/**
 * The app's debug log.
 */
object ALog {
    private const val TAG = "com.renrorex.fs"

    fun p(msg: String) {
        Log.d(TAG, msg)
    }
}
