/*
 * Lets the user pick a purchase term and a payment method, then opens a completion dialog on pay.
 * Taps route through setBuyType and setPlayType, which store the choice in buyType or playType and
 * mirror it in the views' selected or checked state; the summary text comes from the bundle built
 * by arguments.
 */
package com.renrorex.fs.contents

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.os.bundleOf

import com.renrorex.fs.R
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.main.NavigationFragment
import com.renrorex.fs.main.lazyFast

class BuyFragment : NavigationFragment() {

    override var layoutId = R.layout.frg_buy
    private var BUY_TYPE_SINGLE = 0
    private val BUY_TYPE_MONTH = 1
    private val BUY_TYPE_YEAR = 2
    private var WECHAT = 0
    private val ALIPLAY = 1

    private var buyType = 0
    private var playType = 0

    companion object {
        const val KEY_SUMARRY = "sm"
        /**
         * A null model stores a null description under KEY_SUMARRY, which the getString read in
         * onInit turns into an empty string.
         */
        fun arguments(data: ContentListModel.ContentModel?) =
            bundleOf(KEY_SUMARRY to data?.descr)
    }


    override fun onInit(view: View, savedInstanceState: Bundle?) {
        super.onInit(view, savedInstanceState)
        // default buy single
        setBuyType(BUY_TYPE_SINGLE)

        requireView().findViewById<TextView>(R.id.text_wechat).setOnClickListener {
            setPlayType(WECHAT)
        }

        requireView().findViewById<TextView>(R.id.text_aliplay).setOnClickListener {
            setPlayType(ALIPLAY)
        }

        requireView().findViewById<BuyTypeItemView>(R.id.item_single).setOnClickListener {
            setBuyType(BUY_TYPE_SINGLE)
        }

        requireView().findViewById<BuyTypeItemView>(R.id.item_month).setOnClickListener {
            setBuyType(BUY_TYPE_MONTH)
        }

        requireView().findViewById<BuyTypeItemView>(R.id.item_year).setOnClickListener {
            setBuyType(BUY_TYPE_YEAR)
        }

        requireView().findViewById<Button>(R.id.button_pay).setOnClickListener {
            // Passes true for the month or year terms and false for single.
            dialog.show(buyType != BUY_TYPE_SINGLE)
        }

        requireView().findViewById<TextView>(R.id.item_down_state_complete_content).text =
            arguments?.getString(KEY_SUMARRY, "")
    }


    /**
     * Built on the first pay tap, not at construction, and needs an attached context at that
     * moment.
     */
    private val dialog by lazyFast { BuyDoneDialog(context!!) }

    /**
     * Exactly one of the three items ends up selected when value is one of the BUY_TYPE constants;
     * any other value clears all three.
     */
    private fun setBuyType(value: Int) {
        buyType = value
        requireView().findViewById<BuyTypeItemView>(R.id.item_single).isSelected =
            value == BUY_TYPE_SINGLE
        requireView().findViewById<BuyTypeItemView>(R.id.item_month).isSelected =
            value == BUY_TYPE_MONTH
        requireView().findViewById<BuyTypeItemView>(R.id.item_year).isSelected =
            value == BUY_TYPE_YEAR
    }

    /**
     * playType starts at 0, equal to WECHAT, but neither checkbox is set until the first payment
     * method tap.
     */
    private fun setPlayType(value: Int) {
        playType = value
        requireView().findViewById<CheckBox>(R.id.checkbox_wechat).isChecked = value == WECHAT
        requireView().findViewById<CheckBox>(R.id.checkbox_aliplay).isChecked = value == ALIPLAY
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
