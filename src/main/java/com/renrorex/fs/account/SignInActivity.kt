/*
 * Shows the sign-in layout with a background image chosen from App.HOME_INDEX.
 */
package com.renrorex.fs.account

import android.os.Bundle
import android.widget.ImageView
import com.renrorex.fs.R
import com.renrorex.fs.main.App
import com.renrorex.fs.ui.BaseActivity

class SignInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // 根据 HOME_INDEX 设置背景图片
        when (App.HOME_INDEX) {
            // Only the values 1 to 3 change the image; any other index keeps whatever image the
            // layout defines.
            1 -> findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_00)
            2 -> findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_01)
            3 -> findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_02)
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }
}
