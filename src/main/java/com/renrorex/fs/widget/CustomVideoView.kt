/*
 * Captures the MediaPlayer through a wrapper around the prepared listener and forgets it on
 * stopPlayback, so setVolume reaches only a prepared player that has not been stopped.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView whose volume can be set from outside once its player is prepared.
 */
class CustomVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    VideoView(context, attrs, defStyleAttr) {
    private var mediaPlayer: MediaPlayer? = null

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        super.setOnPreparedListener { mp ->
            mediaPlayer = mp
            l?.onPrepared(mp)
        }
    }

    override fun stopPlayback() {
        mediaPlayer = null
        super.stopPlayback()
    }

    fun setVolume(volume: Float) {
        // Sets both channels alike. It does nothing until setOnPreparedListener has been called
        // and the player has prepared, and any exception from the player is swallowed.
        runCatching { mediaPlayer?.setVolume(volume, volume) }
    }
}
