/*
 * On creation, records a start time, asks for runtime permissions and makes the status bar
 * translucent. ACTION_DOWN touches that arrive too soon after the last accepted one are dropped,
 * using lastTime, which onCreate and isFastClick share. Back and up presses go to the
 * NavController in nav_host_fragment first, and fall back to default handling when that host is
 * missing or cannot navigate up.
 */
package com.renrorex.fs.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.NavHostFragment
import com.renrorex.fs.R
import com.renrorex.fs.Utils.StatusBarUtil

open class BaseActivity : AppCompatActivity() {
    /**
     * Time in ms of the last accepted touch-down. It is seeded in onCreate, so touches in the
     * first 500 ms after creation are dropped.
     */
    var lastTime: Long = 0

    /**
     * The whole set is requested at once, though only four of these are checked before asking.
     */
    private val mPermissionList = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.SYSTEM_ALERT_WINDOW,
        Manifest.permission.READ_LOGS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.SET_DEBUG_APP,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.WRITE_SECURE_SETTINGS
    )

    val oContext: BaseActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.lastTime = System.currentTimeMillis()
        this.requestMail()
        StatusBarUtil.setTranslucentStatus(this)
    }

    fun requestMail(): Boolean {
        // Grant results are 0 when granted and -1 when denied, so the sum is 0 only if all four
        // are granted. For example, 0+0-1+0 = -1 triggers the request for the whole list. Below
        // Android M it returns true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && oContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
            + oContext.checkSelfPermission(android.Manifest.permission.CALL_PHONE)
            + oContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            + oContext.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, mPermissionList, 101)
            return false
        }
        return true
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 101, which matches requestMail, is inspected, and only its first
        // result.
        if (requestCode == 101 && grantResults.size > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            val i = grantResults[0]
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Swallows touch-down events arriving within 500 ms of the previous one.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && isFastClick()) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * lastTime moves only on an accepted touch. With lastTime 1000, a down at 1300 is dropped and
     * leaves it at 1000, while a down at 1600 (600 > 500) passes and sets it to 1600.
     */
    private fun isFastClick(): Boolean {
        val time = System.currentTimeMillis()
        if (time - this.lastTime > 500) {
            this.lastTime = time
            return false
        }
        return true
    }

    fun Log(msg: String) {
        android.util.Log.e(
            this.localClassName,
            msg
        )
    }


    override fun onBackPressed() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (navHostFragment != null) {
            val controller = NavHostFragment.findNavController(navHostFragment)
            // navigateUp returns false when there is nothing to pop, and control then falls
            // through to the default back handling.
            if (controller.navigateUp()) {
                return
            }
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) ?: return super.onSupportNavigateUp()
        return NavHostFragment.findNavController(host).navigateUp()
    }
}
