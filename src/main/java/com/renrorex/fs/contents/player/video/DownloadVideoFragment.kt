/*
 * Shows a downloaded video from a local path passed in the arguments, with its title, summary,
 * cover and blurred background, and starts playback only when the first play button is tapped.
 * setupPlayer must run before the click handlers use player, and the player's state callbacks
 * drive the loading, error, cover and replay overlays. On an error the current position is kept in
 * lastPostion and restored by a seek once the player is ready again. EventBus is registered in
 * onInit and unregistered in onDestroyView, so earphone-unplug events pause playback only while
 * the view exists; onStop also pauses.
 */
package com.renrorex.fs.contents.player.video

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.renrorex.fs.R
import com.renrorex.fs.event.PullEarphonesEvent
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.player.PlayerX
import com.renrorex.fs.widget.CommonDialog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import kotlinx.android.synthetic.main.frg_video.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadVideoFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_video

    private val commonDialog by lazyFast {
        CommonDialog(context!!)
    }

    private var videoUrl = ""
    lateinit var player: PlayerX
    var lastPostion = 0L

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setupPlayer()
        fullscreenBlur.setViewBehind(iv_background)
        arguments?.let { args ->
            args.getString("videopath")?.let { videoPath ->
                if (videoPath.isNotEmpty()) {
                    videoUrl = "file://$videoPath"
                }
            }
            args.getString("summary")?.let {
                item_down_state_complete_content.text = it
            }
            args.getString("title")?.let {
                title_view.text = it
            }
            args.getString("cover")?.let {
                video_cover.loadImage(it)
            }
            iv_background.loadImage(args.getString("videoImg") ?: "")
        }
        // Retry reloads the same URL, and the saved lastPostion is applied when STATE_READY
        // arrives.
        fl_play_error.setOnClickListener {
            player.videoUrl = videoUrl
        }
        first_play_button.setOnClickListener {
            first_play_button.visibility = View.GONE
            player.videoUrl = videoUrl
        }
        tv_re_run.setOnClickListener {
            player.rePlay()
            fl_re_run.visibility = View.GONE
        }
        // The empty listener makes the replay overlay consume taps, so they do not reach the
        // player view beneath it.
        fl_re_run.setOnClickListener { }
        item_down_state_complete_content.movementMethod = ScrollingMovementMethod.getInstance()
    }

    private fun setupPlayer() {
        player = PlayerX(playerview)
        player.stateEvent = object : PlayerX.PlayerStateEvent {
            override fun onLoading(isLoading: Boolean) {
                if (isLoading) {
                    fl_play_error.visibility = View.GONE
                }
                loading_view.visibility = if (isLoading) View.VISIBLE else View.GONE
            }

            override fun onError(error: ExoPlaybackException) {
                // If the player has never become ready, the start button is shown again so the
                // user can begin playback anew.
                if (!player.isReady) {
                    first_play_button.visibility = View.VISIBLE
                }
                // Keep the position at failure so a retry can resume from the same place; an error
                // before the retry has played keeps the earlier position instead of 0.
                if (player.getCurrentPostion() != 0L) lastPostion = player.getCurrentPostion()
                fl_play_error.visibility = View.VISIBLE
            }

            override fun onStateChange(state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        playerview.run { this.showController() }
                        video_cover.visibility = View.GONE
                        // Seek once to the saved position, for example 42000 after a failed load,
                        // then clear it so later ready states do not seek again.
                        if (lastPostion > 0) {
                            player.seekTo(lastPostion)
                            lastPostion = 0
                        }
                    }
                    Player.STATE_ENDED -> {
                        loading_view.visibility = View.GONE
                        fl_re_run.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPullEarphonesEvent(pullEarphonesEvent: PullEarphonesEvent) {
        player.pausePlay()
    }

    override fun onStart() {
        super.onStart()
        fullscreenBlur.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        fullscreenBlur.visibility = View.GONE
        player.pausePlay()
    }

    override fun onDestroyView() {
        // Release the player while the view still exists; unregistering here pairs with the
        // register call in onInit.
        player.release()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
