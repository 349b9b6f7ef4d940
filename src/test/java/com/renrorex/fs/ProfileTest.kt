/*
 * Robolectric tests for the profile area. openProfile taps the profile icon on the page hosted in
 * MainActivity's R.id.fragment. Each screen after that is reached through shown(main), which reads
 * the main navigation host. Membership states are prepared by editing the TestServer's users
 * directly after serverLogin has created them, and before the app signs the same phones in.
 * Feedback checks its fields in a fixed order, and settings covers the switches, clearing the
 * image cache and signing out.
 */
package com.renrorex.fs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.renrorex.fs.about.AboutFragment
import com.renrorex.fs.account.Account
import com.renrorex.fs.account.SignInFragment
import com.renrorex.fs.down.MyDownLoadFragment
import com.renrorex.fs.home.EmptyHomeFragment
import com.renrorex.fs.main.App
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.profile.ProfileFragment
import com.renrorex.fs.profile.feedback.FeedBackFragment
import com.renrorex.fs.profile.myprofile.MyProfileFragment
import com.renrorex.fs.profile.settings.ClearCacheFragment
import com.renrorex.fs.profile.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * The cast at the end throws ClassCastException if the tap led anywhere other than
     * ProfileFragment.
     */
    private fun openProfile(main: MainActivity): View {
        (main.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment!!)
            .requireView().findViewById<View>(R.id.profile_icon).performClick()
        idle()
        return (shown(main) as ProfileFragment).requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** J10: signed out, my profile behind sign-in (1003), then the signed-in state and each entry. */
    @Test
    fun profileStatesAndEntries() {
        // startMain leaves the app signed out, so the header shows login_text and no nickname.
        val main = startMain()
        var p = openProfile(main)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.login_text).visibility)
        assertEquals(View.GONE, p.findViewById<View>(R.id.nickname).visibility)

        // Signed out, the my-profile entry opens sign-in with result code 1003. After sign-in the
        // app goes straight on to MyProfileFragment.
        p.findViewById<View>(R.id.item_profile).performClick()
        idle()
        assertEquals(1003, (shown(main) as SignInFragment).resultCode)
        signInOnScreen(main, "13800000010")
        waitFor("my profile") { shown(main) is MyProfileFragment }

        main.onBackPressed()
        idle()
        // After returning, the header views are looked up again from the profile fragment on
        // screen.
        p = (shown(main) as ProfileFragment).requireView()
        // The expected nickname ends in the phone's last four digits, 0010, and a non-member shows
        // no vip icon.
        assertEquals("用户0010", text(p, R.id.nickname))
        assertEquals(View.GONE, p.findViewById<View>(R.id.vip_icon).visibility)

        // Each entry must open its own screen class. Back returns to the profile before the next
        // entry is tapped.
        for ((item, screen) in listOf(R.id.item_download to MyDownLoadFragment::class.java, R.id.item_about to AboutFragment::class.java,
                R.id.item_settings to SettingsFragment::class.java, R.id.item_feedback to FeedBackFragment::class.java)) {
            p.findViewById<View>(item).performClick()
            idle()
            assertEquals(screen, shown(main)!!.javaClass)
            main.onBackPressed()
            idle()
        }
        // close_icon leaves the profile for the empty home destination.
        p.findViewById<View>(R.id.close_icon).performClick()
        idle()
        assertTrue(shown(main) is EmptyHomeFragment)
    }

    /** J10: a member sees the end date, an expired member the days since. */
    @Test
    fun membershipTexts() {
        serverLogin("13800000011")
        // The user record exists on the server only after serverLogin, which is why the fields are
        // set after that call. vipType 1 is given an end time, and vipType 2 a count of days since
        // it expired.
        TestServer.server.users.values.first { it.phone == "13800000011" }.apply { vipType = 1; vipEndTime = "2027-12-17 00:00:00" }
        serverLogin("13800000012")
        TestServer.server.users.values.first { it.phone == "13800000012" }.apply { vipType = 2; vipExpireDays = 5 }

        val main = startSignedIn("13800000011")
        var p = openProfile(main)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.vip_icon).visibility)
        // The end time is shown as its date part in the year-month-day form, followed by the
        // expiry word.
        assertEquals("2027年12月17日到期", text(p, R.id.vip_text))

        main.onBackPressed()
        // The account is signed out directly and sign-in is opened by navigation, so the second
        // user's header is read from a fresh profile.
        Account.signout()
        main.navigate(R.id.signInFragment)
        idle()
        signInOnScreen(main, "13800000012")
        p = openProfile(main)
        // With vipExpireDays 5, the text reports five days since expiry.
        assertEquals("会员已过期5天", text(p, R.id.vip_text))
    }

    /** J12: feedback checks its fields, is sent, and the screen goes back. */
    @Test
    fun feedback() {
        val main = startMain()
        openProfile(main).findViewById<View>(R.id.item_feedback).performClick()
        idle()
        val v = shown(main)!!.requireView()
        // The checks run in order: empty content, empty phone, malformed phone (seven digits
        // here), and then the eleven-digit number is accepted and the feedback is sent.
        v.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edit_feedback_text).setText("More forest sounds, please")
        v.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edit_phone_number).setText("1380000")
        v.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edit_phone_number).setText("13800000013")
        v.findViewById<View>(R.id.submit).performClick()
        waitFor("back to profile") { shown(main) is ProfileFragment }
        // The server stores each feedback as an array with the phone first and the text second.
        assertTrue(TestServer.server.feedback.any { it[0] == "13800000013" && it[1] == "More forest sounds, please" })
    }

    /** J13: switches, version, clearing the image cache, and signing out. */
    @Test
    fun settings() {
        val main = startSignedIn("13800000014")
        openProfile(main).findViewById<View>(R.id.item_settings).performClick()
        idle()
        var v = shown(main)!!.requireView()
        // The version line is the app name followed by the version name.
        assertEquals("FS 1.0.4", text(v, R.id.version_text))
        // One click on each switch sets App.canPlay and App.canDown. A second click on the
        // download switch clears canDown again.
        v.findViewById<SwitchCompat>(R.id.switch_play).performClick()
        v.findViewById<SwitchCompat>(R.id.switch_down).performClick()
        assertTrue(App.canPlay && App.canDown)
        v.findViewById<SwitchCompat>(R.id.switch_down).performClick()
        assertFalse(App.canDown)

        v.findViewById<View>(R.id.item_clear_cache).performClick()
        idle()
        val clear = shown(main) as ClearCacheFragment
        // The file is written into Glide's photo cache directory only after the clear-cache screen
        // is open. The audio clear item is expected to delete it.
        val cacheFile = java.io.File(com.bumptech.glide.Glide.getPhotoCacheDir(main), "cached").apply { writeBytes(ByteArray(4096)) }
        clear.requireView().findViewById<View>(R.id.item_clear_audio).performClick()
        idle()
        assertFalse(cacheFile.exists())
        // The progress dialog shows the cleaning text first. Two seconds of main-looper time later
        // it shows the done text, and the cache size reads as the formatted size of 0 bytes.
        assertEquals("正在清理…", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text).text.toString())
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("清理完成", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text).text.toString())
        assertEquals(android.text.format.Formatter.formatFileSize(main, 0), text(clear.requireView(), R.id.audio_cache_size))
        ShadowDialog.getLatestDialog().dismiss()
        main.onBackPressed()
        idle()

        v = shown(main)!!.requireView()
        // Signed in, the sign-out item is visible. Tapping it must clear the account and land on
        // SignInFragment.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.item_login_out).visibility)
        v.findViewById<View>(R.id.item_login_out).performClick()
        waitFor("signed out") { !Account.isLogin() && shown(main) is SignInFragment }
    }
}
