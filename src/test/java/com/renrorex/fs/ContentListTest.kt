/*
 * Drives the content list on the main screen in one long Robolectric test. Its steps share state
 * and must run in order: first page and item texts, loading a second page, pull to refresh, a page
 * swipe to another type, losing and regaining the network, then toggling the bottom sheet. Each
 * step starts from what the one before left behind, such as the list type after the swipe or the
 * sheet state before the toggle loop. The pull helper fakes a finger drag with raw touch events.
 */
package com.renrorex.fs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.main.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentListTest {

    /**
     * Titles in adapter order; the !! fails the test if the adapter has no item list yet.
     */
    private fun titles(list: ContentListFragment) = list.adapter.items!!.map { it.title }

    /** J4: the first page of the current type, item texts, paging with the footer, and each reload. */
    @Test
    fun listLoadsPagesAndReloads() {
        val main = startMain()
        val list = openContentList(main)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, main.sheetBehavior.state)
        assertEquals(View.GONE, main.findViewById<View>(R.id.arrow_up).visibility)
        assertEquals(R.drawable.ic_scroll_down, shadowOf(list.requireView().findViewById<ImageView>(R.id.arrow_down).drawable).createdFromResId)
        assertEquals((1..10).map { "Creek $it" }, titles(list))

        val free = contentItem(list, 0)
        assertEquals("Creek 1", free.findViewById<TextView>(R.id.item_down_state_complete_title).text.toString())
        assertEquals("00:03", free.findViewById<TextView>(R.id.time_text).text.toString())
        assertEquals(View.VISIBLE, free.findViewById<View>(R.id.tv_free).visibility)
        assertEquals(View.GONE, free.findViewById<View>(R.id.lock_icon).visibility)
        val content = free.findViewById<TextView>(R.id.item_down_state_complete_content)
        assertEquals("Episode 1", content.text.toString())
        // A tap on the item replaces the short episode label with the full description.
        free.performClick()
        assertEquals("Creek 1: a recording of about three seconds, episode 1.", content.text.toString())
        // Position 2 is a paid item, so the lock shows in place of the play button.
        val locked = contentItem(list, 2)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lock_icon).visibility)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.button_play_audio).visibility)

        // load more at the end of a full page; the last page shows the footer
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyclerview_new)
        // After a full page of ten items, the adapter does not yet mark the end.
        assertFalse(list.adapter.isNoMore)
        // Scrolls far past the end so the last row is reached, and with it the load of the next
        // page.
        recycler.scrollBy(0, 100000)
        // The second page adds a single item (10 + 1 = 11). Being shorter than a page, it ends
        // paging, as the footer flag then shows.
        waitFor("second page") { list.adapter.items!!.size == 11 }
        assertEquals("Creek 11", titles(list).last())
        assertTrue(list.adapter.isNoMore)
        assertEquals(1, list.mPageNo)

        // pull to refresh starts again from page 0
        recycler.scrollToPosition(0)
        idle()
        pull(list.requireView().findViewById(R.id.easyrefreshlayout))
        // mPageNo already reads 1 after the second page, so only the size falling back to 10 shows
        // that the refresh has replaced the list.
        waitFor("refreshed") { list.mPageNo == 1 && list.adapter.items!!.size == 10 }

        // a page swipe loads the new type
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).setCurrentItem(3001, true)
        waitFor("type 2") { titles(list) == (1..4).map { "Ranges $it" } }

        // the network goes: the list empties and the panel shows; it comes back: reload
        networkChange(main, connected = false)
        assertFalse(App.hasNetWork)
        assertTrue(list.adapter.items!!.isEmpty())
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.ll_no_network).visibility)
        networkChange(main, connected = true)
        waitFor("reloaded") { list.adapter.items!!.size == 4 }
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.ll_no_network).visibility)

        // the handle opens and closes the sheet; the arrows follow
        val arrow = list.requireView().findViewById<ImageView>(R.id.arrow_down)
        // The first value is the opposite of the current sheet state and the second is the current
        // one. Whatever state the sheet starts in, the first click opens or closes it and the
        // second restores it, so both directions are tested.
        for (expanded in listOf(main.sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED, main.sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)) {
            main.findViewById<View>(R.id.sheet_behavior_view).performClick()
            // Several idle passes let the sheet animation settle before its state is read.
            repeat(10) { idle() }
            assertEquals(if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED, main.sheetBehavior.state)
            assertEquals(if (expanded) View.GONE else View.VISIBLE, main.findViewById<View>(R.id.arrow_up).visibility)
            assertEquals(if (expanded) R.drawable.ic_scroll_down else R.drawable.ic_scroll_up, shadowOf(arrow.drawable).createdFromResId)
        }
    }

    /**
     * Fakes a drag from y 10 down to y 800: forty moves 20 px apart, each stamped y ms after the
     * down, then a lift at 900 ms, about 790 px in all.
     */
    private fun pull(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 20..800 step 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100f, 800f, 0))
        idle()
    }
}
