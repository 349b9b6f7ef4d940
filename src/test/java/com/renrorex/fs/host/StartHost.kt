package com.renrorex.fs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrorex.fs.TestServer
import com.renrorex.fs.idle
import com.renrorex.fs.startMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's host here: starts the server replacement and SplashActivity, follows it to MainActivity, prints the texts on screen
 * and writes a screenshot to target/screenshots/main.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartHost {

    @Test
    fun start() {
        println("Server replacement at ${TestServer.server.baseUrl()}")
        val main = startMain()
        repeat(20) { idle() }
        val root = main.window.decorView
        println("Screen of ${main.javaClass.simpleName}:")
        texts(root).forEach { println("  $it") }
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("screenshots/main.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
