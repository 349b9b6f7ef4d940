/*
 * Toggles an audio screen between playing and paused: the play and pause buttons each call
 * setPlayAudio, which records the state, swaps which button is shown and nudges the duration bar
 * forward.
 */
package com.renrorex.fs.contents

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import com.renrorex.fs.R
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.widget.DurationProgressBar

class AudioDetailedFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_audio_detailed
    private var playAudio = false

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)

        requireView().findViewById<AppCompatImageButton>(R.id.button_play).setOnClickListener {
            setPlayAudio(true)
        }

        requireView().findViewById<AppCompatImageButton>(R.id.button_pause).setOnClickListener {
            setPlayAudio(false)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every call, play or pause, adds 5 to the bar's progress, so with progress 10 a tap on play
     * leaves it at 15 and a following pause at 20; exactly one of the two buttons stays visible.
     */
    private fun setPlayAudio(value: Boolean) {
        playAudio = value
        val progressbar = requireView().findViewById<DurationProgressBar>(R.id.progressbar)
        progressbar.progress = progressbar.progress + 5
        requireView().findViewById<AppCompatImageButton>(R.id.button_play).visibility =
            if (value) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.button_pause).visibility =
            if (value) View.VISIBLE else View.GONE
    }
}
