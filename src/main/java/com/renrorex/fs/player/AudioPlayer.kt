/*
 * Plays an audio stream through ExoPlayer, loading it whenever a URL is assigned but never
 * starting on its own. Playback is switched only by assigning starPlay, which restarts a shared
 * countdown that fades the volume over about 420 ms and sets playWhenReady at the edges of the
 * fade. Player callbacks go to the optional stateEvent listener and keep isReady current, and
 * release must be the last call.
 */
package com.renrorex.fs.player

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class AudioPlayer(private val context: Context) : Player.EventListener {

    interface PlayerStateEvent {
        fun onStateChange(state: Int)

        fun onError(error: ExoPlaybackException)

        fun onLoading(isLoading: Boolean)
    }

    var isReady: Boolean = false

    var stateEvent: PlayerStateEvent? = null
    private val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.renrorex.fs"))
    private var player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    var videoUrl: String = ""
        set(value) {
            field = value
            // Every assignment re-prepares the player with a new progressive source, replacing
            // what was loaded, and leaves the play or pause state as it was.
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(value)))
            player.prepare(mediaSource)
        }

    init {
        player.playWhenReady = false
        player.addListener(this)
    }

    fun release() {
        // The timer is cancelled first so no pending tick or finish can touch the released player.
        countDownTimer.cancel()
        stateEvent = null
        player.removeListener(this)
        player.release()
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    fun getDuration() : Long {
        return player.duration
    }

    fun isPlayIng(): Boolean {
        return player.playWhenReady
    }

    fun getCurrentPosition() : Long = player.currentPosition

    // Fades the volume in or out over a short interval, depending on starPlay
    val countDownTimer = object : CountDownTimer(420, 100) {
        // Pins the volume to its end level; a fade-out pauses only here, so the sound keeps
        // playing while it fades.
        override fun onFinish() {
            player.volume = if (starPlay) 1F else 0F
            if (!starPlay) {
                player.playWhenReady = starPlay
            }
        }

        override fun onTick(time: Long) {
            if (starPlay) {
                player.playWhenReady = starPlay
            }
            // Integer division gives whole steps: 420 ms left yields 4 × 0.25 = 1.0 and 120 ms
            // yields 0.25, so a fade-in rises by quarters from 0 and a fade-out falls by quarters
            // from 1.
            val progress = time / 100 * 0.25F
            player.volume = if (starPlay) 1 - progress else progress
        }
    }

    /**
     * Assigning either value, even the current one, starts the fade again toward it.
     */
    var starPlay: Boolean = false
        set(value) {
            field = value
            countDownTimer.start()
        }

    override fun onPlayerError(error: ExoPlaybackException) {
        stateEvent?.onError(error)
    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onSeekProcessed() {

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        stateEvent?.onLoading(isLoading)
    }

    /**
     * isReady changes only on READY and ENDED; loading is cleared only when ready while playing,
     * which here follows a fade-in.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        stateEvent?.onStateChange(playbackState)
        if (playbackState == Player.STATE_READY) {
            isReady = true
            if (playWhenReady) {
                stateEvent?.onLoading(false)
            }
        } else if (playbackState == Player.STATE_ENDED) {
            isReady = false
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }

}
