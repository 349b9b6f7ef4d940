/*
 * Checks the home screen against the test server. The three home pages show their texts from the
 * server's index answer, a swipe changes the selected type for every page, and stopping the
 * activity restores each page's still. The start and Settings version checks show nothing, an
 * optional dialog, a forced dialog or a toast as the published version changes. The version test
 * changes shared server state and puts it back in a finally block.
 */
package com.renrorex.fs

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renrorex.fs.home.HomeFragment
import com.renrorex.fs.main.App
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.profile.settings.NewVersionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Every HomeFragment the activity's fragment manager holds, one per home page.
     */
    private fun pages(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>()

    private fun content(page: HomeFragment) =
        page.requireView().findViewById<TextView>(R.id.item_down_state_complete_content).text.toString()

    /** J2: each home page shows its entry from v1/voice/index; a swipe selects the next page's type. */
    @Test
    fun homeTextsFromServerAndSwipe() {
        val main = startMain()
        // Waits for all three pages to have non-empty text, not just to exist.
        waitFor("home texts") { pages(main).size == 3 && pages(main).all { content(it).isNotEmpty() } }
        assertEquals("Birdsong over the mountain ash.", content(pages(main).first { it.i == 2 }))
        assertEquals(3, main.contentData!!.size)

        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        pager.setCurrentItem(3001, true)
        idle()
        // After the swipe, the shared App.HOME_INDEX, the current page and every page's type all
        // agree on type 2.
        assertEquals(2, App.HOME_INDEX)
        assertEquals(2, main.currentFragment.i)
        assertTrue(pages(main).all { it.typeIndex == 2 })
        // stopped, each page shows its own still again
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(main)
        val stills = mapOf(1 to R.drawable.video_background1, 2 to R.drawable.video_background2, 3 to R.drawable.video_background3)
        // Each page's still follows its own i, so page 1 shows background 1, page 2 background 2
        // and page 3 background 3.
        assertTrue(pages(main).all { shadowOf(it.requireView().findViewById<View>(R.id.videoView).background).createdFromResId == stills[it.i] })
    }

    /** J3: the start's version check; nothing when up to date, an optional or a forced update. */
    @Test
    fun versionCheckAtStart() {
        val main = startMain()
        waitFor("home list") { main.contentData!!.isNotEmpty() }
        // An absent dialog can't be waited for, so background work gets twenty short rounds before
        // the check.
        repeat(20) { idle(); Thread.sleep(10) }
        assertNull(ShadowDialog.getLatestDialog())

        // With 1.0.0 as the second value, the update is offered as optional and the dialog keeps
        // its cancel button.
        TestServer.server.publishVersion("1.0.5", "1.0.0", "Better sound")
        try {
            startMain()
            waitFor("optional update") { ShadowDialog.getLatestDialog() is NewVersionDialog }
            val optional = ShadowDialog.getLatestDialog()
            assertEquals("Better sound", optional.findViewById<TextView>(R.id.new_version_text).text.toString())
            assertEquals(View.VISIBLE, optional.findViewById<View>(R.id.cancel).visibility)
            optional.findViewById<View>(R.id.cancel).performClick()
            assertTrue(!optional.isShowing)

            // Raising the second value to 1.0.5 makes the same update forced, and the cancel
            // button goes.
            TestServer.server.publishVersion("1.0.5", "1.0.5", "Must update")
            // Clears the optional dialog, which is itself a NewVersionDialog and would satisfy the
            // next wait at once.
            ShadowDialog.reset()
            startMain()
            waitFor("forced update") { ShadowDialog.getLatestDialog() is NewVersionDialog }
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).visibility)
        } finally {
            // Puts the published version back so later tests start with no update on offer.
            TestServer.server.publishVersion("1.0.4", "1.0.0", "Smoother playback and offline downloads.")
        }
    }

    /** J3: Settings' check with no newer version toasts that this is the latest. */
    @Test
    fun settingsVersionCheckUpToDate() {
        val main = startMain()
        main.navigate(R.id.profileFragment)
        idle()
        main.findViewById<View>(R.id.item_settings).performClick()
        idle()
        main.findViewById<View>(R.id.item_check_version).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "当前版本为最新版本" }
    }
}
