/*
 * Shows the profile layout and picks its background image from the shared App.HOME_INDEX value,
 * read once when the activity is created.
 */
package com.renrorex.fs.profile

import android.os.Bundle
import android.widget.ImageView
import com.renrorex.fs.R
import com.renrorex.fs.main.App
import com.renrorex.fs.ui.BaseActivity

class ProfileActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val index = App.HOME_INDEX

        // Only 1, 2 and 3 map to an image; any other index leaves the background the layout sets.
        when(index){
            1->findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_00)
            2->findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_01)
            3->findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_02)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()


    }
}
