/*
 * Robolectric tests that drive the player screen through the app's own flow. openPlayer starts the
 * app and signs a phone in with startSignedIn. It then opens the content sheet, taps an item's
 * audio or video button, and builds PlayerActivity from the intent that MainActivity recorded.
 * While the TestServer answers on other threads, the tests poll with waitFor and check toasts,
 * dialogs, installed packages, sensors and started activities through shadows. Each test that
 * signs in uses its own phone number on the one shared server. audioFadeInAndOut builds an
 * AudioPlayer directly and uses no screen at all.
 */
package com.renrorex.fs

import android.content.Intent
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.contents.player.PlayerActivity
import com.renrorex.fs.contents.player.audio.AudioFragment
import com.renrorex.fs.main.App
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.widget.DurationProgressBar
import com.renrorex.fs.widget.MyViewPager
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** Signs in and opens the player from the first item of the list, on the audio (2) or video (1) action. */
    private fun openPlayer(phone: String, action: Int, position: Int = 0): Pair<MainActivity, PlayerActivity> {
        val main = startSignedIn(phone)
        val list = openContentList(main)
        // Action 2 taps button_play_audio. Any other value, such as 1, taps button_play_video.
        contentItem(list, position).findViewById<View>(if (action == 2) R.id.button_play_audio else R.id.button_play_video).performClick()
        // Robolectric does not start the next activity by itself. The player is built from the
        // intent that MainActivity's shadow recorded, so it receives the extras that the item tap
        // put there.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return main to player
    }

    /**
     * requireView throws while the audio fragment has no view, so call this only after openPlayer
     * has returned.
     */
    private fun v(player: PlayerActivity, id: Int) = player.audioFragment.requireView().findViewById<View>(id)

    /** J15: details, the audio page playing with its buttons and seek, sharing, and back. */
    @Test
    fun audioPageDetailsShareAndBack() {
        val (_, player) = openPlayer("13800000030", 2)
        // model stays null until the programme details have arrived from the server.
        waitFor("details") { player.model != null }
        assertEquals("Creek 1: a recording of about three seconds, episode 1.", (v(player, R.id.tv_content) as TextView).text.toString())
        // A maxProgress of 3 matches the three-second recording named in the details text checked
        // above.
        waitFor("audio ready") { (v(player, R.id.progressbar) as DurationProgressBar).maxProgress == 3f }
        // Playback starts without a tap, so pause is showing and play is hidden. One click on
        // pause swaps them.
        assertEquals(View.VISIBLE, v(player, R.id.button_pause).visibility)
        assertEquals(View.INVISIBLE, v(player, R.id.button_play).visibility)
        v(player, R.id.button_pause).performClick()
        assertEquals(View.VISIBLE, v(player, R.id.button_play).visibility)

        val bar = v(player, R.id.progressbar) as DurationProgressBar
        // Dragging the progress bar must lock the view pager through noScroll, and onUp must
        // unlock it.
        bar.slideTouchListener!!.onDown()
        assertTrue(player.findViewById<MyViewPager>(R.id.viewpager).noScroll)
        // Moving to 2 shows the time as minutes and two-digit seconds, "0:02".
        bar.slideTouchListener!!.onMove(2)
        assertEquals("0:02", (v(player, R.id.tv_duration) as TextView).text.toString())
        bar.slideTouchListener!!.onUp()
        assertTrue(!player.findViewById<MyViewPager>(R.id.viewpager).noScroll)

        // With no WeChat package installed, choosing share_friends in the share dialog ends in a
        // toast instead of a share.
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_friends).performClick()
        assertEquals("应该未安装", ShadowToast.getTextOfLatestToast())
        // with WeChat installed, a share sends the link of the page showing
        shadowOf(player.packageManager).installPackage(PackageInfo().apply { packageName = SHARE_MEDIA.WEIXIN.appPackage })
        // Page 1 is the video page and page 0 the audio page. Each share's EXTRA_TEXT must end in
        // a space followed by the link that belongs to the page on screen.
        for ((page, link) in listOf(1 to player.model!!.videoShare, 0 to player.model!!.voiceShare)) {
            player.findViewById<MyViewPager>(R.id.viewpager).currentItem = page
            idle()
            player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_wechat).performClick()
            assertTrue(shadowOf(player).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" $link"))
        }

        player.sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Ten idle steps give the sheet time to settle before the arrow icon is checked.
        repeat(10) { idle() }
        assertEquals(R.drawable.ic_scroll_down, shadowOf(player.findViewById<android.widget.ImageView>(R.id.arrow_down).drawable).createdFromResId)
        // The first back only collapses the expanded sheet. The second back finishes the activity.
        player.onBackPressed()
        repeat(10) { idle() }
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, player.sheetBehavior.state)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    /** J15: the video page plays from its first-play button and leaves full screen on back. */
    @Test
    fun videoPage() {
        // An accelerometer is registered before the player opens, so the video page has a sensor
        // to listen to, and the check after destroy has something to find.
        val sensors = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager::class.java))
        sensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
        val (_, player) = openPlayer("13800000031", 1)
        waitFor("details") { player.model != null }
        val video = player.videoFragment.requireView()
        // Opening on the video action selects page 1 of the pager.
        assertEquals(1, player.findViewById<MyViewPager>(R.id.viewpager).currentItem)
        video.findViewById<View>(R.id.first_play_button).performClick()
        // The cover disappearing is taken as the sign that the video is ready.
        waitFor("video ready") { video.findViewById<View>(R.id.video_cover).visibility == View.GONE }
        video.findViewById<View>(R.id.full_screen).performClick()
        assertTrue(player.videoFragment.player.isFullScreen)
        // Back first leaves full screen and does not finish the player.
        player.onBackPressed()
        assertTrue(!player.videoFragment.player.isFullScreen)
        assertTrue(!player.isFinishing)

        // an action in the player's own list closes it for the new one; a second tap before it closes does nothing
        player.sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // The player's own content list lives in the primary navigation fragment of its
        // R.id.fragment host.
        val list = player.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment as ContentListFragment
        waitFor("player's list") { list.adapter.items!!.isNotEmpty() }
        repeat(2) { contentItem(list, 1).findViewById<View>(R.id.button_play_audio).performClick() }
        assertTrue(player.isFinishing)
        // the video page's rotation listener goes with the screen
        assertTrue(sensors.listeners.isNotEmpty())
        // Destroying through the instrumentation runs onDestroy, and after that no sensor listener
        // may be left.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player)
        assertTrue(sensors.listeners.isEmpty())
    }

    /** J15: a programme pulled off toasts and closes. */
    @Test
    fun pulledOff() {
        startMain()
        // The test expects the server to report id 112 as pulled off, which shows a toast and
        // finishes the player.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(PlayerActivity.KEY_ID, 112).putExtra(PlayerActivity.CURRENTITEM, 0)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        waitFor("pulled off") { player.isFinishing }
        assertEquals("该节目已下架", ShadowToast.getTextOfLatestToast())
        // without details there is nothing to share: a toast and no dialog
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    /** J20 with J15's prompt: mobile data asks before the video plays; unplugged earphones pause the audio. */
    @Test
    fun mobileDataAndEarphones() {
        // The player opens on audio, so the noisy broadcast comes while audio is playing.
        val (main, player) = openPlayer("13800000032", 2)
        waitFor("audio ready") { (v(player, R.id.progressbar) as DurationProgressBar).maxProgress == 3f }
        // The system sends ACTION_AUDIO_BECOMING_NOISY when the audio output is about to change,
        // as when earphones are unplugged. The player is expected to pause, which brings back the
        // play button.
        main.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        assertEquals(View.VISIBLE, v(player, R.id.button_play).visibility)

        // A connected mobile NetworkInfo must set both App.hasNetWork and App.is2g3g4g.
        networkChange(main, connected = true, mobile = true)
        assertTrue(App.hasNetWork && App.is2g3g4g)
        val video = player.videoFragment.requireView()
        // On mobile data the video page covers itself with the fl_no_wifi_play overlay. Tapping it
        // opens the confirmation dialog.
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.fl_no_wifi_play).visibility)
        video.findViewById<View>(R.id.fl_no_wifi_play).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前为2G/3G/4G网络，是否使用移动数据播放？", dialog.findViewById<TextView>(R.id.text).text.toString())
        // Confirming with tv_open sets App.canPlay and removes the overlay.
        dialog.findViewById<View>(R.id.tv_open).performClick()
        assertTrue(App.canPlay)
        assertEquals(View.GONE, video.findViewById<View>(R.id.fl_no_wifi_play).visibility)
    }

    /** The audio fades in to play and fades out to a pause. */
    @Test
    fun audioFadeInAndOut() {
        // made before ExoPlayer's frame thread's: Robolectric's Choreographers share one vsync clock, the first takes it
        android.view.Choreographer.getInstance()
        // No activity is involved here: the player runs on the application context and the main
        // looper alone.
        val audio = com.renrorex.fs.player.AudioPlayer(org.robolectric.RuntimeEnvironment.getApplication())
        audio.starPlay = true
        // Half a second of main-looper time is enough for the fade-in to reach playing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue(audio.isPlayIng())
        audio.starPlay = false
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue(!audio.isPlayIng())
        // Releasing frees the player so nothing keeps running into the next test.
        audio.release()
    }
}
