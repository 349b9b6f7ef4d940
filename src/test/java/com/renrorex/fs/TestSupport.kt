package com.renrorex.fs

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The permissions BaseActivity checks, granted as a user of the device would. */
fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
)

/** Runs what is due and a few frames. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

/**
 * Frames come only as the clock moves, 16 ms apart as on a device; otherwise idle() would run an
 * endless view animation (the first-launch guide) frame after frame.
 */
fun frameDelay() {
    org.robolectric.shadows.ShadowChoreographer.setPaused(true)
    org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
}

/**
 * The host's part of FileDownloader: Robolectric runs no service by itself, so the download service
 * the app starts (in its own process, see filedownloader.properties) is created and started here.
 */
fun bindDownloadService() {
    // the device's storage has room (Robolectric reports none), as FileDownloader checks once it knows a file's size
    org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
    val app = RuntimeEnvironment.getApplication()
    val cls = com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService::class.java
    org.robolectric.Robolectric.buildService(cls, android.content.Intent(app, cls)).create().startCommand(0, 1)
}

/**
 * The server replacement, started once for the whole run on a free port; the app's base URL setting
 * points at it. The system property outlives Robolectric's class loaders, so every test class
 * shares one server.
 */
object TestServer {
    val server: com.renrorex.fs.server.FsServer by lazy {
        synchronized(System.getProperties()) {
            (System.getProperties()["fs.test.server"] as? com.renrorex.fs.server.FsServer)
                ?: com.renrorex.fs.server.FsServer.start(0).also {
                    System.getProperties()["fs.test.server"] = it
                    System.setProperty("fs.api.base", it.baseUrl())
                }
        }
    }
}

/** Idles the main looper until cond holds, while the server answers on other threads. */
fun waitFor(what: String = "condition", cond: () -> Boolean) {
    repeat(300) {
        idle()
        if (cond()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Starts the app from SplashActivity, with the host's parts in place, and returns the MainActivity it opens. */
fun startMain(): com.renrorex.fs.main.MainActivity {
    resetAppState()
    TestServer.server
    grantPermissions()
    bindDownloadService()
    frameDelay()
    val splash = org.robolectric.Robolectric.buildActivity(com.renrorex.fs.main.SplashActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    val main = org.robolectric.Robolectric.buildActivity(com.renrorex.fs.main.MainActivity::class.java,
        shadowOf(splash).nextStartedActivity).setup().get()
    idle()
    return main
}

/**
 * Robolectric gives each test a new Application but keeps static state: the signed-in account, the
 * App flags, the EventBus subscribers of earlier tests' screens, the download queue and the stored
 * downloads are set back to a fresh start.
 */
fun resetAppState() {
    com.renrorex.fs.account.Account.signout()
    com.renrorex.fs.main.App.HOME_INDEX = 1
    com.renrorex.fs.main.App.canPlay = false
    com.renrorex.fs.main.App.canDown = false
    com.renrorex.fs.main.App.hasNetWork = true
    com.renrorex.fs.main.App.is2g3g4g = false
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    com.renrorex.fs.Utils.FileDownloadManager.downQueue?.clear()
    com.renrorex.fs.main.App.boxStore.boxFor(com.renrorex.fs.contents.bean.MediaData::class.java).removeAll()
}

/** The destination shown by the main navigation host. */
fun shown(main: com.renrorex.fs.main.MainActivity): androidx.fragment.app.Fragment? =
    main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

/** Opens the content sheet as a tap on its handle does, and waits for the list of the current page. */
fun openContentList(main: com.renrorex.fs.main.MainActivity): com.renrorex.fs.contents.ContentListFragment {
    main.findViewById<android.view.View>(R.id.sheet_behavior_view).performClick()
    repeat(10) { idle() }
    val list = main.supportFragmentManager.findFragmentById(R.id.fragment1)!!.childFragmentManager.primaryNavigationFragment
        as com.renrorex.fs.contents.ContentListFragment
    waitFor("content list") { list.adapter.items!!.isNotEmpty() }
    return list
}

/** The item view at position of the content list, scrolled into sight. */
fun contentItem(list: com.renrorex.fs.contents.ContentListFragment, position: Int): com.renrorex.fs.contents.adapter.NewContentItemView {
    val recycler = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview_new)
    recycler.scrollToPosition(position)
    waitFor("item $position") { recycler.findViewHolderForAdapterPosition(position) != null }
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView as com.renrorex.fs.contents.adapter.NewContentItemView
}

/** Signs in on the sign-in screen shown by main, as a user does, with the code the server sent. */
fun signInOnScreen(main: com.renrorex.fs.main.MainActivity, phone: String) {
    val v = (shown(main) as com.renrorex.fs.account.SignInFragment).requireView()
    v.findViewById<android.widget.EditText>(R.id.edit_phone).setText(phone)
    v.findViewById<android.view.View>(R.id.send_code).performClick()
    waitFor("sms code") { TestServer.server.smsCode(phone, 1) != null }
    v.findViewById<android.widget.EditText>(R.id.edit_vCode).setText(TestServer.server.smsCode(phone, 1))
    v.findViewById<android.view.View>(R.id.checkbox_agree).performClick()
    v.findViewById<android.view.View>(R.id.button_login).performClick()
    waitFor("sign-in") { com.renrorex.fs.account.Account.isLogin() && shown(main) !is com.renrorex.fs.account.SignInFragment }
}

/** Signs phone in on the server from another device; returns that device's token. */
fun serverLogin(phone: String): String {
    val http = okhttp3.OkHttpClient()
    fun post(path: String, vararg fields: Pair<String, String>): okhttp3.Response {
        val body = okhttp3.FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = okhttp3.Request.Builder().url(TestServer.server.baseUrl() + path).post(body).build()
        return http.newCall(com.renrorex.fs.api.RetrofitFactory.signAndToJsonBody(request)).execute()
    }
    post("v1/sms", "phone" to phone, "type" to "1").close()
    return post("v1/login", "phone" to phone, "code" to TestServer.server.smsCode(phone, 1)).use { it.header("token")!! }
}

/** Sends the connectivity broadcast a network change brings: connected (mobile or Wi-Fi) or gone. */
fun networkChange(context: android.content.Context, connected: Boolean, mobile: Boolean = false) {
    val state = if (connected) android.net.NetworkInfo.DetailedState.CONNECTED else android.net.NetworkInfo.DetailedState.DISCONNECTED
    val type = if (mobile) android.net.ConnectivityManager.TYPE_MOBILE else android.net.ConnectivityManager.TYPE_WIFI
    val info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(state, type, 0, connected,
        if (connected) android.net.NetworkInfo.State.CONNECTED else android.net.NetworkInfo.State.DISCONNECTED)
    @Suppress("DEPRECATION")
    context.sendBroadcast(android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info))
    idle()
}

/** Starts the app and signs phone in on the sign-in screen. */
fun startSignedIn(phone: String): com.renrorex.fs.main.MainActivity {
    val main = startMain()
    main.navigate(R.id.signInFragment)
    idle()
    signInOnScreen(main, phone)
    return main
}
