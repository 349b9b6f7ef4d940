/*
 * Hosts a two-page player screen, with the audio fragment on page 0 and the video fragment on page
 * 1, both started from intent extras that open writes. onCreate wires the pager, a bottom sheet
 * with a dimmer, and a rotation listener that runs only while the video page is selected. When the
 * presenter answers, onDetails stores the DetailsModel, hands it to both fragments, builds the
 * ShareTool and refreshes the download icon. The share and download menu items read model and
 * shareTool, so they only do their full work after onDetails has run. Orientation changes switch
 * the video into or out of full screen and hide or restore the toolbar, indicator and sheet.
 */
package com.renrorex.fs.contents.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.Utils.DateUtil
import com.renrorex.fs.Utils.FileDownloadManager
import com.renrorex.fs.Utils.FileUtil
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.contents.DetailsModel
import com.renrorex.fs.contents.DetailsPresenter
import com.renrorex.fs.contents.DetailsView
import com.renrorex.fs.contents.ShareDialog
import com.renrorex.fs.contents.bean.MediaData
import com.renrorex.fs.contents.bean.MediaDataManager
import com.renrorex.fs.contents.player.audio.AudioFragment
import com.renrorex.fs.contents.player.video.VideoFragment
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.event.ChangeUserInfoEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.main.toast
import com.renrorex.fs.ui.BaseActivity
import com.renrorex.fs.umeng.ShareTool
import com.renrorex.fs.widget.CommonDialog
import com.renrorex.fs.widget.MyViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import me.relex.circleindicator.CircleIndicator
import org.greenrobot.eventbus.EventBus

/**
 * Implements DetailsView so the presenter can deliver loaded content through onDetails, or close
 * the screen through onPullOff.
 */
class PlayerActivity : BaseActivity(), DetailsView {

    /**
     * Download guard. onDetails sets it to 1 when FileDownloadManager.isFileDown returns true for
     * the model's video URL, and startDown sets it to 1 when it queues files. While it is 1,
     * startDown will not queue a second download.
     */
    private var isDownDate: Int = 0
    /**
     * Stays null until onDetails builds it. While it is null, the share item shows a toast instead
     * of opening the dialog.
     */
    internal var shareTool: ShareTool? = null
    /**
     * Assigned near the end of onCreate. onConfigurationChanged and onBackPressed also read it, so
     * they rely on onCreate having finished.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<FrameLayout>
    /**
     * Looked up lazily by updateContentFragmentExpanded and then reused for every later sheet
     * state.
     */
    private var contentListFragment: ContentListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        setupToolbar()

        // The fades on the sheet and arrow last 1000 ms. The toolbar and indicator slide sets use
        // the 800 ms that initAnimation gives them.
        aniamtionAlphaIn.duration = 1000
        aniamtionAlphaOut.duration = 1000

