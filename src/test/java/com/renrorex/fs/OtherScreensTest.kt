/*
 * Opens screens that the main flows don't reach, each after resetAppState, and checks their layout
 * and the effect of one or two taps. Fragments are hosted by adding them to a ProfileActivity's
 * content view with a synchronous commit, so their views exist as soon as host returns. Background
 * checks compare the resource id of the drawable on iv_background, which follows App.HOME_INDEX at
 * the time the view is built.
 */
package com.renrorex.fs

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.renrorex.fs.account.SignInActivity
import com.renrorex.fs.account.SignInFragment
import com.renrorex.fs.contents.AudioDetailedFragment
import com.renrorex.fs.contents.BuyFragment
import com.renrorex.fs.contents.BuyTypeItemView
import com.renrorex.fs.contents.NewFragment
import com.renrorex.fs.contents.ShareDialog
import com.renrorex.fs.contents.VideoDetailedFragment
import com.renrorex.fs.home.GuideFragment
import com.renrorex.fs.main.App
import com.renrorex.fs.profile.ProfileActivity
import com.renrorex.fs.profile.ProfileActivityFtagment
import com.renrorex.fs.widget.DurationProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J21: the screens from other versions open with their layouts and do what their code does. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    /**
     * Resource id the background drawable was created from; fails if the view has no
     * iv_background.
     */
    private fun background(v: View) = shadowOf((v.findViewById<ImageView>(R.id.iv_background)).drawable).createdFromResId

    /** Shows fragment in ProfileActivity, the app's plain host screen. */
    private fun <T : Fragment> host(fragment: T): T {
        // Resets first, so state left by other tests, such as HOME_INDEX, can't change what the
        // fragment shows.
        resetAppState()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // commitNow builds the fragment's view before returning, so requireView works right after
        // host.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    @Test
    fun signInActivity() {
        resetAppState()
        // Set before the activity is built, so its background is chosen for type 2.
        App.HOME_INDEX = 2
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        idle()
        assertEquals(R.mipmap.image_01, background(activity.window.decorView))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment is SignInFragment)
    }

    @Test
    fun profileActivityAndFragment() {
        resetAppState()
        App.HOME_INDEX = 3
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals(R.mipmap.image_02, background(activity.window.decorView))
        val frg = ProfileActivityFtagment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, frg).commitNow()
        // Changed after the fragment's view is built; the background it already picked stays
        // image_02.
        App.HOME_INDEX = 1
        assertEquals(R.mipmap.image_02, background(frg.requireView()))
    }

    @Test
    fun buyFragment() {
        // The summary comes in through the sm argument and is shown as the content text.
        val frg = BuyFragment().apply { arguments = bundleOf("sm" to "A summary") }
        host(frg)
        val v = frg.requireView()
        assertEquals("A summary", v.findViewById<TextView>(R.id.item_down_state_complete_content).text.toString())
        // The single purchase is selected by default; a tap on year moves the selection, with one
        // item selected at a time.
        assertTrue(v.findViewById<BuyTypeItemView>(R.id.item_single).isSelected)
        v.findViewById<View>(R.id.item_year).performClick()
        assertTrue(v.findViewById<BuyTypeItemView>(R.id.item_year).isSelected && !v.findViewById<BuyTypeItemView>(R.id.item_single).isSelected)
        // A tap on the label ticks its checkbox.
        v.findViewById<View>(R.id.text_aliplay).performClick()
        assertTrue(v.findViewById<CheckBox>(R.id.checkbox_aliplay).isChecked)
        v.findViewById<View>(R.id.button_pay).performClick()
        assertEquals("恭喜您成为会员", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text1).text.toString())
    }

    @Test
    fun videoDetailedFragment() {
        val frg = host(VideoDetailedFragment())
        frg.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
        // Removing the fragment while the share dialog is up lets its teardown run too.
        frg.parentFragmentManager.beginTransaction().remove(frg).commitNow()
    }

    @Test
    fun audioDetailedFragment() {
        val v = host(AudioDetailedFragment()).requireView()
        v.findViewById<View>(R.id.button_play).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.button_play).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.button_pause).visibility)
        // One tap on play swaps play for pause and moves the progress bar to 5.
        assertEquals(5, v.findViewById<DurationProgressBar>(R.id.progressbar).progress)
    }

    @Test
    fun newAndGuideFragments() {
        // Both only need a view to be built.
        assertNotNull(host(NewFragment()).view)
        assertNotNull(host(GuideFragment()).view)
    }
}
