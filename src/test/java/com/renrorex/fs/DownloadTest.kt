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
import com.liulishuo.filedownloader.FileDownloader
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
    private val progress = java.util.concurrent.CopyOnWriteArrayList<Pair<Double, Double>>()
    private var onProgress: (MediaData) -> Unit = {}

    /** Posted on the downloader's thread (sync callbacks), so onProgress runs while the download waits. */
    @Subscribe
    fun onDown(event: DownMediaDateEvent) {
        events += event.eventType
        if (event.eventType == 1) {
            progress += event.data.downTotalSize to event.data.totalSize
            onProgress(event.data)
        }
    }

    private val folder get() = File(Environment.getExternalStorageDirectory(), "com.renrorex.fs")

    private fun stored() = MediaDataManager.queryMediaData(arrayListOf(1, 2), "demo_user")!!

    /** Signs in, opens the player on list item position, taps download and, off mobile data, waits until it is done and has left the queue. */
    private fun download(phone: String, position: Int, mobile: Boolean = false, done: Boolean = !mobile): Pair<MainActivity, PlayerActivity> {
        val main = startSignedIn(phone)
        EventBus.getDefault().register(this)
        if (mobile) networkChange(main, connected = true, mobile = true)
        val list = openContentList(main)
        contentItem(list, position).findViewById<View>(R.id.button_play_audio).performClick()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor("details") { player.model != null }
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_download, 0)
        idle()
        if (done) waitFor("downloaded") { stored().singleOrNull()?.downState == 3 && com.renrorex.fs.Utils.FileDownloadManager.downQueue.isEmpty() }
        return main to player
    }

    /** J16: the download menu stores the programme and fetches its audio and video files. */
    @Test
    fun downloadFromPlayer() {
        val (_, player) = download("13800000040", 0)
        val length = File(folder, "voice-101.wav").length() + File(folder, "video-101.wav").length()
        assertTrue(length > 0)
        waitFor("done event") { events.contains(3) }
        // the progress reported: the so-far within the total, which reaches both files' length
        assertTrue(progress.all { (soFar, total) -> soFar >= 0 && soFar <= total })
        assertEquals(length.toDouble(), progress.maxOf { it.second }, 0.0)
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
        // as if the app had stopped half-way: the files and the downloader's records are gone
        val record = stored().single()
        com.liulishuo.filedownloader.FileDownloader.getImpl().clearAllTaskData()
        File(record.audioPath).delete(); File(record.videoPath).delete()
        record.downState = 0
        MediaDataManager.updateMediaData(record)

        // the app starts again with that record stored
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("finished") { stored().single().downState == 3 }
        assertTrue(File(record.audioPath).exists() && File(record.videoPath).exists())
    }

    /** J16: a download cut half-way is started again by the main screen when the network comes back. */
    @Test
    fun cutDownloadResumesWhenNetworkReturns() {
        // the connection drops at the first partial progress: the downloader stops there
        val cut = java.util.concurrent.atomic.AtomicBoolean()
        onProgress = { if (it.downTotalSize > 0 && it.downTotalSize < it.totalSize && !cut.getAndSet(true)) FileDownloader.getImpl().pauseAll() }
        val (main, _) = download("13800000045", 1, done = false)
        waitFor("cut") { cut.get() }
        networkChange(main, connected = false)
        repeat(10) { idle(); Thread.sleep(10) }
        assertEquals(1, stored().single().downState)
        networkChange(main, connected = true)
        waitFor("finished") { stored().single().downState == 3 }
        val record = stored().single()
        for ((url, path) in listOf(record.audioUrl to record.audioPath, record.videoUrl to record.videoPath))
            assertEquals(java.net.URL(url).readBytes().size.toLong(), File(path).length())
    }

    private fun rows(main: MainActivity) = (shown(main) as MyDownLoadFragment).requireView().findViewById<RecyclerView>(R.id.my_down_recycleview)

    private fun row(main: MainActivity, title: String): View {
        lateinit var found: View
        waitFor("row $title") {
            val r = rows(main)
            (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { v ->
                (v.findViewById<TextView>(R.id.title) ?: v.findViewById(R.id.item_down_state_progreebar_title))?.text?.toString() == title
            }?.also { found = it } != null
        }
        return found
    }

    /** J17: the downloads list: a downloading row pauses, then resumes and finishes, a done row is deleted, the banner follows the network. */
    @Test
    fun downloadsList() {
        val (main, _) = download("13800000043", 0)
        // a download of another programme left paused
        val done = stored().single()
        val paused = com.renrorex.fs.Utils.SerializableUtil.str2Obj(com.renrorex.fs.Utils.SerializableUtil.obj2Str(done)) as MediaData
        paused.id = 0
        paused.title = "Creek 2"
        paused.eventMilliSecond = "1"
        paused.audioUrl = done.audioUrl.replace("101", "102"); paused.videoUrl = done.videoUrl.replace("101", "102")
        paused.audioPath = done.audioPath.replace("101", "102"); paused.videoPath = done.videoPath.replace("101", "102")
        paused.downState = 1
        MediaDataManager.saveMediaData(paused)

        main.navigate(R.id.profileFragment)
        idle()
        main.findViewById<View>(R.id.item_download).performClick()
        idle()
        assertEquals(2, rows(main).adapter!!.itemCount)
        // a tap pauses the downloading row, the next one resumes it
        row(main, "Creek 2").performClick()
        idle()
        row(main, "Creek 2").performClick()
        waitFor("resumed and finished") { stored().all { it.downState == 3 } }
        assertTrue(File(paused.audioPath).exists() && File(paused.videoPath).exists())

        val frg = (shown(main) as MyDownLoadFragment).requireView()
        assertEquals(View.GONE, frg.findViewById<View>(R.id.tv_my_down_delete).visibility)
        // a tap on a done row shows its content; a redraw shows the subtitle again
        row(main, "Creek 1").performClick()
        frg.findViewById<View>(R.id.activity_my_down_edit).performClick()
        idle()
        assertEquals(View.VISIBLE, row(main, "Creek 1").findViewById<View>(R.id.item_down_state_complete_sub_title).visibility)
        assertEquals("取消", frg.findViewById<TextView>(R.id.activity_my_down_edit).text.toString())
        assertEquals(View.VISIBLE, frg.findViewById<View>(R.id.tv_my_down_delete).visibility)
        // the row and its tick select the same way: tick, a tap unticks, a tap selects
        val tick = row(main, "Creek 1").findViewById<android.widget.CheckBox>(R.id.checkbox_item_down)
        tick.performClick()
        row(main, "Creek 1").performClick()
        assertTrue(!tick.isChecked)
        row(main, "Creek 1").performClick()
        frg.findViewById<View>(R.id.tv_my_down_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定删除所选下载吗？", dialog.findViewById<TextView>(R.id.text).text.toString())
        dialog.findViewById<View>(R.id.tv_open).performClick()
        idle()
        assertEquals(listOf("Creek 2"), stored().map { it.title })
        assertTrue(!File(done.audioPath).exists() && !File(done.videoPath).exists())
        assertEquals(1, rows(main).adapter!!.itemCount)
        frg.findViewById<View>(R.id.activity_my_down_edit).performClick()
        assertEquals(View.VISIBLE, frg.findViewById<View>(R.id.tv_my_down_delete).visibility)

        networkChange(main, connected = false)
        assertEquals(View.VISIBLE, frg.findViewById<View>(R.id.activity_my_down_network_dismiss).visibility)
        networkChange(main, connected = true)
        assertEquals(View.GONE, frg.findViewById<View>(R.id.activity_my_down_network_dismiss).visibility)
    }

    /** J18: a done download plays from its local files, from the downloads list and from the content list. */
    @Test
    fun playDownloaded() {
        val (main, _) = download("13800000044", 0)
        main.navigate(R.id.profileFragment)
        idle()
        main.findViewById<View>(R.id.item_download).performClick()
        idle()
        row(main, "Creek 1").findViewById<View>(R.id.item_audio_btn).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DownloadPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(DownloadPlayerActivity::class.java, intent).setup().get()
        waitFor("audio page") { player.supportFragmentManager.fragments.any { it is com.renrorex.fs.contents.player.audio.DownloadAudioFragment } }
        val audio = player.supportFragmentManager.fragments.first { it is com.renrorex.fs.contents.player.audio.DownloadAudioFragment }
        waitFor("local audio ready") { audio.requireView().findViewById<com.renrorex.fs.widget.DurationProgressBar>(R.id.progressbar).maxProgress == 3f }
        main.onBackPressed(); main.onBackPressed()
        idle()
        // a stored row without an audio address is passed over
        MediaDataManager.saveMediaData(MediaData().apply { userID = "demo_user"; userName = "demo_user"; eventMilliSecond = "2" })
        val list = openContentList(main)
        contentItem(list, 0).findViewById<View>(R.id.button_play_video).performClick()
        val fromList = shadowOf(main).nextStartedActivity
        assertEquals(DownloadPlayerActivity::class.java.name, fromList.component!!.className)
        // opened from the list it has the sheet, whose first opening turns the list's arrow down
        val listPlayer = Robolectric.buildActivity(DownloadPlayerActivity::class.java, fromList).setup().get()
        repeat(10) { idle() }
        listPlayer.sheetBehavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        repeat(10) { idle() }
        assertEquals(R.drawable.ic_scroll_down, shadowOf(listPlayer.findViewById<android.widget.ImageView>(R.id.arrow_down).drawable).createdFromResId)
    }
}
