/*
 * Hosts the app's main screen: a three-page home pager, a bottom sheet holding a content list, and
 * a navigation host whose destination decides whether the sheet and a background image are shown.
 * onCreate wires these together in order: navigation listener, first-run guide, sheet callbacks,
 * version check, broadcast receiver, pager, data request and resuming pending downloads. Sheet
 * slides feed back into the volume of the current page's video and the home fragment's background
 * alpha. Network and headset broadcasts are turned into EventBus events, and this activity also
 * subscribes to EventBus to restart queued downloads and to redo a content action after sign-in.
 */
package com.renrorex.fs.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import com.eightbitlab.rxbus.Bus
import com.renrorex.fs.R
import com.renrorex.fs.Utils.AppUtils
import com.renrorex.fs.Utils.FileDownloadManager
import com.renrorex.fs.Utils.SerializableUtil
import com.renrorex.fs.account.Account
import com.renrorex.fs.account.presenter.VersionModel
import com.renrorex.fs.api.ApiCode
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.contents.bean.MediaData
import com.renrorex.fs.contents.bean.MediaDataManager
import com.renrorex.fs.event.ElseWhereSigninEvent
import com.renrorex.fs.event.HomeContentEvent
import com.renrorex.fs.event.LoginResultEvent
import com.renrorex.fs.event.NetWorkStatusChangeEvent
import com.renrorex.fs.event.PullEarphonesEvent
import com.renrorex.fs.event.UpdateHoneTypeEvent
import com.renrorex.fs.home.HomeFragment
import com.renrorex.fs.home.adapter.HomeAdapter
import com.renrorex.fs.home.presenter.HomePresneter
import com.renrorex.fs.profile.settings.NewVersionDialog
import com.renrorex.fs.ui.BaseActivity
import com.renrorex.fs.widget.CustomVideoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class MainActivity : BaseActivity(), HomePresneter.HomeView {
    /**
     * Starts equal to the pager's initial item, 3000, so the first idle state can compare the new
     * item against it.
     */
    var lastItem = 1000 * 3
    /**
     * Assigned in onCreate; onBackPressed, onStop and the sheet click handler read it, so they
     * must not run before onCreate finishes.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<FrameLayout>
    /**
     * The home page whose video view gets volume changes from the sheet; it starts as the first
     * page and is swapped when the pager settles.
     */
    lateinit var currentFragment: HomeFragment
    private var netWorkChangReceiver: NetWorkChangReceiver? = null
    private val dialog: NewVersionDialog by lazyFast { NewVersionDialog(this) }
    private val presenter: HomePresneter by lazyFast {
        HomePresneter(
            this,
            this
        )
    }
    val navController by lazyFast { Navigation.findNavController(this, R.id.nav_host_fragment) }
    /**
     * Holds the last list delivered to onHomeList; it can be set to null when the presenter
     * returns no data.
     */
    var contentData: List<HomePresneter.HomeListModel>? = mutableListOf()


    /**
     * Stays null until the sheet first reaches expanded or collapsed, so the result and login
     * handlers below do nothing before that.
     */
    private var contentListFragment: ContentListFragment? = null
    private fun updateContentFragmentExpanded(newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            // The first expanded or collapsed state looks up and caches the fragment. Every state
            // is passed on to it.
            if (contentListFragment == null) {
                // The !! throws if the fragment1 host is absent; the safe cast leaves the cache
                // null when the primary child is some other type.
                contentListFragment = supportFragmentManager
                    .findFragmentById(R.id.fragment1)!!.childFragmentManager.primaryNavigationFragment as? ContentListFragment
            }
            contentListFragment?.expanded(newState == BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        navController.addOnDestinationChangedListener(object :
            NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                when {
                    // Any destination other than MainActivityFtagment counts as leaving home: the
                    // background image is shown, the screen is dimmed to 0.3 and the sheet with
                    // its arrow is hidden.
                    destination.id != R.id.MainActivityFtagment -> {
                        iv_background.visibility = View.VISIBLE
                        fullscreenDimmer.alpha = 0.3F
                        showBottomList(false)
                        // Picks the image for the page the user was on; any HOME_INDEX outside 1
                        // to 3 leaves the previous image in place.
                        when (App.HOME_INDEX) {
                            1 -> iv_background.setImageResource(R.mipmap.image_00)
                            2 -> iv_background.setImageResource(R.mipmap.image_01)
                            3 -> iv_background.setImageResource(R.mipmap.image_02)
                        }
                    }
                    else -> {
                        iv_background.visibility = View.GONE
                        fullscreenDimmer.alpha = 0F
                        showBottomList(true)
                    }
                }
            }
        })
        // Consume clicks so they don't reach the views behind the background
        iv_background.setOnClickListener {

        }
        // Shows the guide overlay only on first run; initAnimation is posted so iv_guide has been
        // laid out and its top and left are real.
        if (Account.getB("frist", true)) {
            guide.visibility = View.VISIBLE
            iv_guide.post {
                initAnimation()
            }
            Account.add("frist", false)
        }
        // sheetBehavior is assigned below. This listener only reads it when clicked, after onCreate
        // has finished.
        sheet_behavior_view.setOnClickListener {
            if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                changeBackground(0F)
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                changeBackground(1F)
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        sheetBehavior = BottomSheetBehavior.from(sheet_behavior_view)
        sheetBehavior.isHideable = false
        // slideOffset runs from 0 when collapsed to 1 when expanded.
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                sheet_behavior_view.alpha = slideOffset
                arrow_up.alpha = 1 - slideOffset
                changeBackground(slideOffset)
                // Volume falls linearly as the sheet opens, for example offset 0.5 gives 1.0 - 0.1
                // = 0.9; at full expansion it reaches 0.8, the same value onStateChanged sets.
                AppUtils.setVolume(
                    1.0f - slideOffset * 0.2f,
                    currentFragment.view!!.findViewById<CustomVideoView>(R.id.videoView)
                )
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Tells the content list fragment whether the sheet is open; this is also where
                // that fragment is first looked up.
                updateContentFragmentExpanded(newState)
                arrow_up.visibility = if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Snaps volume to the end values of the slide, 0.8 when expanded and 1.0 in every
                // other state, so the video ends up at a fixed level even if onSlide stopped
                // mid-way.
                AppUtils.setVolume(
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) 0.8f else 1.0f,
                    currentFragment.view!!.findViewById<CustomVideoView>(R.id.videoView)
                )
            }
        })

        // Reading the lazy property builds the NewVersionDialog now, before onVersionCheck can
        // need it.
        dialog
        // Passes a fixed version string; the presenter reports back through onVersionCheck.
        presenter.versionCheck("1.0.4")
        this.window.setFormat(PixelFormat.TRANSLUCENT)

        // The same receiver handles Wi-Fi, connectivity and headset-unplug broadcasts; it is
        // unregistered in onDestroy.
        netWorkChangReceiver = NetWorkChangReceiver();
        val filter = IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);//监听耳机拔出
        registerReceiver(netWorkChangReceiver, filter);
        val arrayListOf = arrayListOf(
            HomeFragment().apply {
                arguments = bundleOf("index" to 1)
            },
            HomeFragment().apply {
                arguments = bundleOf("index" to 2)
            },
            HomeFragment().apply {
                arguments = bundleOf("index" to 3)
            }
        )
        // Matches the start item: 3000 % 3 is 0, so the formula below gives HOME_INDEX 1, the
        // first fragment.
        currentFragment = arrayListOf[0]
        viewpager.adapter = HomeAdapter(supportFragmentManager, arrayListOf)
        // Starting far from zero leaves room to swipe either way, and because 3000 is a multiple
        // of 3 it maps to the first page.
        viewpager.currentItem = 1000 * 3
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Once a swipe is released, the target page is known: position 3001 gives 3001 % 3
                // + 1 = 2, so index 2, the second fragment, becomes current and is announced on
                // the bus.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Bus.send(UpdateHoneTypeEvent((viewpager.currentItem % 3) + 1))
                    App.HOME_INDEX = (viewpager.currentItem % 3) + 1
                    currentFragment = arrayListOf[(App.HOME_INDEX - 1)]
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A jump of two items moves lastItem to the midpoint, for example lastItem
                    // 3000 and current 3002 give 3001; no change refreshes the adapter.
                    if (abs(lastItem - viewpager.currentItem) == 2) {
                        lastItem = (lastItem + viewpager.currentItem) / 2
                    } else if (abs(lastItem - viewpager.currentItem) == 0) {
                        viewpager.adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

            }
        })
        // Home list data arrives in onHomeList.
        presenter.requestData()

        // Pending downloads from storage are queued only when nothing is already waiting in the
        // in-memory queue.
        if (FileDownloadManager.downQueue.size == 0) {
            checkDownload()
        }
        // Half a second after start, the music stream is muted and then raised over 3.3 seconds
        // toward the volume saved before muting.
        viewpager.postDelayed(
            Runnable {
                val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val volum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                object : CountDownTimer(3300, 150) {
                    // curentTime is the time left, so the amount taken off shrinks from 22 steps
                    // toward 0; with a saved volume of 15 and 1500 ms left the stream is set to 15
                    // - 10 = 5.
                    override fun onTick(curentTime: Long) {
                        mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volum - (curentTime / 150).toInt(),
                            0
                        )
                    }

                    // Sets the exact saved volume, since the last tick may not land on it.
                    override fun onFinish() {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volum, 0)
                    }
                }.start()
            }, 500
        )
    }


    /**
     * The !! throws if the R.id.fragment host is missing; when the primary child is not
     * MainActivityFtagment the call does nothing.
     */
    private fun changeBackground(alpha: Float) = supportFragmentManager
        .findFragmentById(R.id.fragment)!!
        .childFragmentManager.primaryNavigationFragment
        .let {
            (it as? MainActivityFtagment)?.changeBackground(alpha)
        }

    private fun showBottomList(isShow: Boolean) {
        arrow_up.visibility = if (isShow) View.VISIBLE else View.GONE
        sheet_behavior_view.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Runs an endless guide loop: translate moves the hand up 300 px and plays twice, then
     * translate1 moves it sideways by its left offset and plays twice, then translate starts again
     * while the guide is visible.
     */
    private fun initAnimation() {
        val y = iv_guide.top.toFloat()
        val x = iv_guide.left.toFloat()
        val translate = TranslateAnimation(0f, 0f, 0f, -300f)
        val translate1 = TranslateAnimation(0f, 0 + x, 0f, 0f)

        translate.duration = 1500
        translate1.duration = 1500

        translate.repeatCount = 1
        translate1.repeatCount = 1

        translate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Shifts the view up 200 px so the sideways pass starts near where the vertical
                // pass ended.
                iv_guide.top = iv_guide.top - 200
                iv_guide.startAnimation(translate1)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        translate1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (guide.visibility == View.VISIBLE) {
                    // Restores the top saved before the loop so each vertical pass starts from the
                    // same place.
                    iv_guide.top = y.toInt()
                    iv_guide.startAnimation(translate)
                }
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        iv_guide.startAnimation(translate)
        guide.setOnClickListener {
            // The first tap stops the vertical motion and makes the sideways motion repeat with no
            // limit (-1 is Animation.INFINITE); the next tap hides the guide and stops it.
            if (translate.hasStarted() && translate1.repeatCount == 1) {
                translate.cancel()
                translate1.repeatCount = -1
            } else {
                guide.visibility = View.GONE
                translate1.cancel()
            }
        }
    }


    override fun onBackPressed() {
        // A hidden background means the home destination is showing, so Back first closes an open
        // sheet and only goes through otherwise.
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && iv_background.visibility != View.VISIBLE) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return
        }
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen closes an open sheet on home, so the activity returns with the
        // content list collapsed.
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && iv_background.visibility != View.VISIBLE) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun checkDownload() {
        val types = ArrayList<Int>()
        types.add(1)
        types.add(2)
        // Looks at stored items of types 1 and 2 for the demo_user account; a null result is
        // skipped.
        MediaDataManager.queryMediaData(types, "demo_user")?.forEach {
            // downState 0 or 1 marks an item to download again.
            if (it.downState == 1 ||
                it.downState == 0
            ) {
                val arrayList = ArrayList<MediaData>()
                // The stored record stands for the video; a copy of it stands for the audio.
                val audio = SerializableUtil.str2Obj(SerializableUtil.obj2Str(it)) as MediaData
                audio.dataType = 1
                it.dataType = 2
                arrayList.add(audio)
                arrayList.add(it)
                // Each item becomes one request of two entries, audio copy first, then the video
                // record.
                FileDownloadManager.getInstance().downloadSingleFile(arrayList)
            }
        }
    }


    override fun onDestroy() {
        unregisterReceiver(netWorkChangReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Keeps the list and passes it on over the RxBus Bus, which is separate from the EventBus used
     * elsewhere here.
     */
    override fun onHomeList(data: List<HomePresneter.HomeListModel>?) {
        contentData = data
        Bus.send(HomeContentEvent(data))
    }

    /**
     * A null model means no update dialog; isForce 1 is passed as the forced flag.
     */
    override fun onVersionCheck(data: VersionModel?) {
        if (data != null)
            dialog.show(data.version, data.depict, data.isForce == 1)
    }

    inner class NetWorkChangReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Wi-Fi state changes are only logged.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) { //wifi状态变化监听
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                Log.e("TAG", "wifiState:$wifiState")
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) { //网络状态变化监听
                val networkInfo =
                    intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO) //获得网络信息
                // Without network info in the intent, the App flags stay as they were and no event
                // is posted.
                if (networkInfo != null) {
                    //判断是否是连接
                    if (NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {

                        if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                            App.is2g3g4g = true
                        } else {
                            App.is2g3g4g = false
                        }
                        App.hasNetWork = true
                        EventBus.getDefault().post(NetWorkStatusChangeEvent())
                    } else {
                        App.is2g3g4g = false
                        App.hasNetWork = false
                        EventBus.getDefault().post(NetWorkStatusChangeEvent())
                    }
                }
            }
            // Headphones being pulled are reported as PullEarphonesEvent for other subscribers to
            // handle.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.action)) {
                EventBus.getDefault().post(PullEarphonesEvent())
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkChange(event: NetWorkStatusChangeEvent) {
        // Downloads resume only with a network that is not mobile, or on mobile when App.canDown
        // allows it; `or` evaluates both sides.
        if (App.hasNetWork && (!App.is2g3g4g or App.canDown)) {
            if (FileDownloadManager.downQueue.size > 0) {
                // Only the list stored under the first key in the queue is restarted; each entry
                // is created again with its url, path, tag and listener and up to 5 automatic
                // retries.
                FileDownloadManager.downQueue[FileDownloadManager.downQueue.keys.iterator()
                    .next()]!!.forEach {
                    FileDownloadManager.getInstance().fileDownload.create(it.url).setPath(it.path)
                        .setSyncCallback(false).setCallbackProgressTimes(100)
                        .setTag(it.tag).setListener(it.listener).setAutoRetryTimes(5)
                        .start()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 999 triggers an action; the request code picks the action code sent to
        // the content list adapter.
        if (resultCode == 999) {//执行逻辑操作
            when (requestCode) {
                1000 -> {
                    contentListFragment?.adapter?.actionClick(
                        1,
                        contentListFragment?.adapter?.currentData
                    )
                }
                1001 -> {
                    contentListFragment?.adapter?.actionClick(
                        2,
                        contentListFragment?.adapter?.currentData
                    )
                }
                // For 1002, VIP accounts get action 2 and others action 3, the same mapping as
                // onLoginResultEvent.
                1002 -> {
                    if (Account.isVip()) {
                        contentListFragment?.adapter?.actionClick(
                            2,
                            contentListFragment?.adapter?.currentData
                        )
                    } else {
                        contentListFragment?.adapter?.actionClick(
                            3,
                            contentListFragment?.adapter?.currentData
                        )
                    }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While the guide is showing, every touch is consumed; down and up are handed to the guide
        // so its click listener can react.
        if (guide.visibility == View.VISIBLE) {
            if (ev != null && ev.action == MotionEvent.ACTION_DOWN || ev != null && ev.action == MotionEvent.ACTION_UP) {
                guide.onTouchEvent(ev)
            }
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    fun navigate(id: Int) = navController.navigate(id)

    fun navigate(id: Int, args: Bundle) = navController.navigate(id, args)

    /**
     * A sign-in elsewhere event opens the sign-in screen with that API code in the arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onElseWhereSigninEvent(signinEvent: ElseWhereSigninEvent) {
        navigate(R.id.signInFragment, Bundle().apply {
            putInt("CODE_ELSEWHERE_SIGNIN", ApiCode.CODE_ELSEWHERE_SIGNIN)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginResultEvent(resultEvent: LoginResultEvent) {
        // Uses the same request-code mapping as onActivityResult: 1000 gives action 1, 1001 gives
        // action 2, and 1002 depends on VIP status; other codes do nothing.
        when (resultEvent.resultCode) {
            1000 -> {
                contentListFragment?.adapter?.actionClick(
                    1,
                    contentListFragment?.adapter?.currentData
                )
            }
            1001 -> {
                contentListFragment?.adapter?.actionClick(
                    2,
                    contentListFragment?.adapter?.currentData
                )
            }
            1002 -> {
                if (Account.isVip()) {
                    contentListFragment?.adapter?.actionClick(
                        2,
                        contentListFragment?.adapter?.currentData
                    )
                } else {
                    contentListFragment?.adapter?.actionClick(
                        3,
                        contentListFragment?.adapter?.currentData
                    )
                }
            }
        }
    }
}
