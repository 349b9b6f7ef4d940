/*
 * Robolectric tests for app start-up. The first test follows startMain from the splash into
 * MainActivity and checks several things: the home pager and its three pages, the first-launch
 * guide, and the two nested navigation hosts. The second test runs a splash without granting
 * permissions first. It shows that the permissions requested are exactly the ones that, once
 * granted, stop a later splash from asking. It also shows that a splash left by back starts no
 * activity.
 */
package com.renrorex.fs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.renrorex.fs.contents.ContentListFragment
import com.renrorex.fs.home.HomeFragment
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.main.MainActivityFtagment
import com.renrorex.fs.main.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** J1: splash → main with three home pages, the guide on first launch only, the content sheet. */
    @Test
    fun splashOpensMainWithHomePagesGuideAndSheet() {
        val main = startMain()
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(3000, pager.currentItem)
        val pages = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>()
        // The pager holds three HomeFragments, numbered 1, 2 and 3 by i.
        assertEquals(setOf(1, 2, 3), pages.map { it.i }.toSet())
        assertEquals("Reedy Creek SA Australia",
            pages.first { it.i == 1 }.requireView().findViewById<TextView>(R.id.location_text).text.toString())
        // The guide is visible on the first MainActivity only. A second one built in the same run
        // hides it.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.guide).visibility)
        assertTrue(hostedIn(main, R.id.fragment) is MainActivityFtagment)
        assertTrue(hostedIn(main, R.id.fragment1) is ContentListFragment)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.guide).visibility)
    }

    /** J1's start: every permission checked is asked for, so none is asked again once granted; a splash left early opens nothing. */
    @Test
    fun permissionsAskedOnceAndSplashLeftEarly() {
        resetAppState()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // This splash ran without grantPermissions, so it requests everything it checks. Granting
        // exactly that list must silence the next splash.
        val asked = shadowOf(splash.get()).lastRequestedPermission.requestedPermissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
        shadowOf(splash.get()).nextStartedActivity // the permission prompt
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        // Two seconds of main-looper time pass after the destroy, and still no activity may have
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        assertNull(shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get()).lastRequestedPermission)
    }

    /**
     * Returns the destination shown by the navigation host nested in the fragment with the given
     * id. It throws if no fragment has that id.
     */
    private fun hostedIn(activity: FragmentActivity, id: Int) =
        activity.supportFragmentManager.findFragmentById(id)!!.childFragmentManager.primaryNavigationFragment
}
