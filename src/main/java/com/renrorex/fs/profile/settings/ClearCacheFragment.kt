/*
 * Settings screen that shows the Glide image cache size and clears that cache on request. Each
 * clear item shows ClearCacheDialog in its loading state, then a delayed callback switches it to
 * done and refreshes the size label.
 */
package com.renrorex.fs.profile.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.renrorex.fs.R
import com.renrorex.fs.Utils.GlideCacheUtil
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast

class ClearCacheFragment : NavigationFragment() {
    override var layoutId = R.layout.frg_clear_cache
    /**
     * Built on first use, which needs the fragment attached to a context.
     */
    private val clearCacheDialog: ClearCacheDialog by lazyFast { ClearCacheDialog(context!!) }
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        // The audio label shows the Glide cache size, not a separate audio figure.
        val audioCache = requireView().findViewById<TextView>(R.id.audio_cache_size)
        audioCache.text = GlideCacheUtil.getInstance().getCacheSize(context)
        val videoCache = requireView().findViewById<TextView>(R.id.video_cache_size)
        requireView().findViewById<TextView>(R.id.item_clear_audio).setOnClickListener {
            GlideCacheUtil.getInstance().clearImageAllCache(context)
            loadingView(it)
        }
        // The video item only runs the dialog sequence; nothing is cleared.
        requireView().findViewById<TextView>(R.id.item_clear_video).setOnClickListener {
            loadingView(it)
        }

    }

    fun loadingView(v: View) {
        clearCacheDialog.loading = true

        // After a fixed 2000 ms the dialog flips to done and the size is re-read, whether or not
        // clearing has finished by then.
        v.postDelayed({
            clearCacheDialog.loading = false
            // requireView() throws if the fragment's view is gone when this runs.
            val audioCache = requireView().findViewById<TextView>(R.id.audio_cache_size)
            audioCache.text = GlideCacheUtil.getInstance().getCacheSize(context)
        }, 2000)

    }

}
