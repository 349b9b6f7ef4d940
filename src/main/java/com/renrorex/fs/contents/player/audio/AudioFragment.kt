/*
 * Plays one audio item inside the player activity's pager, showing elapsed time on a seekable bar
 * and a play or pause button over a background image. The source comes from the fragment arguments
 * and the player is built by setupPlayer. Playback is mainly driven through the playAudio
 * property, whose setter syncs the player, the pause flag and the buttons. A Timer ticks every 100
 * ms on its own thread and posts messages to MyHandler, which updates progress and, after idle
 * time, sets isShowContent. isShowContent swaps between the content panel and the playback
 * controls only while the activity's bottom sheet is collapsed, and onDestroyView tears all of
 * this down.
 */
package com.renrorex.fs.contents.player.audio

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrorex.fs.R
import com.renrorex.fs.contents.DetailsModel
import com.renrorex.fs.contents.player.PlayerActivity
import com.renrorex.fs.event.PullEarphonesEvent
import com.renrorex.fs.event.StopAudioEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.loadImage
import com.renrorex.fs.main.toast
import com.renrorex.fs.player.AudioPlayer
import com.renrorex.fs.widget.CommonDialog
import com.renrorex.fs.widget.DurationProgressBar
import com.renrorex.fs.widget.MyViewPager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.frg_audio.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioFragment : NavigationFragment() {

    override var layoutId: Int = R.layout.frg_audio
    /**
     * Created on first use and reused by every startPlayer call; context!! throws if the fragment
     * is not attached at that moment.
     */
    private val commonDialog: CommonDialog by lazyFast { CommonDialog(context!!) }

    /**
     * Built when the fragment is constructed, so it handles messages on the looper of the
     * constructing thread.
     */
    private val myHandler = MyHandler(this)
    private val timer = Timer()
    private lateinit var  player: AudioPlayer
    private  var audioUrl = ""
    /**
     * While true, timer ticks send no progress message; the slider and the playAudio setter both
     * write it.
     */
    private var isPause = false
    /**
     * Position in ms last written to the label and bar; the handler advances it in steps of at
     * least 1000 ms, and seeking and ended playback overwrite it.
     */
    private var lastPosition = 0L
    /**
     * Written by onInit and by every isShowContent assignment, including assignments the setter
     * ignores.
     */
    var lastTime = 0L

    /**
     * Both animations are shared by every view that fades; their 1000 ms duration is set only in
     * onInit.
     */
    private val aniamtionAlphaIn by lazyFast {
        AlphaAnimation(0f,1f)
    }

    private val aniamtionAlphaOut by lazyFast {
        AlphaAnimation(1f,0f)
    }

    /**
     * Runs on the Timer's thread, so it only reads state and leaves all view work to myHandler.
     */
    private val timerTask = object : TimerTask() {
        override fun run() {
            if(player.isReady && !isPause && playAudio){
                myHandler.sendEmptyMessage(0)
            }

            // lastTime is set in onInit and on each toggle. Once 20 s have passed since then and
            // the content is hidden, message 1 is sent.
            if(System.currentTimeMillis() - lastTime >= 20*1000 && !isShowContent){//20秒没操作播放界面，隐藏
                myHandler.sendEmptyMessage(1)
            }
        }
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)

        EventBus.getDefault().register(this)

        // Must run before the argument block below, which writes player.videoUrl.
        setupPlayer()

        lastTime = System.currentTimeMillis()

        aniamtionAlphaIn.duration = 1000
        aniamtionAlphaOut.duration = 1000

        view.findViewById<AppCompatImageButton>(R.id.button_play).setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {

                startPlayer()
            }
        })

        view.findViewById<AppCompatImageButton>(R.id.button_pause).setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                playAudio = false
            }
        })

        arguments?.let {
            view.findViewById<TextView>(R.id.tv_title).text = it.getString("title")?:""
            view.findViewById<ImageView>(R.id.background).loadImage(it.getString("audioImg")?:"")

            it.getString("audiopath")?.let {
                if(it.isNotEmpty()){
                    audioUrl = "file://$it"
                    player.videoUrl = audioUrl
                }
            }

            it.getString("url")?.let {
                if(audioUrl.isEmpty()){
                    audioUrl = it
                    player.videoUrl = audioUrl
                }
            }
        }

        // Both taps go through the isShowContent setter, so each also restarts the 20 s idle
        // count.
        view.findViewById<LinearLayout>(R.id.ll_content).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isShowContent = false
            }
        })

        view.findViewById<ImageView>(R.id.background).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isShowContent = !isShowContent
            }
        })

        view.findViewById<DurationProgressBar>(R.id.progressbar)
            .slideTouchListener = object : DurationProgressBar.OnSlideTouchListener{

                // Pausing stops the handler from overwriting the label during a drag, and locking
                // the pager keeps the drag from swiping pages.
                override fun onDown(){
                    isPause = true
                    (activity as PlayerActivity).findViewById<MyViewPager>(R.id.viewpager).setNoScroll(true)
                }

                override fun onMove(progress: Int) {
                    // progress is in seconds, so 75 previews "1:15" without seeking.
                    view.tv_duration.text = getDurationText(progress*1000L)
                }

                // Updates resume only if playback is on; a bar at 42 seeks to 42000 ms, which also
                // becomes lastPosition.
                override fun onUp() {
                    if(playAudio){
                        isPause = false
                    }
                    lastPosition = view.progressbar.progress* 1L*1000L
                    player.seekTo(lastPosition)

                    (activity as PlayerActivity).findViewById<MyViewPager>(R.id.viewpager).setNoScroll(false)
                }
            }

        // Auto-starts only on the pager's first page, 400 ms later via a runnable posted on the
        // play button.
        if((activity as PlayerActivity).findViewById<MyViewPager>(R.id.viewpager).currentItem == 0){
            view.findViewById<AppCompatImageButton>(R.id.button_play).postDelayed(object : Runnable {
                override fun run() {
                    startPlayer()
                }
            }, 400)
        }

        // First tick after 1 ms, then one every 100 ms.
        timer.schedule(timerTask,1,100)
    }

    override fun onDestroyView() {
        // Cleared before player.release() because the setter writes player.starPlay; then the
        // timer stops queuing messages and pending ones are removed, so none reaches a released
        // player or a fragment without its view.
        playAudio = false
        timer.cancel()
        timer.purge()
        timerTask.cancel()
        player.release()
        myHandler.removeCallbacksAndMessages(null)

        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun startPlayer(){
        // On mobile data without consent, playback starts only from the dialog's tv_open listener,
        // which also sets App.canPlay so later calls skip the dialog.
        if(App.is2g3g4g && !App.canPlay){
            //移动网络下先询问是否允许播放
            commonDialog.show(resources.getString(R.string._2g_3g_4g_2g_3g_4g_play))

            commonDialog.findViewById<TextView>(R.id.tv_open).setOnClickListener (object : View.OnClickListener{
                override fun onClick(v: View?) {
                    App.canPlay = true
                    playAudio = true
                    commonDialog.dismiss()
                }
            })
        }else{
            playAudio = true
        }
    }

    /**
     * Every assignment writes player.starPlay and sets isPause to the opposite value; while the
     * content panel is shown the buttons are left as they are.
     */
    private var playAudio = false
        set(value) {
            field = value
            isPause = !field
            player.starPlay = value

            if(!isShowContent){
                view!!.findViewById<AppCompatImageButton>(R.id.button_play).visibility = if(value) View.INVISIBLE else View.VISIBLE
                view!!.findViewById<AppCompatImageButton>(R.id.button_pause).visibility = if(!value) View.INVISIBLE else View.VISIBLE
            }
        }

    var isShowContent = false
        set(value) {
            lastTime = System.currentTimeMillis()
            // The new value is only stored, and the views only changed, while the sheet is
            // collapsed. In any other state the assignment is ignored.
            if((activity as PlayerActivity).sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED){
                field = value
                // The panel fades in when shown and fades out when hidden.
                view!!.findViewById<LinearLayout>(R.id.ll_content).visibility = if(value) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_content).startAnimation(if(value) aniamtionAlphaIn else aniamtionAlphaOut)

                (activity as PlayerActivity).showToolbar(!value)
                // The controls take the opposite visibility to the panel.
                hidePlayBotton(value)
            }

            // Whenever the stored value is true, the sheet is forced back to collapsed.
            if(field){
                (activity as PlayerActivity).sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

    fun setupPlayer(){
        player = AudioPlayer(context!!)
        player.stateEvent = object : AudioPlayer.PlayerStateEvent{
            override fun onLoading(isLoading: Boolean) {
            }

            override fun onError(error: ExoPlaybackException) {
                toast("网络繁忙，请稍后再试")
            }

            // On STATE_READY the label gets the total duration and the bar its maximum in seconds,
            // but only while the label text equals "00:00".
            override fun onStateChange(playbackState: Int) {
                when(playbackState){
                    Player.STATE_READY -> {
                        if("00:00" == view!!.tv_duration.text){
                            view!!.tv_duration.text = getDurationText(player.getDuration())
                            view!!.progressbar.maxProgress = (player.getDuration()/1000).toFloat()
                        }
                    }
                    // On end, the bar and label reset to zero, and the current playAudio is passed
                    // to player.starPlay before seeking to 0.
                    Player.STATE_ENDED -> {
                        view!!.progressbar.progress = 0
                        lastPosition = 0L
                        view!!.tv_duration.text = getDurationText(lastPosition)
                        player.starPlay = playAudio
                        player.seekTo(lastPosition)
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages are dropped once
     * it has been collected.
     */
    private class MyHandler(fragment: AudioFragment) : Handler() {
        private val mActivity: WeakReference<AudioFragment?> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val instance = mActivity.get()
            if (instance == null) {
                return
            }
            when (msg.what) {
                0 -> {
                    // While lastPosition is still 0 the label is rewritten to "0:00" on every
                    // tick.
                    if(instance.lastPosition == 0L){
                        instance!!.view!!.tv_duration.text = instance.getDurationText(instance.lastPosition)
                    }
                    // Progress is in whole seconds, updated once 1000 ms more have played.
                    // For example, with lastPosition 5000 and currentPosition 6040, the label
                    // shows "0:06", the bar goes to 6 and lastPosition becomes 6040.
                    if((instance!!.player.getCurrentPosition() - instance.lastPosition)>=1000 ){
                        instance!!.view!!.tv_duration.text = instance.getDurationText(instance.player.getCurrentPosition())
                        instance!!.view!!.progressbar.progress = (instance.player.getCurrentPosition() / 1000).toInt()
                        instance.lastPosition = instance.player.getCurrentPosition()
                    }
                }
                // Sent by timerTask after 20 s without interaction while the content is hidden.
                1->{
                    instance.isShowContent = true
                }
            }
        }

    }

    /**
     * true hides the bar, the label and the one button matching playAudio with a fade-out; false
     * shows them with a fade-in. The other button is not touched.
     */
    private fun hidePlayBotton(value : Boolean){
        view!!.progressbar.visibility = if(value) View.GONE else View.VISIBLE
        view!!.progressbar.startAnimation(if(value) aniamtionAlphaOut else aniamtionAlphaIn)
        view!!.tv_duration.visibility = if(value) View.GONE else View.VISIBLE
        view!!.tv_duration.startAnimation(if(value) aniamtionAlphaOut else aniamtionAlphaIn)
        if(playAudio){
            view!!.findViewById<AppCompatImageButton>(R.id.button_pause).visibility = if(value) View.GONE else View.VISIBLE
            view!!.findViewById<AppCompatImageButton>(R.id.button_pause).startAnimation(if(value) aniamtionAlphaOut else aniamtionAlphaIn)
        }else{
            view!!.findViewById<AppCompatImageButton>(R.id.button_play).visibility = if(value) View.GONE else View.VISIBLE
            view!!.findViewById<AppCompatImageButton>(R.id.button_play).startAnimation(if(value) aniamtionAlphaOut else aniamtionAlphaIn)
        }
    }

    /**
     * 接收EventBus发送的停止播放消息，暂停播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopAudioEvent(stopAudioEvent: StopAudioEvent){
        // Delivered on the main thread, so the setter can change the buttons directly.
        playAudio = false
    }

    /**
     * 接收EventBus发送的拔出耳机消息，暂停播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPullEarphonesEvent(pullEarphonesEvent: PullEarphonesEvent){
        playAudio = false
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
     */
    private fun getDurationText(duration : Long):String{
        return (duration/1000/60).toString()+":"+String.format("%02d",duration/1000%60)
    }

    /**
     * The model is not read; playback starts only when the pager is on page 0, the same check
     * onInit makes.
     */
    fun onDetail(model: DetailsModel) {
        if(((activity as PlayerActivity).findViewById<MyViewPager>(R.id.viewpager).currentItem == 0)){
            startPlayer()
        }
    }

}
