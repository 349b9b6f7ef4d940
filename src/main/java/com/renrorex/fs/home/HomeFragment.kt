/*
 * Plays one of three bundled looping videos, chosen by the "index" argument, and shows a matching
 * location caption and content text. A still image covers the video until the player reports info,
 * and then it is cleared. HomeContentEvent replaces the content text, and UpdateHoneTypeEvent
 * records which page should be audible. On stop the still image goes back, on start the stored
 * path replays, and the subscriptions end in onDetach.
 */
package com.renrorex.fs.home

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.account.Account
import com.renrorex.fs.event.HomeContentEvent
import com.renrorex.fs.event.UpdateHoneTypeEvent
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.main.NavigationFragment
import kotlinx.android.synthetic.main.frg_home.*

class HomeFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_home

    // Stays empty until onInit picks a video; while it is empty, onStart and setUserVisibleHint
    // skip reloading.
    private var videoPath : String = ""
    var i = 0
    var typeIndex = 1

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)

        // Requires arguments that carry "index", because the !! throws otherwise. Values 1, 2 and
        // 3 pick a video, and i - 1 later indexes the content lists, so index 2 reads element 1.
        i = arguments?.getInt("index")!!
        val activity: FragmentActivity? = this.activity
        when (i) {
            1 -> {
                videoPath = Uri.parse("android.resource://${activity?.packageName}/${R.raw.home_video_1}").toString()
                location_text.text = "Reedy Creek SA Australia"
                videoView.background =  resources.getDrawable(R.drawable.video_background1)
            }
            2 -> {
                videoPath = Uri.parse("android.resource://${activity?.packageName}/${R.raw.home_video_2}").toString()
                location_text.text = "Dandenong Ranges VIC Australia"
                videoView.background =  resources.getDrawable(R.drawable.video_background2)
            }
            3 ->
            {videoPath = Uri.parse("android.resource://${activity?.packageName}/${R.raw.home_video_3}").toString()
                location_text.text = "Austvagoy Island Austvågøya Norway"
                videoView.background =  resources.getDrawable(R.drawable.video_background3)
            }
        }
        videoView.setVideoPath(videoPath)
        // Runs once the player is prepared: it loops, crops to fill the view and sets the volume.
        // With the default typeIndex of 1, only page 1 starts with sound and the others start
        // muted.
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            player.setOnInfoListener { _, _, _ ->
                videoView.postDelayed({
                    videoView.setBackgroundColor(Color.TRANSPARENT)
                }, 400)
                true // 消耗掉事件，不要继续传递下去
            }
            if (i == typeIndex) {
                player.setVolume(1f, 1f)
            } else {
                player.setVolume(0f, 0f)
            }
            player.setVideoScalingMode(
                MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            )
        }
        videoView.start()
        if (activity is MainActivity) {
            // Shows the activity's cached content at this page's zero-based position when any is
            // loaded; later updates arrive through HomeContentEvent.
            if (activity.contentData!!.size > 0) {
                item_down_state_complete_content.text = activity.contentData?.get(i - 1)?.content
            }
        }
        Bus.observe<HomeContentEvent>()
            .subscribe {
                item_down_state_complete_content.text =
                    it.data?.get(i - 1)?.content
            }.registerInBus(this)
        // Stores the newly audible page; only the matching page acts here, passing full volume to
        // AppUtils.setVolume.
        Bus.observe<UpdateHoneTypeEvent>()
            .subscribe {
                typeIndex = it.typeIndex
                if (i == it.typeIndex)
                    AppUtils.setVolume(1f, videoView)
            }.registerInBus(this)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        videoView.stopPlayback()
        // Puts this page's still image back after playback stops.
        when (i) {
            1 -> {
                videoView.background =  resources.getDrawable(R.drawable.video_background1)
            }
            2 -> {
                videoView.background =  resources.getDrawable(R.drawable.video_background2)
            }
            3 -> {
                videoView.background =  resources.getDrawable(R.drawable.video_background3)
            }
        }
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        // Ends the subscriptions that onInit registered against this fragment.
        Bus.unregister(this)
    }

    // When the page becomes hidden and a path is known, setting the same path again resets the
    // VideoView's playback.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        videoView?.let {
            if (!videoPath.equals("")) {
                if (!isVisibleToUser) {
                    it.setVideoPath(videoPath)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Replays the video after onStop has stopped playback, as long as onInit has set a path.
        if (!videoView.isPlaying) {
            if (!videoPath.equals("")) {
                videoView.setVideoPath(videoPath)
                videoView.start()
            }
        }
        Account.isLogin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
