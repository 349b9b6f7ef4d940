/*
 * Exercises the My profile screen after signing in with a phone number: editing the nickname and
 * gender, then changing the avatar from the album and from the camera. Both avatar rounds follow
 * the same chain. The app starts a picker for a result, the test plays the picker's answer back,
 * and the app starts uCrop. The test then runs that crop activity for real, returns its result,
 * and checks the server record, the stored model and the shown bitmap. Server state is read
 * through the test server's user map.
 */
package com.renrorex.fs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renrorex.fs.account.Account
import com.renrorex.fs.main.MainActivity
import com.renrorex.fs.profile.myprofile.MyProfileFragment
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MyProfileTest {

    /**
     * Signs in, moves to the profile tab and opens My profile; the cast fails the test if another
     * screen is shown.
     */
    private fun openMyProfile(phone: String): Pair<MainActivity, MyProfileFragment> {
        val main = startSignedIn(phone)
        main.navigate(R.id.profileFragment)
        idle()
        main.findViewById<View>(R.id.item_profile).performClick()
        idle()
        return main to shown(main) as MyProfileFragment
    }

    /**
     * Focuses the field first, sets the text, then sends Enter, the key that ends the edit.
     */
    private fun enterName(edit: EditText, name: String) {
        edit.requestFocus()
        edit.setText(name)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Finds the server's user by phone; first throws if no user has it.
     */
    private fun user(phone: String) = TestServer.server.users.values.first { it.phone == phone }

    /** J11: nickname saved when the keyboard hides (an emptied one comes back), and the gender picked. */
    @Test
    fun nicknameAndGender() {
        val (_, frg) = openMyProfile("13800000020")
        val v = frg.requireView()
        val edit = v.findViewById<EditText>(R.id.edit_nickname)
        // The default nickname ends with the phone's last four digits, 0020.
        assertEquals("用户0020", edit.text.toString())
        enterName(edit, "Forest fan")
        waitFor("nickname saved") { Account.getUserModel().value!!.nickName == "Forest fan" }
        assertEquals("Forest fan", user("13800000020").nickName)

        enterName(edit, "")
        idle()
        assertEquals("Forest fan", edit.text.toString())

        v.findViewById<View>(R.id.gender_current_text).performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.gender_ground).visibility)
        v.findViewById<View>(R.id.gender_list_female).performClick()
        waitFor("gender saved") { Account.getUserModel().value!!.gender == 0 }
        assertEquals(0, user("13800000020").sex)
        assertEquals("Female", v.findViewById<TextView>(R.id.gender_current_text).text.toString())
    }

    /** J11: avatar from the album, then from the camera, cropped square by uCrop, uploaded, shown and kept. */
    @Test
    fun avatarPickCropUpload() {
        val (main, frg) = openMyProfile("13800000021")
        val avatar = frg.requireView().findViewById<ImageView>(R.id.avatar)
        // Each source paints its picture a different solid colour, so the shown avatar can prove
        // which round it came from.
        for ((source, colour) in listOf(R.id.select_by_album to 0xFF2E7D6B.toInt(), R.id.select_by_capture to 0xFFC62828.toInt())) {
            // The server's avatar before this round, so the upload wait sees a change rather than
            // the previous round's value.
            val uploaded = user("13800000021").avatar
            avatar.performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
            val request = shadowOf(main).nextStartedActivityForResult
            // A 120 by 80 picture, wider than tall, so a square result proves the crop happened.
            val picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            if (source == R.id.select_by_album) {
                assertEquals(Intent.ACTION_PICK, request.intent.action)
                assertEquals("image/*", request.intent.type)
                // the gallery app hands back a picture
                val file = File(main.cacheDir, "picked.png")
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
                // the camera app writes its photo where the app asked
                main.contentResolver.openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
                    .use { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
            }
            idle()

            val crop = shadowOf(main).nextStartedActivityForResult
            assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
            val ucrop = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
            val cropView = ucrop.findViewById<com.yalantis.ucrop.view.UCropView>(com.yalantis.ucrop.R.id.ucrop).cropImageView
            // The crop action needs the image loaded, laid out and scaled; the extra idles let
            // that settle.
            waitFor("image in cropper") { cropView.drawable != null && cropView.width > 0 && cropView.currentScale > 0f }
            repeat(5) { idle() }
            ucrop.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop))
            waitFor("cropped") { ucrop.isFinishing }
            // Hands uCrop's own result code and data back to the main activity, as the system
            // would.
            shadowOf(main).receiveResult(crop.intent, shadowOf(ucrop).resultCode, shadowOf(ucrop).resultIntent)

            waitFor("avatar uploaded") { user("13800000021").avatar != uploaded }
            // Both rounds keep the same file name, so this checks where the avatar is stored,
            // while the colour check below tells the rounds apart.
            waitFor("avatar kept") { Account.getUserModel().value!!.avatar!!.endsWith("avatar_cache.jpg") }
            val cropped = android.graphics.BitmapFactory.decodeFile(File(main.externalCacheDir, "avatar_cache.jpg").path)
            assertEquals(cropped.width, cropped.height)
            assertTrue(!ShadowDialog.getLatestDialog().isShowing)
            // the picture just chosen is the one shown
            waitFor("avatar shown") {
                val shown = (avatar.drawable as? BitmapDrawable)?.bitmap
                // Takes the centre pixel and compares red, green and blue, the bytes at shifts 16,
                // 8 and 0, with room for JPEG loss. A channel of 200 against 210 differs by 10 and
                // passes; 200 against 230 fails.
                shown != null && shown.getPixel(shown.width / 2, shown.height / 2).let { p ->
                    listOf(16, 8, 0).all { abs((p shr it and 255) - (colour shr it and 255)) < 24 }
                }
            }
        }
    }
}
