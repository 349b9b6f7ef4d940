/*
 * Inflates the same profile layout as ProfileActivity inside a navigation fragment and sets the
 * background from App.HOME_INDEX when the view is initialised; the remaining overrides only call
 * super.
 */
package com.renrorex.fs.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.renrorex.fs.R
import com.renrorex.fs.main.App
import com.renrorex.fs.main.NavigationFragment

class ProfileActivityFtagment : NavigationFragment() {
    override var layoutId: Int = R.layout.activity_profile

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)

        val index = App.HOME_INDEX

        // HOME_INDEX is read on each onInit, so a recreated view picks up a changed value; values
        // outside 1 to 3 keep the layout's background.
        when(index){
            1->requireView().findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_00)
            2->requireView().findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_01)
            3->requireView().findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_02)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()


    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
