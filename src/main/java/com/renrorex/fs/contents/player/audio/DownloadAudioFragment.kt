/*
 * Plays a downloaded audio file inside a pager page. It has play and pause buttons, a seekable
 * progress bar measured in seconds, and a fading panel that shows a title and a scrolling summary.
 * onInit builds the AudioPlayer, reads the arguments, wires the controls and starts a Timer that
 * ticks every 100 ms. Each tick posts messages to MyHandler, which moves the bar and the time
 * label and shows the panel after 20 s of no toggling. Assigning playAudio drives the player, the
 * pause flag and the buttons; the EventBus stop and earphone events switch it off, and
 * onDestroyView tears everything down.
 */
package com.renrorex.fs.contents.player.audio

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrorex.fs.R
import com.renrorex.fs.contents.player.DownloadPlayerActivity
import com.renrorex.fs.event.PullEarphonesEvent
import com.renrorex.fs.event.StopAudioEvent
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.main.toast
import com.renrorex.fs.player.AudioPlayer
import com.renrorex.fs.widget.DurationProgressBar
import com.renrorex.fs.widget.MyViewPager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadAudioFragment :NavigationFragment() {
    override var layoutId = R.layout.frg_audio

    /**
     * When true, timer ticks stop posting progress updates; it is set while the bar is being
     * dragged and whenever playAudio is false.
     */
    private var isPause = false
    private var showContent = false
    /**
     * Playback position in ms at the last progress update; MyHandler compares against it to decide
     * when a full second has passed.
     */
    private var lastPosition = 0L
    /**
     * Timestamp in ms of onInit or of the latest panel toggle attempt; the timer auto-shows the
     * panel 20 s after it.
     */
    var lastTime = 0L

    private var playAudio = false
        /**
         * Besides storing the flag, this keeps isPause its inverse and forwards the value to
         * player.starPlay. It calls requireView, so it must only be assigned while the view
         * exists. When the panel is shown, the buttons are left as they are, because
         * hidePlayBotton has already hidden them.
         */
        private set(value) {
            field = value
            isPause = !value
            player.starPlay = value
            if(!showContent){
                requireView().findViewById<AppCompatImageButton>(R.id.button_play).visibility = if(value) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<AppCompatImageButton>(R.id.button_pause).visibility = if(value) View.VISIBLE else View.INVISIBLE
            }
        }
    private lateinit var player : AudioPlayer
    private val myHandler: MyHandler = MyHandler(this)
    private val timer = Timer()
    private var audioUrl = ""
    /**
     * Panel visibility; the setter also fades the panel, toggles the toolbar and hides or shows
     * the playback controls.
     */
    var isShowContent : Boolean
        get() = showContent
        set(value){
            // lastTime is reset even when the sheet is not collapsed and nothing toggles, so any
            // attempt restarts the 20 s countdown.
            lastTime = System.currentTimeMillis()
            val activity = activity as DownloadPlayerActivity
            // The panel toggles only when the sheet is collapsed. Once the panel is shown, the
            // sheet is forced back to collapsed.
            if(activity.sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                showContent = value
                requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = if (value) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_content).startAnimation(
                    if (value)
                        aniamtionAlphaIn
                    else
                        aniamtionAlphaOut
                )
                activity.showToolbar(!value)
                hidePlayBotton(value)
            }
            if(showContent)
            activity.sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    /**
     * One shared fade-in instance is reused for the panel and every control; its 1000 ms duration
     * is set in onInit.
     */
    private val aniamtionAlphaIn by lazyFast {
        AlphaAnimation(0f, 1f)
    }

    private val aniamtionAlphaOut by lazyFast {
        AlphaAnimation(1f, 0f)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // setupPlayer must run before the arguments are read, because the audio path is written
        // into player.videoUrl.
        super.onInit(view, savedInstanceState)
        EventBus.getDefault().register(this)
        setupPlayer()
        lastTime = System.currentTimeMillis()
        aniamtionAlphaIn.duration = 1000
        aniamtionAlphaOut.duration = 1000
        requireView().findViewById<AppCompatImageButton>(R.id.button_play).setOnClickListener {
            startPlayer()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.button_pause).setOnClickListener {
            playAudio = false
        }


        arguments?.let {
            requireView().findViewById<TextView>(R.id.tv_title).text = it.getString("title") ?: ""
            requireView().findViewById<ImageView>(R.id.background).loadImage(it.getString("audioImg") ?: "")
            it.getString("audiopath")?.let { audioPath ->
                if (audioPath.isNotEmpty()) {
                    audioUrl = "file://$audioPath"
                    player.videoUrl = audioUrl
                }
            }
            val summary = it.getString("summary")
            requireView().findViewById<TextView>(R.id.tv_content).text = summary
            requireView().findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()

        }

        requireView().findViewById<ImageView>(R.id.background).setOnClickListener {
            isShowContent = !isShowContent
        }

        requireView().findViewById<DurationProgressBar>(R.id.progressbar).slideTouchListener = object :  DurationProgressBar.OnSlideTouchListener{
            // Pausing the tick updates and locking the pager keeps the drag from being overwritten
            // by playback progress or stolen by a page swipe.
            override fun onDown() {
                isPause = true
                val activity = activity as DownloadPlayerActivity
                activity.findViewById<MyViewPager>(R.id.viewpager).setNoScroll(true)
            }
            override fun onMove(progress: Int) {
                // Bar progress is in whole seconds, so 75 shows as 1:15 while dragging.
                requireView().findViewById<TextView>(R.id.tv_duration).text = getDurationText( progress * 1000L)
            }

            override fun onUp() {
                // This condition governs only the isPause line; the seek and the pager unlock
                // below always run.
                if(playAudio)
                isPause = false
                // The bar value is converted from seconds to ms, so a release at 42 seeks to 42000
                // and also becomes the new lastPosition.
                lastPosition = requireView().findViewById<DurationProgressBar>(R.id.progressbar).progress * 1000L
                player.seekTo(lastPosition)
                val activity = activity as DownloadPlayerActivity
                activity.findViewById<MyViewPager>(R.id.viewpager).setNoScroll(false)

            }
        }

        val activity = activity as DownloadPlayerActivity

        val viewPager = activity.findViewById<MyViewPager>(R.id.viewpager)
        // Playback starts on its own, after a 400 ms delay, only when this fragment is on the
        // first pager page.
        if(viewPager.currentItem == 0){
            requireView().findViewById<AppCompatImageButton>(R.id.button_play).postDelayed({
                startPlayer()
            },400L)
        }

        // The first tick comes after 1 ms, then one every 100 ms on the Timer's own thread.
        timer.schedule(timerTask, 1L, 100L)
    }

    override fun onDestroyView() {
        // This runs first, while the view still exists, because the playAudio setter calls
        // requireView.
        playAudio = false
        timer.cancel()
        timer.purge()
        timerTask.cancel()
        player.release()
        // Messages already queued by the timer are dropped so none reach a fragment whose view is
        // gone.
        myHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun startPlayer(){
        playAudio = true
    }

    fun setupPlayer(){
        // This throws if the fragment is not attached to a context.
        player = AudioPlayer(context!!)
        player.stateEvent = object : AudioPlayer.PlayerStateEvent{
            override fun onError(error: ExoPlaybackException) {
                toast("文件出错")
            }

            override fun onLoading(isLoading: Boolean) {
            }

            override fun onStateChange(state: Int) {
                when (state) {
                    Player.STATE_READY -> {//缓冲完成
                        // The duration and the bar maximum are filled in only while the label
                        // reads exactly "00:00"; the maximum is whole seconds, so 185400 ms gives
                        // 185.
                        if ("00:00".equals(requireView().findViewById<TextView>(R.id.tv_duration).text)){
                            requireView().findViewById<TextView>(R.id.tv_duration).text = getDurationText(player.getDuration())

                            requireView().findViewById<DurationProgressBar>(R.id.progressbar).maxProgress = (player.getDuration() / 1000).toFloat()
                        }

                    }
                    Player.STATE_ENDED ->{ //播放结束
                        requireView().findViewById<DurationProgressBar>(R.id.progressbar).progress = 0
                        lastPosition = 0L
                        requireView().findViewById<TextView>(R.id.tv_duration).text = getDurationText(lastPosition)
                        // Rewinds to zero and keeps playing from the start only if playAudio is
                        // still true.
                        player.starPlay = playAudio
                        player.seekTo(lastPosition)
                    }
                }
            }
        }
    }

    /**
     * A value of true hides (GONE) the bar, the time label and whichever of pause or play matches
     * playAudio, fading each out; false shows them and fades them in.
     */
    private fun hidePlayBotton(value : Boolean){
        requireView().findViewById<DurationProgressBar>(R.id.progressbar).visibility = if(value) View.GONE else View.VISIBLE
        requireView().findViewById<DurationProgressBar>(R.id.progressbar).startAnimation(
            if (value)
                aniamtionAlphaOut
            else
                aniamtionAlphaIn
        )
        requireView().findViewById<TextView>(R.id.tv_duration).visibility = if(value) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_duration).startAnimation( if (value) aniamtionAlphaOut else aniamtionAlphaIn )
        if(playAudio){
            requireView().findViewById<AppCompatImageButton>(R.id.button_pause).visibility = if(value) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.button_pause).startAnimation(if (value) aniamtionAlphaOut else aniamtionAlphaIn)
        }else{
            requireView().findViewById<AppCompatImageButton>(R.id.button_play).visibility = if(value) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.button_play).startAnimation(if (value) aniamtionAlphaOut else aniamtionAlphaIn)
        }

    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so timer messages run
     * there and not on the Timer thread. The weak reference lets the fragment be collected even
     * while messages are queued.
     */
    private class MyHandler(mActivity: DownloadAudioFragment) : Handler() {
        private val mActivity: WeakReference<DownloadAudioFragment> = WeakReference(mActivity)

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()

            if(activity != null)
                when (msg.what) {
                    // Message 0 comes from the timer while playback is ready, running and not
                    // paused.
                    0 ->{
                        if(activity.lastPosition == 0L){
                            activity.requireView().findViewById<TextView>(R.id.tv_duration).text = activity.getDurationText(activity.lastPosition)
                        }
                        // Moves the bar to the played second once 1000 ms more have played, since
                        // bar progress is in seconds.
                        if (activity.player.getCurrentPosition() - activity.lastPosition >= 1000){
                            // With lastPosition 3000 and a current position of 4050, the
                            // difference is 1050, so the label shows 0:04, the bar shows 4 and
                            // lastPosition becomes 4050. The next update waits until the position
                            // reaches 5050.
                            activity.requireView().findViewById<TextView>(R.id.tv_duration).text = activity.getDurationText(activity.player.getCurrentPosition())
                            activity.requireView().findViewById<DurationProgressBar>(R.id.progressbar).progress = (activity.player.getCurrentPosition() / 1000).toInt()
                            activity.lastPosition = activity.player.getCurrentPosition()
                        }
                    }
                    // Message 1 shows the panel through the setter, so the sheet-collapsed check
                    // still applies.
                    1 ->  activity.isShowContent = true
                }

        }
    }


    private val timerTask = object : TimerTask() {
        override fun run() {
            // This runs on the Timer thread, so it only reads state and leaves every view change
            // to myHandler.
            if (player.isReady && !isPause && playAudio){
                myHandler.sendEmptyMessage(0)
            }

            // After 20 s since lastTime (set in onInit and on each toggle) with the content panel
            // hidden, it is shown automatically.
            if(System.currentTimeMillis() - lastTime >= 20 * 1000 && !isShowContent) {
                myHandler.sendEmptyMessage(1)
            }

        }
    }

    /**
     * 停止播放音乐
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopAudioEvent(stopAudioEvent : StopAudioEvent){
        // This runs on the main thread, and turning playAudio off also pauses the player and swaps
        // the buttons.
        playAudio = false
    }

    /**
     * Unplugging earphones pauses playback the same way as a stop event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPullEarphonesEvent(pullEarphonesEvent : PullEarphonesEvent){
        playAudio = false
    }

    private fun getDurationText(duration : Long) : String{
        // Minutes are unpadded and seconds are two digits, with no hours field: 125000 ms gives
        // "2:05" and 3725000 ms gives "62:05".
        return "${duration / 1000 / 60}:${String.format("%02d", (duration / 1000 % 60))}"
    }
}
