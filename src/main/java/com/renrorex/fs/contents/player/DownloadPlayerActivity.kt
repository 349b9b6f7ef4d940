/*
 * Hosts a two-page player, with audio on page 0 and video on page 1, inside a ViewPager with a dot
 * indicator, a toolbar that offers share and download, and a bottom sheet. open() passes the media
 * record, the starting page and a from-download flag as Intent extras. onCreate reads them and
 * hands per-page values to each fragment as arguments. The current page decides the screen
 * orientation: audio is locked to portrait, while video follows the sensor. A landscape
 * configuration change turns the video fullscreen and hides the surrounding chrome. Activity-level
 * touch events toggle a content flag on the audio fragment and stamp its last-touch time.
 * Bottom-sheet state changes are forwarded to a ContentListFragment.
 */
package com.renrorex.fs.contents.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.contents.ShareDialog
import com.renrorex.fs.contents.bean.MediaData
import com.renrorex.fs.contents.player.audio.DownloadAudioFragment
import com.renrorex.fs.contents.player.video.DownloadVideoFragment
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.toast
import com.renrorex.fs.ui.BaseActivity
import com.renrorex.fs.umeng.ShareTool
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_player.*

import me.relex.circleindicator.CircleIndicator

class DownloadPlayerActivity : BaseActivity() {
    /**
     * Last snapped angle, one of 0, 90, 180 or 270. It starts at 0 and is read and written only by
     * the orientation listener.
     */
    private var lastOrientation= 0

    var model:MediaData?=null
    /**
     * When true, the bottom sheet and its arrow are hidden in onCreate, and every show path checks
     * this flag before revealing them again.
     */
    private var fromDownload=false
    /**
     * Assigned in setupToolbar; onCreate reads it near its end, so setupToolbar must run first.
     */
    private lateinit var menu:Menu

    internal var shareTool: ShareTool? =null

