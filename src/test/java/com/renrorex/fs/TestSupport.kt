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
 * The host's part of FileDownloader: Robolectric binds no service by itself, so the real download
 * service is created here and handed to bindService.
 */
fun bindDownloadService() {
    val app = RuntimeEnvironment.getApplication()
    val cls = com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService::class.java
    val service = org.robolectric.Robolectric.buildService(cls).create().get()
    val binder = service.onBind(android.content.Intent(app, cls))
    shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, cls), binder)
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

/** Starts MainActivity as the splash screen does, with the host's parts in place. */
fun startMain(): com.renrorex.fs.main.MainActivity {
    TestServer.server
    grantPermissions()
    bindDownloadService()
    frameDelay()
    val main = org.robolectric.Robolectric.buildActivity(com.renrorex.fs.main.MainActivity::class.java).setup().get()
    idle()
    return main
}
