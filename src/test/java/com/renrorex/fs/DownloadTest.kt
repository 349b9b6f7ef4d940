package com.renrorex.fs

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.renrorex.fs.contents.bean.MediaData
import com.renrorex.fs.contents.bean.MediaDataManager
import com.renrorex.fs.contents.player.DownloadPlayerActivity
import com.renrorex.fs.contents.player.PlayerActivity
import com.renrorex.fs.down.MyDownLoadFragment
import com.renrorex.fs.event.DownMediaDateEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val events = java.util.concurrent.CopyOnWriteArrayList<Int>()

    @Subscribe
    fun onDown(event: DownMediaDateEvent) {
        events += event.eventType
    }

    private val folder get() = File(Environment.getExternalStorageDirectory(), "com.renrorex.fs")

    private fun stored() = MediaDataManager.queryMediaData(arrayListOf(1, 2), "demo_user")!!

    /** Signs in, opens the player on list item position, and taps download. */
    private fun download(phone: String, position: Int, mobile: Boolean = false): Pair<MainActivity, PlayerActivity> {
        val main = startMain()
        EventBus.getDefault().register(this)
        if (mobile) networkChange(main, connected = true, mobile = true)
        main.navigate(R.id.signInFragment)
        idle()
        signInOnScreen(main, phone)
        val list = openContentList(main)
        contentItem(list, position).findViewById<View>(R.id.button_play_audio).performClick()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor("details") { player.model != null }
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_download, 0)
        idle()
        return main to player
    }

    /** J16: the download menu stores the programme and fetches its audio and video files. */
    @Test
    fun downloadFromPlayer() {
        val (_, player) = download("13800000040", 0)
        waitFor("downloaded") { stored().singleOrNull()?.downState == 3 }
        assertTrue(File(folder, "voice-101.wav").length() > 0 && File(folder, "video-101.wav").length() > 0)
        assertTrue(events.contains(1) && events.contains(3))
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_download, 0)
        assertEquals("该声音已下载完成", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_loading_commplete,
            shadowOf(player.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).icon).createdFromResId)
    }

    /** J16: on mobile data the download asks first. */
    @Test
    fun mobileDataAsksBeforeDownload() {
        download("13800000041", 1, mobile = true)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前为2G/3G/4G网络，是否使用移动数据下载？", dialog.findViewById<TextView>(R.id.text).text.toString())
        assertTrue(stored().isEmpty())
        dialog.findViewById<View>(R.id.tv_open).performClick()
        assertTrue(App.canDown)
        waitFor("downloaded") { stored().singleOrNull()?.downState == 3 }
    }

    /** J16: a download left unfinished is queued again at the next start and finishes. */
    @Test
    fun unfinishedDownloadResumesAtStart() {
        download("13800000042", 1)
        waitFor("stored") { stored().isNotEmpty() }
        val record = stored().single()
        com.renrorex.fs.Utils.FileDownloadManager.getInstance().removeTask(record.eventMilliSecond)
        File(record.audioPath).delete(); File(record.videoPath).delete()
        record.downState = 0
        MediaDataManager.updateMediaData(record)
        com.renrorex.fs.Utils.FileDownloadManager.downQueue.clear()

        // the app starts again with that record stored
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("finished") { stored().single().downState == 3 }
        assertTrue(File(record.audioPath).exists() && File(record.videoPath).exists())
    }
}