        // The navigation icon goes through onBackPressed, so it also leaves full screen first and
        // then collapses the sheet before closing.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { _ ->
            onBackPressed()
        }

        // The toolbar height is 0 before the first layout pass. Posting initAnimation lets the
        // slide distance use the measured height.
        findViewById<Toolbar>(R.id.toolbar).post { initAnimation() }

        val fragments = mutableListOf<Fragment>()
        // Arguments are set before the adapter attaches the fragments. The audio page gets the
        // title, image, URL and local path. The video page gets the summary, cover, local video
        // path and its own image.
        audioFragment.arguments = bundleOf(
            KEY_TITLE to intent.getStringExtra(KEY_TITLE),
            KEY_AUDIO_IMG to intent.getStringExtra(KEY_AUDIO_IMG),
            KEY_URL to intent.getStringExtra(KEY_URL),
            KEY_AUDIO_PATH to intent.getStringExtra(KEY_AUDIO_PATH)
        )
        videoFragment.arguments = bundleOf(
            KEY_SUMMARY to intent.getStringExtra(KEY_SUMMARY),
            KEY_TITLE to intent.getStringExtra(KEY_TITLE),
            KEY_COVER to intent.getStringExtra(KEY_COVER),
            KEY_VIDEO_PATH to intent.getStringExtra(KEY_VIDEO_PATH),
            KEY_VIDEO_IMG to intent.getStringExtra(KEY_VIDEO_IMG)
        )
        fragments.add(audioFragment)
        fragments.add(videoFragment)
        // Pages are in this order: audio at index 0, video at index 1. Every `when` on currentItem
        // or position in this class depends on this order.
        findViewById<MyViewPager>(R.id.viewpager).adapter = PlayerViewPagerAdapter(
            supportFragmentManager,
            fragments
        )
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById<MyViewPager>(R.id.viewpager))
        intent?.let {
            val contentId = it.getIntExtra(KEY_ID, -1)
            // Details are fetched only when no local video path was passed and the id is positive.
            // A missing id reads as -1.
            // They are asked for once the pager has laid out its pages, which onDetails fills in.
            if(TextUtils.isEmpty(intent.getStringExtra(KEY_VIDEO_PATH)) && contentId > 0) {
                findViewById<MyViewPager>(R.id.viewpager).post { presenter.getDetails(contentId) }
            }
            // CURRENTITEM picks the starting page and defaults to 0, the audio page. The
            // page-change listener is added only after this point, so onPageSelected will not fire
            // for the starting page. This block therefore applies the same orientation rules
            // itself.
            val currentitem = it.getIntExtra(CURRENTITEM, 0)
            findViewById<MyViewPager>(R.id.viewpager).currentItem = currentitem
            when (currentitem) {
                0 -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    if (orientationEventListener.canDetectOrientation()) {
                        orientationEventListener.disable()
                    }
                }
                1 -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    orientationEventListener.enable()
                }
            }
        }
        findViewById<MyViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Each time a swipe settles, on either page, the video player is paused.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    videoFragment.player.pausePlay()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        if (orientationEventListener.canDetectOrientation()) {
                            orientationEventListener.disable()
                        }
                        // currentItem is 0 here, so showToolbar's video-page early return does not
                        // apply, and the toolbar, indicator, sheet and arrow fade out.
                        if (audioFragment.isShowContent) {
                            showToolbar(false)
                        }
                    }
                    1 -> {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        // The chrome may have been hidden while on the audio page. It is shown
                        // again and animated in only when the toolbar is not already visible.
                        if (findViewById<Toolbar>(R.id.toolbar).visibility != View.VISIBLE) {
                            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                            findViewById<CircleIndicator>(R.id.indicator).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id.sheet_behavior_view).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.arrow_up).visibility = View.VISIBLE
                            findViewById<Toolbar>(R.id.toolbar).startAnimation(setShow)
                            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setShow)
                            findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaIn)
                            findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaIn)
                        }
                        orientationEventListener.enable()
                    }
                }
            }

        })

        // sheetBehavior is read only on click, and it is assigned below before onCreate returns.
        findViewById<FrameLayout>(R.id.sheet_behavior_view).setOnClickListener {
            // A click toggles between expanded and collapsed. The dimmer jumps to its end value at
            // once, and onSlide then keeps it in step while the sheet moves.
            if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                changeBackground(0f)
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                changeBackground(1f)
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.sheet_behavior_view))

        // A sheet that cannot be hidden never reaches STATE_HIDDEN. The settled states are
        // therefore only collapsed and expanded, which are the two that
        // updateContentFragmentExpanded forwards.
        sheetBehavior.isHideable = false

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                updateContentFragmentExpanded(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. For example, at 0.4
                // the sheet alpha is 0.4, the arrow alpha is 0.6, and the dimmer alpha is 0.4 ×
                // 0.85 = 0.34.
                findViewById<FrameLayout>(R.id.sheet_behavior_view).alpha = slideOffset
                findViewById<ImageView>(R.id.arrow_up).alpha = 1 - slideOffset
                changeBackground(slideOffset)
            }
        })
    }

    /**
     * The first settled state looks up and caches the list fragment. Every collapsed or expanded
     * state is passed on. The lookup throws if R.id.fragment is not in the layout.
     */
    private fun updateContentFragmentExpanded(newState: Int) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
            if (contentListFragment == null) {
                contentListFragment =
                    supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment as? ContentListFragment
            }
            contentListFragment?.expanded(newState == BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    private fun changeBackground(slideOffset: Float) {
        // The dimmer peaks at 0.85 alpha when the sheet is fully expanded. For example, an offset
        // of 0.5 gives 0.425.
        findViewById<View>(R.id.fullscreenDimmer1).alpha = slideOffset * 0.85f
    }

    /**
     * Fills setHide and setShow. addAnimation appends to a set, so this must run exactly once;
     * onCreate posts it a single time. For example, with a toolbar 56 px high, setHide slides from
     * 0 to -56 px while fading from 1 to 0 over 800 ms, and setShow does the reverse.
     */
    private fun initAnimation() {
        val height = findViewById<Toolbar>(R.id.toolbar).height
        val animation1 = TranslateAnimation(0f, 0f, 0f, 0 - height.toFloat())
        animation1.duration = 800
        val animation2 = AlphaAnimation(1f, 0f)
        animation2.duration = 800
        animation2.fillAfter = true
        setHide.addAnimation(animation1)
        setHide.addAnimation(animation2)

        val animation3 = TranslateAnimation(0f, 0f, 0 - height.toFloat(), 0f)
        animation3.duration = 800
        val animation4 = AlphaAnimation(0f, 1f)
        animation4.duration = 800
        animation4.fillAfter = true
        setShow.addAnimation(animation3)
        setShow.addAnimation(animation4)
    }


    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_video_detailed)
        // The inflated menu is kept so that checkHasDowned can change the icon of item 0.
        menu = findViewById<Toolbar>(R.id.toolbar).menu
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(
            object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    // The share and download branches are checked one after the other for the same
                    // item. The method returns false on every path.
                    if (item!!.itemId == R.id.menu_share) {
                        if (shareTool == null) {
                            toast(this@PlayerActivity, "网络异常")
                        } else {
                            // The page showing decides voiceShare or videoShare on each share;
                            // the click handler is set up the first time the dialog opens.
                            when (findViewById<MyViewPager>(R.id.viewpager).currentItem) {
                                // shareTool only becomes non-null inside onDetails, right after
                                // model is set, so model is present here. The URL is chosen from
                                // the page shown at the moment of sharing.
                                0 -> shareTool!!.shareInfo().url(model?.voiceShare)
                                1 -> shareTool!!.shareInfo().url(model?.videoShare)
                            }
                            // The click lambda reads the shareTool property each time it runs. A
                            // ShareTool rebuilt by a later onDetails is therefore still the one
                            // used, even though the listener is installed only once.
                            if (shareDialog.itemClickListener == null && shareTool != null) {
                                shareDialog.itemClickListener = { i: Int ->
                                    when (i) {
                                        // weixin, qq and sina are the int codes passed to
                                        // isInstall. The friends and wechat items both check
                                        // weixin and differ only in the target string handed to
                                        // shareTo.
                                        R.id.share_friends -> {
                                            if (shareTool!!.isInstall(weixin)) {
                                                shareTool!!.shareTo("WEIXIN_CIRCLE")
                                            } else {
                                                toast(this@PlayerActivity, "应该未安装")
                                            }
                                        }
                                        R.id.share_qq -> {
                                            if (shareTool!!.isInstall(qq)) {
                                                shareTool!!.shareTo("QQ")
                                            } else {
                                                toast(this@PlayerActivity, "应该未安装")
                                            }
                                        }
                                        R.id.share_wechat -> {
                                            if (shareTool!!.isInstall(weixin)) {
                                                shareTool!!.shareTo("WEIXIN")
                                            } else {
                                                toast(this@PlayerActivity, "应该未安装")
                                            }
                                        }
                                        R.id.share_weibo -> {
                                            if (shareTool!!.isInstall(sina)) {
                                                shareTool!!.shareTo("SINA")
                                            } else {
                                                toast(this@PlayerActivity, "应该未安装")
                                            }
                                        }
                                    }
                                    shareDialog.dismiss()
                                }
                            }
                        }
                        if (shareTool != null) shareDialog.show()
                    }
                    if (item.itemId == R.id.menu_download) {
                        // On mobile data, the confirm dialog appears unless App.canDown is already
                        // true or both files already exist. checkHasDowned is evaluated only when
                        // the first two conditions hold. In every other case the download starts
                        // directly.
                        if (App.is2g3g4g && !App.canDown && !checkHasDowned()) {
                            commonDialog.show(resources.getString(R.string._2g_3g_4g_2g_3g_4g_down))
                            // Confirming sets App.canDown, so later downloads in this process skip
                            // the dialog. The listener is installed again on each show.
                            commonDialog.findViewById<TextView>(R.id.tv_open).setOnClickListener {
                                App.canDown = true
                                startDown()
                                commonDialog.dismiss()
                            }
                        } else {
                            startDown()
                        }
                    }
                    return false
                }
            }
        )
    }

    /**
     * Returns quietly while model is null, meaning before details arrive. Otherwise it has three
     * outcomes: files already present, a new download queued, or a download already in progress.
     */
    fun startDown() {
        model ?: return
        if (checkHasDowned()) {
            toast(this, "该声音已下载完成")
        } else if (isDownDate != 1) {
            isDownDate = 1
            val sList = productMediaData()
            // Only sList[0], the record with dataType 2, is saved through MediaDataManager. Both
            // records are handed to the download manager.
            MediaDataManager.saveMediaData(sList[0])
            // The FileDownloader library is set up with this context before the manager queues the
            // files.
            FileDownloader.setup(this)
            FileDownloadManager.getInstance().downloadSingleFile(sList)
        } else {
            toast(this, "该声音正在下载中")
        }
    }

    /**
     * Reports true only when both derived file names exist under parentPath. When it is true, it
     * also sets item 0's icon to the complete drawable. The icon is left unchanged when it returns
     * false. Requires model to be non-null.
     */
    fun checkHasDowned(): Boolean {
        val videoName = getVideoFileName(model!!.voice)
        val audioName = getVoiceFileName(model!!.video)
        return if (FileUtil.existsFileInDirPath(parentPath, videoName)
            && FileUtil.existsFileInDirPath(parentPath, audioName)
        ) {
            menu.getItem(0).setIcon(R.drawable.ic_loading_commplete)
            true
        } else {
            false
        }
    }

    // File name is the part of the URL after the media host prefix
    private fun getVideoFileName(voice: String?): String {
        return voice?.let {
            val index = it.indexOf("cdn.host.example/", 0, false)
            it.substring("cdn.host.example/".length + index)
        } ?: ""
    }

    /**
     * It is called with model.video, and the result names the file stored as videoPath. A null
     * argument yields an empty name.
     */
    private fun getVoiceFileName(video: String?): String {
        return video?.let {
            val index = model!!.video.indexOf("cdn.host.example/", 0, false)
            it.substring("cdn.host.example/".length + index)
        } ?: ""
    }

    /**
     * Builds two records that share all metadata and the same pair of target paths. The audio
     * record has dataType 2 and comes first. The video record has dataType 1 and comes second.
     * Date and time are UTC strings in yyyy-MM-dd and HH:mm:ss form, taken from two separate
     * currentTimeMillis reads.
     */
    private fun productMediaData(): ArrayList<MediaData> {
        val currentData = DateUtil.mills2StringUTC(System.currentTimeMillis(), "yyyy-MM-dd")
        val currentTime = DateUtil.mills2StringUTC(System.currentTimeMillis(), "HH:mm:ss")
        val selectMilliSecond = DateUtil.getUTCTimeStr()
        val videoName = getVideoFileName(model!!.voice)
        val audioName = getVoiceFileName(model!!.video)
        // The directory is created first so that the downloader can write into parentPath.
        FileUtil.mkDerectory(File(parentPath))
        // The local named videoFile is built from the voice-derived name, and audioFile from the
        // video-derived name. Both records store videoFile as audioPath and audioFile as
        // videoPath, so audioPath holds the voice file.
        val videoFile = File(parentPath + File.separator + videoName)
        val audioFile = File(parentPath + File.separator + audioName)
        val videoMediaData = MediaData()
        videoMediaData.title = model!!.title
        videoMediaData.subTitle = model!!.subTitle
        videoMediaData.content = model!!.descr
        videoMediaData.destImageURL = model!!.showImg
        videoMediaData.playImageUrl = model!!.playImg
        videoMediaData.eventDate = currentData
        videoMediaData.eventTime = currentTime
        videoMediaData.eventMilliSecond = selectMilliSecond
        videoMediaData.userName = "demo_user"
        videoMediaData.userID = "demo_user"
        videoMediaData.modelId = model!!.id
        videoMediaData.isFree = model!!.getFree()
        videoMediaData.audioUrl = model!!.voice
        videoMediaData.videoUrl = model!!.video
        videoMediaData.audioShare = model!!.voiceShare
        videoMediaData.videoShare = model!!.videoShare
        videoMediaData.audioPath = videoFile.absolutePath
        videoMediaData.videoPath = audioFile.absolutePath
        // dataType tells the two records apart: 1 for this one, 2 for the one below. downState
        // starts at 0 for both.
        videoMediaData.dataType = 1
        videoMediaData.audioTimeTotal = model!!.voiceTime
        videoMediaData.downState = 0
        val audioMediaData = MediaData()
        audioMediaData.title = model!!.title
        audioMediaData.subTitle = model!!.subTitle
        audioMediaData.content = model!!.descr
        audioMediaData.destImageURL = model!!.showImg
        audioMediaData.playImageUrl = model!!.playImg
        audioMediaData.eventDate = currentData
        audioMediaData.eventTime = currentTime
        audioMediaData.eventMilliSecond = selectMilliSecond
        audioMediaData.userName = "demo_user"
        audioMediaData.userID = "demo_user"
        audioMediaData.modelId = model!!.id
        audioMediaData.isFree = model!!.getFree()
        audioMediaData.videoUrl = model!!.video
        audioMediaData.audioUrl = model!!.voice
        audioMediaData.audioShare = model!!.voiceShare
        audioMediaData.videoShare = model!!.videoShare
        audioMediaData.videoPath = audioFile.absolutePath
        audioMediaData.audioPath = videoFile.absolutePath
        audioMediaData.dataType = 2
        audioMediaData.audioTimeTotal = model!!.voiceTime
        audioMediaData.downState = 0
        val sList = ArrayList<MediaData>()
        // The order matters, because startDown saves element 0, this audio record.
        sList.add(audioMediaData)
        sList.add(videoMediaData)

        return sList
    }

    /**
     * Assigned in setupToolbar, which is the first thing onCreate runs after setContentView.
     */
    private lateinit var menu: Menu

    /**
     * Codes passed to ShareTool.isInstall from the share dialog's click handler.
     */
    val weixin = 0
    val qq = 1
    val sina = 2

    val shareDialog by lazyFast { ShareDialog(this) }
    val commonDialog by lazyFast { CommonDialog(this) }

    /**
     * Empty until initAnimation fills them. The toolbar and indicator share the same set when they
     * slide together.
     */
    val setHide = AnimationSet(false)
    val setShow = AnimationSet(false)

    private val aniamtionAlphaIn: AlphaAnimation by lazyFast {
        AlphaAnimation(
            0f,
            1f
        )
    }
    private val aniamtionAlphaOut: AlphaAnimation by lazyFast {
        AlphaAnimation(
            1f,
            0f
        )
    }
    /**
     * The last snapped angle: 0, 90, 180 or 270. It starts at 0.
     */
    internal var lastOrientation: Int = 0
    val orientationEventListener: OrientationEventListener by lazyFast {
        object : OrientationEventListener(
            this@PlayerActivity
        ) {
            /**
             * orientation is the device angle in degrees, from 0 to 359. A reading is acted on
             * only when it differs from the last snapped angle by more than 50 and falls inside
             * one of the bands. For example, from 0 a reading of 100 gives a diff of -100, lands
             * in 80–130, and snaps to 90. A reading of 40 gives -40 and is ignored. A reading of
             * 60 gives -60 but lies in no band, so it returns without changes.
             */
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                val diff = lastOrientation - orientation //判断要移动的距离
                if (diff !in -50..50) {
                    if (orientation > 0 && orientation < 30) { //0度
                        lastOrientation = 0
                    } else if (orientation > 80 && orientation < 130) {//90度
                        lastOrientation = 90
                    } else if (orientation > 170 && orientation < 220) {//180度
                        lastOrientation = 180
                    } else if (orientation > 260 && orientation < 310) {//270度
                        lastOrientation = 270
                    } else {
                        return
                    }

                    //根据设备的方向改变手机屏幕的方向
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                }
            }
        }
    }

    private val presenter: DetailsPresenter by lazyFast { DetailsPresenter(this, this) }
    /**
     * Null until onDetails. startDown checks it for null, while checkHasDowned and
     * productMediaData use `!!` and throw if it is still null.
     */
    var model: DetailsModel? = null
    val audioFragment: AudioFragment by lazyFast { AudioFragment() }
    val videoFragment: VideoFragment by lazyFast { VideoFragment() }

    companion object {
        const val KEY_ID = "id"
        const val KEY_TITLE = "title"
        const val CURRENTITEM = "currentitem"
        const val KEY_AUDIO_IMG = "audioImg"
        const val KEY_AUDIO_PATH = "audiopath"
        const val KEY_URL = "url"
        const val KEY_SUMMARY = "summary"
        const val KEY_COVER = "cover"
        const val KEY_VIDEO_PATH = "videopath"
        const val KEY_VIDEO_IMG = "videoImg"

        /**
         * Fills every extra that onCreate reads, except that the same playImg goes to both image
         * keys. With null data, every content extra is null. item becomes CURRENTITEM: 0 opens the
         * audio page and 1 opens the video page.
         */
        fun open(context: Context, data: ContentListModel.ContentModel?, item: Int) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(KEY_TITLE, data?.title)
            intent.putExtra(KEY_ID, data?.id)
            intent.putExtra(KEY_VIDEO_IMG, data?.playImg)
            intent.putExtra(KEY_AUDIO_IMG, data?.playImg)
            intent.putExtra(KEY_URL, data?.voice)
            intent.putExtra(KEY_AUDIO_PATH, data?.voicePath)
            intent.putExtra(KEY_VIDEO_PATH, data?.videoPath)
            intent.putExtra(KEY_SUMMARY, data?.descr)
            intent.putExtra(KEY_COVER, data?.showImg)
            intent.putExtra(CURRENTITEM, item)
            context.startActivity(intent)
        }

        const val REQUEST_CODE_TO_LOGIN = 11
    }

    /**
     * Does nothing on the video page unless the screen is in landscape. Otherwise it shows or
     * hides the toolbar, indicator, sheet and arrow. The toolbar and indicator slide, and the
     * sheet and arrow fade.
     */
    fun showToolbar(show: Boolean) {
        if (findViewById<MyViewPager>(R.id.viewpager).currentItem == 1 && resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) return
        findViewById<Toolbar>(R.id.toolbar).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<CircleIndicator>(R.id.indicator).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.sheet_behavior_view).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.arrow_up).visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            findViewById<Toolbar>(R.id.toolbar).startAnimation(setShow)
            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setShow)
            findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaIn)
            findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaIn)
        } else {
            findViewById<Toolbar>(R.id.toolbar).startAnimation(setHide)
            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setHide)
            findViewById<FrameLayout>(R.id.sheet_behavior_view).startAnimation(aniamtionAlphaOut)
            findViewById<ImageView>(R.id.arrow_up).startAnimation(aniamtionAlphaOut)
        }
    }

    /**
     * Toggles only the toolbar and indicator, leaving the sheet and arrow alone. In landscape it
     * is driven by the player controller's visibility listener.
     */
    fun videoShowToolbar(show: Boolean) {
        findViewById<Toolbar>(R.id.toolbar).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<CircleIndicator>(R.id.indicator).visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            findViewById<Toolbar>(R.id.toolbar).startAnimation(setShow)
            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setShow)
        } else {
            findViewById<Toolbar>(R.id.toolbar).startAnimation(setHide)
            findViewById<CircleIndicator>(R.id.indicator).startAnimation(setHide)
        }
    }

    /**
     * An activity receives touches here only when no view consumed them. Each unconsumed ACTION_UP
     * flips audioFragment.isShowContent.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            audioFragment.isShowContent = !audioFragment.isShowContent
        }
        return super.onTouchEvent(event)
    }

    /**
     * Every touch passes through here before reaching any view. On ACTION_DOWN,
     * audioFragment.lastTime is stamped whichever page is shown.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    audioFragment.lastTime = System.currentTimeMillis()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Root for downloaded files: a folder named after the package under the external storage
     * directory. The names derived from URLs may add subfolders below it.
     */
    private val parentPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "com.renrorex.fs"

    /**
     * model is set before the fragments and checkHasDowned read it. requireView throws if the
     * audio fragment has no view yet. The details request is posted only after the pager lays out,
     * and the result arrives through this callback.
     */
    override fun onDetails(model: DetailsModel) {
        this.model = model
        isDownDate = when (FileDownloadManager.getInstance().isFileDown(model.video)) {
            true -> 1
            false -> 0
        }
        videoFragment.onDetail(model)
        audioFragment.onDetail(model)
        audioFragment.requireView().findViewById<TextView>(R.id.tv_content).text = model.descr
        audioFragment.requireView().findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        // A new ShareTool is built on each call with the title, subtitle and thumbnail. The share
        // URL is added later, per page, when the share item is tapped.
        shareTool = ShareTool().activity(this).isWithIconBG(true).shareInfo().title(model.title).shareInfo().description(model.subTitle).shareInfo().thumbUrl(model.playImg)
        checkHasDowned()
    }

    /**
     * Posts ChangeUserInfoEvent for any subscribers, shows the pull_off message and closes the
     * screen.
     */
    override fun onPullOff() {
        EventBus.getDefault().post(ChangeUserInfoEvent())
        toast(this, getString(R.string.pull_off))
        finish()
    }

    /**
     * Android calls this only for changes the activity handles itself. The branch follows
     * resources.configuration: landscape gives a full-screen video with no swiping, and any other
     * orientation restores the portrait layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> { //横屏
                // Swiping is locked so the full-screen video cannot be paged away. The header
                // margins are cleared, and child 0 of the toolbar, cast to ImageView, shows a back
                // arrow.
                findViewById<MyViewPager>(R.id.viewpager).setNoScroll(true)
                AppUtils.setViewMargin(videoFragment.requireView().findViewById(R.id.header), 0, 0, 0, 0)
                videoFragment.player.isFullScreen = true
                (findViewById<Toolbar>(R.id.toolbar)[0] as ImageView).setImageResource(R.drawable.ic_back_arrow)
                // The chrome starts hidden when the first-play button is showing or the controller
                // is hidden. From then on, the listener makes the toolbar and indicator follow the
                // controller.
                if (videoFragment.requireView().findViewById<AppCompatImageButton>(R.id.first_play_button).visibility == View.VISIBLE
                    || !videoFragment.requireView().findViewById<PlayerView>(R.id.playerview).isControllerVisible
                ) {
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                    findViewById<CircleIndicator>(R.id.indicator).visibility = View.GONE
                }
                videoFragment.requireView().findViewById<PlayerView>(R.id.playerview)
                    .setControllerVisibilityListener {
                        when (it) {
                            View.VISIBLE -> {
                                if (findViewById<Toolbar>(R.id.toolbar).visibility != View.VISIBLE) {
                                    videoShowToolbar(true)
                                }
                            }
                            View.INVISIBLE, View.GONE -> {
                                if (findViewById<Toolbar>(R.id.toolbar).visibility == View.VISIBLE) {
                                    videoShowToolbar(false)
                                }
                            }
                        }
                    }
                // The sheet is collapsed before it is hidden, so it comes back collapsed when
                // portrait restores it.
                if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<FrameLayout>(R.id.sheet_behavior_view).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.arrow_up).visibility = View.GONE
            }
            else -> {
                // Swiping is re-enabled and the header margin is restored with 72 dp. Clearing the
                // controller listener stops the player from toggling the toolbar in portrait.
                findViewById<MyViewPager>(R.id.viewpager).setNoScroll(false)
                AppUtils.setViewMargin(videoFragment.requireView().findViewById(R.id.header), 0, 0,
                    AppUtils.dip2px(this, 72f), 0
                )
                videoFragment.player.isFullScreen = false
                (findViewById<Toolbar>(R.id.toolbar)[0] as ImageView).setImageResource(R.drawable.ic_close)
                videoFragment.requireView().findViewById<PlayerView>(R.id.playerview)
                    .setControllerVisibilityListener (null)
                findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                findViewById<CircleIndicator>(R.id.indicator).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.sheet_behavior_view).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.arrow_up).visibility = View.VISIBLE
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Back is handled in layers: it first leaves video full screen, then collapses an expanded
     * sheet, and only then finishes the activity.
     */
    override fun onBackPressed() {
        if (videoFragment.player.isFullScreen) {
            videoFragment.player.isFullScreen = false
        } else if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The video page enables the rotation listener; it stops with the screen.
        orientationEventListener.disable()
        super.onDestroy()
    }
}
