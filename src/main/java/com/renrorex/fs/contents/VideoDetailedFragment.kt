/*
 * Shows a video screen whose toolbar offers a share menu and follows the player's controller.
 * PlayerX, given the player view, is built lazily on first use of player, and onDestroy releases
 * it only if it exists; scroll_up is hidden in landscape on configuration changes.
 */
package com.renrorex.fs.contents

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.renrorex.fs.R
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.player.PlayerX
import com.google.android.exoplayer2.ui.PlayerView

class VideoDetailedFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_video_detailed

    override var fitStateBar = false

    private val shareDialog by lazyFast { ShareDialog(context!!) }


    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.menu_video_detailed)
            setOnMenuItemClickListener {
                if (it.itemId == R.id.menu_share) {
                    shareDialog.show()
                }
                // Returns false for every item, so the click is reported as not handled, even
                // after the share dialog is shown.
                false
            }
        }

        // toolbar follows the player controller's visibility
        requireView().findViewById<PlayerView>(R.id.playerview).setControllerVisibilityListener {
            // it is the controller's new visibility value, applied unchanged, so the toolbar hides
            // and shows together with the controls.
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = it
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireView().findViewById<ImageView>(R.id.scroll_up).visibility =
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    /**
     * The Lazy is kept as its own field so onDestroy can ask isInitialized without forcing
     * creation.
     */
    private val playerLazy = lazyFast {
        PlayerX(requireView().findViewById(R.id.playerview))
    }
    private val player by playerLazy

    override fun onDestroy() {
        super.onDestroy()
        // Only a player that was built is released; building one needs the view, gone by now.
        if (playerLazy.isInitialized()) player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
