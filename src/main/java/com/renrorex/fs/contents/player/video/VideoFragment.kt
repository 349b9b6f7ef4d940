/*
 * Shows a video detail page. It reads the path, title, summary and cover from the arguments and
 * wraps the PlayerView in a PlayerX. It then switches overlays (first play button, mobile-data
 * prompt, error panel, replay panel, loading view) in response to clicks, player callbacks and
 * EventBus events. The stored videoUrl comes from a local file argument or, failing that, from
 * onDetail. It is handed to player.videoUrl only by a play, retry or consent click. Mobile-data
 * playback is gated by App.is2g3g4g and App.canPlay. The player lives from onInit to
 * onDestroyView, matching the EventBus register and unregister calls.
 */
package com.renrorex.fs.contents.player.video

import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renrorex.fs.R
import com.renrorex.fs.contents.DetailsModel
import com.renrorex.fs.event.NetWorkStatusChangeEvent
import com.renrorex.fs.event.PullEarphonesEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.player.PlayerX
import com.renrorex.fs.widget.CommonDialog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

import kotlinx.android.synthetic.main.frg_video.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoFragment : NavigationFragment() {
    override var layoutId: Int = R.layout.frg_video
    /**
     * Assigned in setupPlayer during onInit; every listener, subscriber and lifecycle method here
     * dereferences it.
     */
    lateinit var player: PlayerX
    private val commonDialog by lazyFast { CommonDialog(context!!) }

    private var videoUrl = ""
    /**
     * Position saved when an error occurs and restored once on the next STATE_READY; 0 means there
     * is nothing to restore.
     */
    var lastPostion: Long = 0

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setupPlayer()
        fullscreenBlur.setViewBehind(iv_background)
        val bundle = arguments
        if (bundle != null) {
            bundle.getString("videopath")?.let {
                if (it.isNotEmpty())
                    videoUrl = "file://${it}"
            }
            bundle.getString("summary")?.let {
                view.findViewById<TextView>(R.id.item_down_state_complete_content)?.text = it
            }
            bundle.getString("title")?.let {
                view.findViewById<TextView>(R.id.title_view)?.text = it
            }
            bundle.getString("cover")?.let {
                view.findViewById<ImageView>(R.id.video_cover)?.let { img ->
                    img.loadImage(it)
                }
            }
            view.findViewById<ImageView>(R.id.iv_background)?.let { img ->
                img.loadImage(bundle.getString("videoImg")?:"")
            }
        }

        // On mobile data without prior consent, the prompt covers the player before anything
        // plays.
        if (App.is2g3g4g && !App.canPlay) fl_no_wifi_play.visibility = View.VISIBLE

        // An empty listener makes the error panel consume taps, so they do not reach the views
        // beneath it.
        fl_play_error?.setOnClickListener {  }

        tv_play_error?.setOnClickListener {
            first_play_button.visibility = View.GONE
            player.videoUrl = videoUrl
        }

        fl_no_wifi_play?.setOnClickListener {
            // Tapping the prompt does nothing once Wi-Fi is back or consent was already given.
            if (!App.is2g3g4g || App.canPlay) return@setOnClickListener
            commonDialog.show(resources.getString(R.string._2g_3g_4g_2g_3g_4g_play))
            commonDialog.findViewById<TextView>(R.id.tv_open)?.setOnClickListener {
                App.canPlay = true
                first_play_button.visibility = View.GONE
                fl_no_wifi_play.visibility = View.GONE
                // An empty player URL means nothing has been handed to the player yet, so the
                // first load starts here; otherwise the existing source is resumed.
                if ("" == player.videoUrl) {
                    player.videoUrl = videoUrl
                } else {
                    player.startPlay()
                }
                commonDialog.dismiss()
            }
        }

        first_play_button?.setOnClickListener {
            first_play_button.visibility = View.GONE
            player.videoUrl = videoUrl
        }

        tv_re_run?.setOnClickListener {
            first_play_button.visibility = View.GONE
            fl_re_run.visibility = View.GONE
            player.rePlay()
        }

        fl_re_run?.setOnClickListener {  }

        item_down_state_complete_content?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    private fun setupPlayer(){
        val playerview = requireView().findViewById<PlayerView>(R.id.playerview)
        player = PlayerX(playerview)

        player.stateEvent = object : PlayerX.PlayerStateEvent {
            override fun onLoading(isLoading: Boolean) {
                if (isLoading) fl_play_error?.visibility = View.GONE
                loading_view?.visibility = if (isLoading) View.VISIBLE else View.GONE
            }

            override fun onError(error: ExoPlaybackException) {
                // If playback never became ready, the first play button returns so the user can
                // start over.
                if (!player.isReady){
                    first_play_button.visibility = View.VISIBLE
                }
                // A zero position is not stored, so an error at the very start keeps any earlier
                // saved position.
                if (player.getCurrentPostion() != 0L) lastPostion = player.getCurrentPostion()
                fl_play_error?.visibility = View.VISIBLE
            }

            override fun onStateChange(state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        video_cover.visibility = View.GONE
                        playerview.showController()
                        // The seek runs once and lastPostion is then cleared, so later READY
                        // transitions do not jump back again.
                        if (lastPostion>0){
                            player.seekTo(lastPostion)
                            lastPostion = 0
                        }
                    }
                    Player.STATE_ENDED -> {
                        loading_view?.visibility = View.GONE
                        fl_re_run?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPullEarphonesEvent(pullEarphonesEvent: PullEarphonesEvent) {
        player.pausePlay()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkStatusChangeEvent(netWorkStatusChangeEvent: NetWorkStatusChangeEvent) {
        if (App.is2g3g4g && !App.canPlay) {
            player.pausePlay()
            fl_no_wifi_play?.visibility = View.VISIBLE
        } else {
            fl_no_wifi_play?.visibility = View.GONE
            // Playback resumes only if the user already pressed play, i.e. the first play button
            // is hidden.
            if (first_play_button.visibility != View.VISIBLE) player.startPlay()
        }
    }

    fun onDetail(model: DetailsModel) {
        // A local file path set in onInit takes priority; detail data only fills an empty URL and
        // labels the mobile-data prompt with the video size.
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = model.video
            tv_no_wifi_run?.text = "${model.videoSize}流量"
        }
    }

    override fun onStart() {
        super.onStart()
        fullscreenBlur.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        fullscreenBlur.visibility = View.GONE
        // Pausing here stops playback whenever the fragment stops being visible.
        player.pausePlay()
    }

    override fun onDestroyView() {
        // The player is released before unsubscribing, so a late event arriving after this point
        // would reach a released player.
        player.release()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
