/*
 * Drives a video ExoPlayer bound to a given PlayerView, starting playback as soon as a URL is
 * assigned and again after every seek. The view's full-screen and exit buttons flip isFullScreen,
 * whose setter swaps which button shows, locks the host Activity to landscape or portrait and
 * saves or restores its system UI flags. Callbacks feed the optional stateEvent listener with
 * state, loading and error updates, and a StopAudioEvent is posted on the default EventBus each
 * time playback becomes ready while playing.
 */
package com.renrorex.fs.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import com.renrorex.fs.R
import com.renrorex.fs.event.StopAudioEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import org.greenrobot.eventbus.EventBus

class PlayerX(playerView: PlayerView) : Player.EventListener {

    interface PlayerStateEvent {
        fun onStateChange(state: Int)

        fun onError(error: ExoPlaybackException)

        fun onLoading(isLoading: Boolean)
    }

    var isReady: Boolean = false

    var stateEvent: PlayerStateEvent? = null

    private val context = playerView.context
    private val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.renrorex.fs"))
    private var player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    /**
     * Either button may be absent from the view's layout, so every use goes through ?.
     */
    private val fullScreenButton: View? = playerView.findViewById<View>(R.id.full_screen)
    private val fullScreenExitButton: View? = playerView.findViewById<View>(R.id.full_screen_exit)
    /**
     * System UI flags captured on entering full screen and written back unchanged on exit.
     */
    private var lastFlag: Int = 0

    var videoUrl: String = ""
        set(value) {
            field = value
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(value)))
            player.playWhenReady = true
            player.prepare(mediaSource)
        }

    var isFullScreen = false
        set(value) {
            field = value
            fullScreenButton?.visibility = if (value) View.GONE else View.VISIBLE
            fullScreenExitButton?.visibility = if (!value) View.GONE else View.VISIBLE
            // When the context is not an Activity, only the button visibility changes.
            val activity = (context as? Activity)
            if (activity != null) {
                activity.requestedOrientation = if (value) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
                val decorView = activity.window?.decorView
                if (decorView != null) {
                    decorView.systemUiVisibility = if (value) {
                        lastFlag = decorView.systemUiVisibility
                        // xor and or are infix functions of equal precedence applied left to
                        // right, so the immersive-sticky bit is flipped and the fullscreen and
                        // hide-navigation bits are then set on top of the saved flags.
                        decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    } else {
                        lastFlag
                    }
                }
            }
        }

    init {
        playerView.player = player
        // Starts in normal mode with only the enter button visible; the isFullScreen field keeps
        // its false default without running the setter.
        fullScreenExitButton?.visibility = View.GONE
        fullScreenButton?.setOnClickListener {
            isFullScreen = true
        }
        fullScreenExitButton?.setOnClickListener {
            isFullScreen = false
        }
        player.playWhenReady = true
        player.addListener(this)
    }

    fun pausePlay() {
        if (player.playWhenReady)
            player.playWhenReady = false
    }

    fun startPlay() {
        if (!player.playWhenReady)
            player.playWhenReady = true
    }

    /**
     * Seeks to the start; playback then resumes through onSeekProcessed even if it was paused.
     */
    fun rePlay() {
        player.seekTo(0)
    }

    fun release() {
        stateEvent = null
        player.removeListener(this)
        player.release()
    }

    fun seekTo(postion: Long) {
        player.seekTo(postion)
    }

    fun getCurrentPostion() : Long {
        return player.contentPosition
    }

    /**
     * Every completed seek, including those from seekTo and rePlay, turns playback back on.
     */
    override fun onSeekProcessed() {
        player.playWhenReady = true
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // Clears any loading indicator before reporting, since a failed load never reaches READY.
        stateEvent?.onLoading(false)
        stateEvent?.onError(error)
    }

    /**
     * BUFFERING sets loading, READY clears it and sets isReady, ENDED clears isReady, and IDLE
     * changes neither. For example, a paused video that finishes buffering reports loading false
     * but posts no StopAudioEvent.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        stateEvent?.onStateChange(playbackState)
        if (playbackState == Player.STATE_READY) {
            isReady = true
            stateEvent?.onLoading(false)
            if (playWhenReady) {
                EventBus.getDefault().post(StopAudioEvent())
            }
        } else if (playbackState == Player.STATE_ENDED) {
            isReady = false
        } else if (playbackState == Player.STATE_BUFFERING) {
            stateEvent?.onLoading(true)
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }
}
