/*
 * Robolectric tests for signing in. A signed-out play or buy tap opens SignInFragment with a
 * result code that decides what happens after sign-in: 1000 for video, 1001 for audio and 1002 for
 * buy. Codes come from TestServer.server.smsCode(phone, type), with type 1 used for sign-in and
 * type 2 for binding a phone. phoneSignIn registers the test instance on EventBus so that
 * onLoginResult collects the LoginResultEvent codes. The third-party test fakes the presence of
 * WeChat by installing its package through the package manager shadow.
 */
package com.renrorex.fs

import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.renrorex.fs.account.Account
import com.renrorex.fs.account.AccountFragment
import com.renrorex.fs.account.BindPhoneNumberFragment
import com.renrorex.fs.account.CheckPhoneVCodeFragment
import com.renrorex.fs.account.NumberKeybordView
import com.renrorex.fs.account.SignInFragment
import com.renrorex.fs.contents.BuyActivity
import com.renrorex.fs.contents.player.PlayerActivity
import com.renrorex.fs.event.LoginResultEvent
import com.renrorex.fs.home.EmptyHomeFragment
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Only phoneSignIn registers this instance, so results stays empty in every other test.
     */
    private val results = mutableListOf<Int>()

    /**
     * With EventBus's default POSTING mode, the handler runs on whatever thread posts the event.
     */
    @Subscribe
    fun onLoginResult(event: LoginResultEvent) {
        results += event.resultCode
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** J5: a signed-out play or buy tap asks for sign-in, and the action goes on after it. */
    @Test
    fun itemActionsResumeAfterSignIn() {
        val main = startMain()
        val list = openContentList(main)
        contentItem(list, 0).findViewById<View>(R.id.button_play_video).performClick()
        idle()
        // After sign-in the video action resumes: PlayerActivity is started with CURRENTITEM 1.
        // The audio action later gives 0.
        assertEquals(1000, (shown(main) as SignInFragment).resultCode)
        signInOnScreen(main, "13800000001")
        val video = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, video.component!!.className)
        assertEquals(1, video.getIntExtra(PlayerActivity.CURRENTITEM, -1))

        Account.signout()
        contentItem(list, 0).findViewById<View>(R.id.button_play_audio).performClick()
        idle()
        assertEquals(1001, (shown(main) as SignInFragment).resultCode)
        signInOnScreen(main, "13800000001")
        assertEquals(0, shadowOf(main).nextStartedActivity.getIntExtra(PlayerActivity.CURRENTITEM, -1))

        Account.signout()
        // Item 2 is locked, so it shows button_buy. Signing in after the buy tap starts
        // BuyActivity.
        val locked = contentItem(list, 2)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.button_buy).visibility)
        locked.findViewById<View>(R.id.button_buy).performClick()
        idle()
        assertEquals(1002, (shown(main) as SignInFragment).resultCode)
        signInOnScreen(main, "13800000001")
        assertEquals(BuyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** J6: the checks in order, the code countdown, a wrong code, then sign-in stores the account. */
    @Test
    fun phoneSignIn() {
        val main = startMain()
        EventBus.getDefault().register(this)
        main.navigate(R.id.signInFragment)
        idle()
        val v = shown(main)!!.requireView()
        val phone = v.findViewById<EditText>(R.id.edit_phone)
        val code = v.findViewById<EditText>(R.id.edit_vCode)
        val login = v.findViewById<View>(R.id.button_login)
        val send = v.findViewById<TextView>(R.id.send_code)

        // Each click fails on the first missing piece, in order: phone, phone format ("2380000"
        // fails), code, and finally agreement to the user terms.
        login.performClick(); assertEquals("请输入手机号", toast())
        phone.setText("2380000"); login.performClick(); assertEquals("请输入正确的手机号码", toast())
        assertTrue(send.isEnabled)
        phone.setText("13800000002"); login.performClick(); assertEquals("请输入验证码", toast())
        code.setText("0000"); login.performClick(); assertEquals("请先同意用户协议", toast())

        send.performClick()
        // Sending starts the countdown and disables the send button. After 61 seconds the resend
        // text appears and the button is enabled again.
        waitFor("countdown") { send.text.toString() == "59S" }
        assertFalse(send.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新发送", send.text.toString())
        assertTrue(send.isEnabled)

        v.findViewById<View>(R.id.checkbox_agree).performClick()
        // The code typed here always differs from the real one. If the server's code is "0000" the
        // test types "1111", otherwise it types "0000".
        code.setText(if (TestServer.server.smsCode("13800000002", 1) == "0000") "1111" else "0000")
        login.performClick()
        waitFor("wrong code") { toast() == "验证码错误" }
        assertFalse(Account.isLogin())

        code.setText(TestServer.server.smsCode("13800000002", 1))
        login.performClick()
        waitFor("signed in") { Account.isLogin() }
        idle()
        assertEquals("13800000002", Account.getUserModel().value!!.phone)
        // The stored local user string must contain the token, and sign-in lands on
        // EmptyHomeFragment.
        assertTrue(Account.getS(Account.KEY_LOCAL_USER).contains(Account.getToken()!!))
        assertTrue(shown(main) is EmptyHomeFragment)
        // Exactly one LoginResultEvent is posted, and its code is 0.
        assertEquals(listOf(0), results)
    }

    /** J7: a WeChat tap signs in this device's WeChat user; an unbound one binds a phone first. */
    @Test
    fun thirdPartySignInBindsPhone() {
        val main = startMain()
        main.navigate(R.id.signInFragment)
        idle()
        val signIn = shown(main) as SignInFragment
        // Alipay: the server signs the auth request and the real AuthTask runs; no Alipay app answers here
        signIn.requireView().findViewById<View>(R.id.other_login_alipay).performClick()
        // type records the chosen provider: 2 after the Alipay tap.
        assertEquals(2, signIn.type)
        // The short sleeps let the background auth work finish. The screen must still be sign-in
        // and no one may be signed in.
        repeat(20) { idle(); Thread.sleep(10) }
        assertTrue(shown(main) is SignInFragment)
        assertFalse(Account.isLogin())

        // WeChat's app is on this device (the host's part)
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = SHARE_MEDIA.WEIXIN.appPackage })
        signIn.requireView().findViewById<View>(R.id.other_login_wechat).performClick()
        waitFor("bind phone screen") { shown(main) is BindPhoneNumberFragment }
        val bind = shown(main)!!.requireView()
        // A ten-digit number is rejected before any code is sent.
        bind.findViewById<EditText>(R.id.edit_phone).setText("2380000000")
        bind.findViewById<View>(R.id.button_next).performClick()
        assertEquals("请输入正确的手机号码", toast())
        bind.findViewById<EditText>(R.id.edit_phone).setText("13800000007")
        bind.findViewById<View>(R.id.button_next).performClick()
        idle()

        val check = shown(main) as CheckPhoneVCodeFragment
        // The prompt masks the middle four digits of the phone, for example 13800000007 becomes
        // 138****0007.
        assertEquals("验证码已发送至 138****0007", check.requireView().findViewById<TextView>(R.id.phone_number).text.toString())
        waitFor("bind code") { TestServer.server.smsCode("13800000007", 2) != null }
        val digits = TestServer.server.smsCode("13800000007", 2)
        val keys = check.requireView().findViewById<NumberKeybordView>(R.id.keybord_view)
        fun key(label: String) = keyView(keys, label).performClick()
        // The delete key removes the second digit, which leaves number2 empty. The next line types
        // digits two and three.
        key(digits[0].toString()); key(digits[1].toString()); key("⌫")
        assertEquals("", check.requireView().findViewById<TextView>(R.id.number2).text.toString())
        digits.substring(1, 3).forEach { key(it.toString()) }
        // The fourth key is the real fourth digit plus one, modulo 10, so a 9 becomes 0. This
        // completes a wrong code and brings the error toast.
        key(((digits[3] - '0' + 1) % 10).toString())
        waitFor("wrong code") { toast() == "验证码错误" }
        assertFalse(Account.isLogin())
        // The real fourth digit is then pressed, and the binding must sign in with the phone that
        // was just bound.
        key(digits[3].toString())
        waitFor("bound and signed in") { Account.isLogin() && shown(main) is EmptyHomeFragment }
        assertEquals("13800000007", Account.getUserModel().value!!.phone)

        // the same device's WeChat user is bound now: the next tap signs straight in
        Account.signout()
        main.navigate(R.id.signInFragment)
        idle()
        shown(main)!!.requireView().findViewById<View>(R.id.other_login_wechat).performClick()
        waitFor("signed in again") { Account.isLogin() && shown(main) is EmptyHomeFragment }
        assertEquals("13800000007", Account.getUserModel().value!!.phone)
    }

    /**
     * Rows are the keyboard's direct children, and each key is a TextView inside a row. The first
     * key whose text equals label is returned, and AssertionError is thrown when no key matches.
     */
    private fun keyView(keys: NumberKeybordView, label: String): View {
        for (r in 0 until keys.childCount) {
            val row = keys.getChildAt(r) as android.view.ViewGroup
            for (k in 0 until row.childCount) if ((row.getChildAt(k) as TextView).text == label) return row.getChildAt(k)
        }
        throw AssertionError("no key $label")
    }

    /** J8: the same account signed in elsewhere: the next signed-in request signs out and asks again. */
    @Test
    fun signedInElsewhereSignsOut() {
        val main = startSignedIn("13800000008")
        // Signing the same phone in again from another device makes the server issue a new token
        // for it. The app's next signed-in request, made while opening the profile, is expected to
        // sign out and show the dialog.
        serverLogin("13800000008")
        main.navigate(R.id.profileFragment)
        waitFor("signed out") { !Account.isLogin() && shown(main) is SignInFragment }
        assertEquals("您的账号已在其他设备登录，请重新登录",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text).text.toString())
    }

    /** J9: the agreement page, and back. */
    @Test
    fun agreementPage() {
        val main = startMain()
        main.navigate(R.id.signInFragment)
        idle()
        shown(main)!!.requireView().findViewById<View>(R.id.tv_account).performClick()
        idle()
        val page = shown(main) as AccountFragment
        // The agreement WebView must have loaded the agreement address that the test configures.
        assertEquals("http://agreement.example", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val toolbar = page.requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's first child is clicked as its navigation button, which must lead back to
        // sign-in.
        shadowOf(toolbar).let { toolbar.getChildAt(0).performClick() }
        idle()
        assertTrue(shown(main) is SignInFragment)
    }
}