    /**
     * Enabled only while the video page is selected, and disabled on the audio page and in
     * onDestroy.
     */
    val orientationEventListener: OrientationEventListener by lazyFast {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                //保证只返回四个方向
                if (orientation!=ORIENTATION_UNKNOWN){
                    // The angle only counts once it has moved more than 50 degrees from the last
                    // snapped angle. For example, with lastOrientation 0 a reading of 95 gives i =
                    // -95 and passes, while a reading of 40 gives -40 and is ignored.
                    val i = lastOrientation - orientation
                    if (-50>i||50<i){
                        // Readings in the gaps between the four bands (for example 60 or 150)
                        // return without changing lastOrientation or the requested orientation.
                        when(orientation){
                            in 1..29->{
                                lastOrientation=0
                            }
                            in 81..129->{
                                lastOrientation=90
                            }
                            in 171..219->{
                                lastOrientation=180
                            }
                            in 261..309->{
                                lastOrientation=270
                            }
                            else -> {
                                return
                            }
                        }
                        // A snap only records the band and then hands orientation back to the
                        // sensor; no specific orientation is forced here.
                        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }
            }
        }
    }

    fun showToolbar(show: Boolean){
        // On the video page this call does nothing, because the video controller drives the
        // toolbar through videoShowToolbar instead.
        if (viewpager.currentItem==1) return
        findViewById<Toolbar>(R.id.toolbar).isVisible = show
        findViewById<CircleIndicator>(R.id.indicator).isVisible=show
        // Visibility is set before the animation starts, so the slide and fade play on a view that
        // is already shown or hidden.
        if (show){
            toolbar.startAnimation(setShow)
            indicator.startAnimation(setShow)
            if (!fromDownload){
                findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaIn)
                findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaIn)
                findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible=show
                findViewById<ImageView>(R.id.arrow_up).isVisible=show
            }
        }else{
            toolbar.startAnimation(setHide)
            indicator.startAnimation(setHide)
            if (!fromDownload){
                findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaOut)
                findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaOut)
                findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible=show
                findViewById<ImageView>(R.id.arrow_up).isVisible=show
            }
        }
    }

    /**
     * Same toolbar and indicator toggle as showToolbar, but with no page check and without
     * touching the bottom sheet. It is called from the player controller listener in landscape.
     */
    fun videoShowToolbar(show: Boolean){
        findViewById<Toolbar>(R.id.toolbar).isVisible = show
        findViewById<CircleIndicator>(R.id.indicator).isVisible=show
        if (show){
            toolbar.startAnimation(setShow)
            indicator.startAnimation(setShow)
        }else{
            toolbar.startAnimation(setHide)
            indicator.startAnimation(setHide)
        }
    }

    private fun changeBackground(alpha:Float){
        // The dimmer is capped at 0.85 opacity; an input of 1 gives 0.85 and 0.4 gives 0.34.
        findViewById<View>(R.id.fullscreenDimmer1).alpha = alpha*0.85f
    }

    companion object {
        const val REQUEST_CODE_TO_LOGIN = 11

        const val KEY_TITLE = "title"
        const val KEY_VIDEO_IMG = "videoImg"
        const val KEY_AUDIO_IMG = "audioImg"
        const val KEY_AUDIO_PATH = "audiopath"
        const val KEY_VIDEO_PATH = "videopath"
        const val KEY_SUMMARY = "summary"
        const val KEY_COVER = "cover"
        const val KEY_DATA = "data"
        const val CURRENTITEM = "currentitem"
        const val FROM_DOWNLOAD = "fromdownload"

        /**
         * The starting page is given as item (0 for audio, 1 for video). The record is read back
         * in onCreate with getSerializableExtra.
         */
        fun open(context: Context, data:MediaData, item:Int, download:Boolean) {
            val intent = Intent(context, DownloadPlayerActivity::class.java)
            intent.putExtra(KEY_DATA,data)
            intent.putExtra(CURRENTITEM,item)
            intent.putExtra(FROM_DOWNLOAD,download)
            context.startActivity(intent)
        }
    }
    /**
     * Assigned in onCreate from the sheet view's layout behavior, and read by the click handler,
     * configuration changes and back handling.
     */
    lateinit var sheetBehavior:BottomSheetBehavior<FrameLayout>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        setupToolbar()
        // Both fades last 1000 ms. They are used only for the sheet and its arrow.
        aniamtionAlphaIn.duration=1000
        aniamtionAlphaOut.duration=1000
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Deferred with post, because initAnimation reads toolbar.height to size the slide. That
        // value is only meaningful once the toolbar has been laid out.
        toolbar.post{
            initAnimation()
        }
        // The order of this list fixes the page indices: audio is 0 and video is 1, which every
        // currentItem check in this class relies on.
        val list:MutableList<Fragment> = ArrayList()
        list.add(audioFragment)
        list.add(videoFragment)
        viewpager.adapter=PlayerViewPagerAdapter(supportFragmentManager,list)

        indicator.setViewPager(viewpager)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The video player is paused whenever a scroll settles, on either page.
                if (state ==ViewPager.SCROLL_STATE_IDLE){
                    videoFragment.player.pausePlay()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when(position){
                    0 ->{
                        // The audio page is always portrait, and the rotation listener stops
                        // there.
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        if (orientationEventListener.canDetectOrientation())
                            orientationEventListener.disable()
                        // If the audio fragment is showing its content, the chrome is hidden on
                        // arriving at the audio page.
                        if (audioFragment.isShowContent)
                            showToolbar(false)
                    }
                    1 ->{
                        // The video page lets the sensor pick orientation and restarts the
                        // rotation listener.
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        orientationEventListener.enable()
                        // Chrome hidden on another page is restored with the show animation; the
                        // sheet and arrow are restored only when not opened from downloads.
                        if (!findViewById<Toolbar>(R.id.toolbar).isVisible) {
                            findViewById<Toolbar>(R.id.toolbar).isVisible = true
                            findViewById<CircleIndicator>(R.id.indicator).isVisible = true
                            findViewById<Toolbar>(R.id.toolbar).startAnimation(setShow)
                            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setShow)
                            if (!fromDownload) {
                                findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible = true
                                findViewById<ImageView>(R.id.arrow_up).isVisible = true
                                findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaIn)
                                findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaIn)
                            }
                        }
                    }
                }
            }

        })
        // sheetBehavior is assigned further down. Clicks can only arrive after onCreate returns, so
        // the lateinit is set by then.
        sheet_behavior_view.setOnClickListener {
            // Tapping toggles between the two settled states. The dimmer is set to its end value
            // at once, and onSlide then updates it as the sheet moves.
            if (sheetBehavior.state==BottomSheetBehavior.STATE_EXPANDED){
                changeBackground(0f)
                sheetBehavior.state=BottomSheetBehavior.STATE_COLLAPSED
            }else{
                changeBackground(1f)
                sheetBehavior.state=BottomSheetBehavior.STATE_EXPANDED
            }
        }
        sheetBehavior=BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.sheet_behavior_view))
        // The sheet cannot be swiped away; it only moves between expanded and collapsed.
        sheetBehavior.isHideable=false
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset goes from 0 when collapsed to 1 when expanded. At 0.4 the sheet is
                // at 0.4 opacity, the arrow at 0.6 and the dimmer at 0.34.
                findViewById<FrameLayout>(R.id.sheet_behavior_view).alpha=slideOffset
                findViewById<ImageView>(R.id.arrow_up).alpha=1-slideOffset

                changeBackground(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                updateContentFragmentExpanded(newState)
            }
        })
        // The record may be null; every later use goes through ?. and passes null values along.
        model=intent.getSerializableExtra(KEY_DATA) as MediaData?
        val currentitem=intent.getIntExtra(CURRENTITEM,0)

        viewpager.currentItem=currentitem
        // Applies to the starting page the same orientation rules that onPageSelected applies when
        // the user swipes.
        when(currentitem){
            0 ->{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                if (orientationEventListener.canDetectOrientation())
                    orientationEventListener.disable()
            }
            1 ->{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                orientationEventListener.enable()
            }
        }
        // Read after the page listener is installed; that listener checks it only when a page is
        // selected.
        fromDownload=intent.getBooleanExtra(FROM_DOWNLOAD,false)
        if (fromDownload){
            findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible=false
            findViewById<ImageView>(R.id.arrow_up).isVisible=false
        }

        // The fragments read these values by the companion keys; if model is null, each key maps
        // to null.
        audioFragment.arguments= bundleOf(KEY_TITLE to model?.title,KEY_AUDIO_IMG to model?.playImageUrl,KEY_AUDIO_PATH to model?.audioPath,KEY_SUMMARY to model?.content)

        videoFragment.arguments=bundleOf(KEY_SUMMARY to model?.content,KEY_TITLE to model?.title,KEY_COVER to model?.destImageURL,KEY_VIDEO_PATH to model?.videoPath,KEY_VIDEO_IMG to model?.playImageUrl)

        // The title, description and thumbnail are fixed here. The share URL is set on each share
        // click from the current page.
        shareTool=ShareTool().activity(this).isWithIconBG(true).shareInfo().title(model?.title).shareInfo().description(model?.subTitle).
            shareInfo().thumbUrl(model?.destImageURL)

        // menu was inflated by setupToolbar at the top of onCreate; this sets an icon on its first
        // item.
        menu.getItem(0).setIcon(R.drawable.ic_loading_commplete)
    }

    /**
     * Builds the hide and show sets into the shared fields. setHide slides up by the toolbar
     * height while fading out over 800 ms, and setShow does the reverse. With a 168 px toolbar the
     * hide set moves from 0 to -168.
     */
    private fun initAnimation() {
        val height=toolbar.height
        val animation=TranslateAnimation(0f,0f,0f, (-height).toFloat())
        animation.duration=800
        val animation1=AlphaAnimation(1f,0f)

        animation1.duration=800
        // fillAfter is set only on the fade, so the faded alpha is kept once the animation ends.
        animation1.fillAfter=true
        setHide.addAnimation(animation)
        setHide.addAnimation(animation1)

        val animation2=TranslateAnimation(0f,0f, (-height).toFloat(),0f)
        animation2.duration=800
        val animation3=AlphaAnimation(0f,1f)

        animation3.duration=800
        animation3.fillAfter=true
        setShow.addAnimation(animation2)
        setShow.addAnimation(animation3)
    }

    /**
     * Both sets stay empty until initAnimation runs after layout. AnimationSet(false) lets each
     * child keep its own interpolator.
     */
    val setHide=AnimationSet(false)
    val setShow=AnimationSet(false)

    /**
     * Durations are set in onCreate, not here.
     */
    private val aniamtionAlphaIn by lazyFast { AlphaAnimation(0f,1f) }
    private val aniamtionAlphaOut by lazyFast { AlphaAnimation(1f,0f) }


    /**
     * Installs a single menu listener. Share builds the dialog action once and refreshes the URL
     * on every click; download only shows a message.
     */
    private fun setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_video_detailed)
        menu =toolbar.menu
        toolbar.setOnMenuItemClickListener {
            if (it.itemId==R.id.menu_share){
                // A missing shareTool only produces a message here. The dialog is still shown
                // below, but no item action is installed for it.
                if (shareTool==null){
                    toast(this, "网络异常")
                }
                // The item listener is installed once, on the first share click. The page URL is
                // set on each click, from the page showing.
                if (shareDialog.itemClickListener ==null&&shareTool!=null){
                    shareDialog.itemClickListener= {
                        when (it) {
                            R.id.share_wechat -> {
                                // The ints weixin, qq and sina are the codes passed to isInstall.
                                // The string given to shareTo names the target for that item.
                                if (shareTool!!.isInstall(weixin)) {
                                    shareTool!!.shareTo("WEIXIN")
                                } else {
                                    toast(this, "应该未安装")
                                }
                            }
                            R.id.share_friends -> {
                                if (shareTool!!.isInstall(weixin)) {
                                    shareTool!!.shareTo("WEIXIN_CIRCLE")
                                } else {
                                    toast(this, "应该未安装")
                                }
                            }
                            R.id.share_qq -> {
                                if (shareTool!!.isInstall(qq)) {
                                    shareTool!!.shareTo("QQ")
                                } else {
                                    toast(this, "应该未安装")
                                }
                            }
                            R.id.share_weibo -> {
                                if (shareTool!!.isInstall(sina))
                                    shareTool!!.shareTo("SINA")
                                else
                                    toast(this, "应该未安装")
                            }
                        }
                        shareDialog.dismiss()
                    }
                }
                // The shared link follows the visible page: audioShare on page 0 and videoShare on
                // page 1.
                if (shareTool!=null) when(viewpager.currentItem){
                    0->{
                        shareTool!!.shareInfo().url(model?.audioShare)
                    }
                    1->{
                        shareTool!!.shareInfo().url(model?.videoShare)
                    }
                }
                shareDialog.show()
            }
            if (it.itemId==R.id.menu_download){
                startDown()
            }
            // Every menu click returns false.
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * These are the pages placed in the adapter in onCreate. The touch, configuration and back
     * handlers use the same properties to reach them.
     */
    val audioFragment by lazyFast { DownloadAudioFragment() }
    val videoFragment by lazyFast { DownloadVideoFragment() }
    private val shareDialog by lazyFast { ShareDialog(this) }

    /**
     * Always shows a completion message; nothing is downloaded here.
     */
    fun startDown(){
        toast(this, "该声音已下载完成")
    }

    internal var weixin =0
    internal val qq =1
    internal val sina=2

    /**
     * Only an ACTION_UP that no child consumed reaches this method. Each such release flips
     * isShowContent on the audio fragment.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.action
        if (action==MotionEvent.ACTION_UP){
            audioFragment.apply {
                isShowContent = !isShowContent
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Every ACTION_DOWN passes through here before any child sees it, so the audio fragment's
     * lastTime is stamped even for touches that children consume.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN){
            audioFragment.lastTime = System.currentTimeMillis()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Requires the video fragment's view to exist, because requireView throws otherwise. The
     * landscape branch makes the player fullscreen and stops page swiping.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (resources.configuration.orientation==Configuration.ORIENTATION_LANDSCAPE){
            viewpager.noScroll = true
            // Zero margins let the video header fill the screen in landscape.
            AppUtils.setViewMargin(videoFragment.requireView().findViewById<FrameLayout>(R.id.header),0,0,0,0)
            // After fullscreen is set, the toolbar's first child is cast to ImageView and its
            // image becomes a back arrow.
            videoFragment.player.isFullScreen=true
            (toolbar[0] as ImageView).setImageResource(R.drawable.ic_back_arrow)
            // Chrome starts hidden if the first-play button is showing or the controller is
            // hidden. After that it follows the controller through the listener below.
            if (videoFragment.requireView().findViewById<AppCompatImageButton>(R.id.first_play_button).isVisible||!videoFragment.requireView().findViewById<PlayerView>(R.id.playerview).isControllerVisible) {
                findViewById<Toolbar>(R.id.toolbar).isVisible = false
                findViewById<CircleIndicator>(R.id.indicator).isVisible = false
            }
            videoFragment.requireView().findViewById<PlayerView>(R.id.playerview).setControllerVisibilityListener { visibility ->
                when (visibility) {
                    View.VISIBLE -> {
                        if (!findViewById<Toolbar>(R.id.toolbar).isVisible)
                            videoShowToolbar(true)
                    }
                    View.GONE, View.INVISIBLE -> {
                        if (findViewById<Toolbar>(R.id.toolbar).isVisible)
                            videoShowToolbar(false)
                    }
                }
            }
            // An open sheet is collapsed before being hidden, so it is not left expanded behind
            // the fullscreen video.
            if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible=false
            findViewById<ImageView>(R.id.arrow_up).isVisible=false
        }
        else{
            // Portrait restores swiping and a 72 dp margin on the header, then removes the
            // controller listener so it no longer hides the toolbar.
            viewpager.noScroll = false
            AppUtils.setViewMargin(videoFragment.requireView().findViewById<FrameLayout>(R.id.header),0,0, AppUtils.dip2px(this,72f),0)
            videoFragment.player.isFullScreen=false
            (toolbar[0] as ImageView).setImageResource(R.drawable.ic_close)
            // After the listener is removed, the toolbar and indicator are always shown again, and
            // the sheet is shown unless the page was opened from downloads.
            videoFragment.requireView().findViewById<PlayerView>(R.id.playerview).setControllerVisibilityListener(null)
            findViewById<Toolbar>(R.id.toolbar).isVisible=true
            findViewById<CircleIndicator>(R.id.indicator).isVisible=true
            if (!fromDownload){
                findViewById<FrameLayout>(R.id.sheet_behavior_view).isVisible=true
                findViewById<ImageView>(R.id.arrow_up).isVisible=true
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Back unwinds in order: first leave fullscreen, then collapse an open sheet, and only then
     * run the default back behavior.
     */
    override fun onBackPressed() {
        if (videoFragment.player.isFullScreen)
            videoFragment.player.isFullScreen=false
        else{
            if (sheetBehavior.state==BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.state=BottomSheetBehavior.STATE_COLLAPSED
            }else{
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // The video page enables the rotation listener; it stops with the screen.
        orientationEventListener.disable()
        super.onDestroy()
    }
    /*
     * Get the ContentListFragment from its Activity, and notify it of changes to its container state.
     */
    private fun updateContentFragmentExpanded(newState: Int) {
        // Receives every new state from the sheet callback.
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> {
                // The first settled state caches the lookup, and every expanded or collapsed state
                // is forwarded. If the cast yields null, the lookup runs again next time.
                if (contentListFragment == null) {
                    contentListFragment = fragment.childFragmentManager.primaryNavigationFragment as? ContentListFragment
                }
                contentListFragment?.expanded(newState == BottomSheetBehavior.STATE_EXPANDED)
            }
            // Do nothing for other BottomSheetBehavior states, e.g., STATE_DRAGGING
        }
    }
    /**
     * Caches the lookup in updateContentFragmentExpanded and stays null until a
     * ContentListFragment is found.
     */
    private var contentListFragment: ContentListFragment? = null
}
