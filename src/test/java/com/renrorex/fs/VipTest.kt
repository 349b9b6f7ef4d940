/*
 * Tests buying a membership end to end against the test server: it signs in, opens the buy screen
 * from the third content item, checks the plans the server sends, switches plan and payment
 * method, then feeds WeChat payment answers to the entry activity. BuyActivity is built from the
 * intent the list started, so the buy screen and the main screen share one run. The main screen's
 * list is emptied before the paid answer, so that it filling again shows the reload the
 * confirmation starts.
 */
package com.renrorex.fs

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.renrorex.fs.contents.BuyActivity
import com.renrorex.fs.contents.BuyTypeItemView
import com.renrorex.fs.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VipTest {

    /**
     * The three labels of a plan row: its name, a price and a price with the ￥ sign, e.g. "Month",
     * "18", "￥30".
     */
    private fun texts(item: BuyTypeItemView) =
        listOf(R.id.text, R.id.text2, R.id.text3).map { item.findViewById<TextView>(it).text.toString() }

    /** J19: plans from the server, plan and method choice, WeChat's unpaid and paid answers. */
    @Test
    fun buyMembership() {
        val main = startSignedIn("13800000050")
        val list = openContentList(main)
        contentItem(list, 2).findViewById<View>(R.id.button_buy).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("Creek 3: a recording of about three seconds, episode 3.", intent.getStringExtra("sm"))
        val buy = Robolectric.buildActivity(BuyActivity::class.java, intent).setup().get()
        val month = buy.findViewById<BuyTypeItemView>(R.id.item_month)
        val year = buy.findViewById<BuyTypeItemView>(R.id.item_year)
        // The plans arrive from the server after setup, so the rows are read only once the first
        // label holds a name.
        waitFor("plans") { texts(month)[0] == "Month" }
        assertEquals(listOf("Month", "18", "￥30"), texts(month))
        assertEquals(listOf("Year", "198.5", "￥360"), texts(year))
        assertEquals("Every programme unlocked for a month.", buy.findViewById<TextView>(R.id.item_down_state_complete_content).text.toString())
        assertTrue(month.isSelected && !year.isSelected)

        year.performClick()
        assertTrue(year.isSelected && !month.isSelected)
        buy.findViewById<View>(R.id.text_aliplay).performClick()
        assertTrue(buy.findViewById<CheckBox>(R.id.checkbox_aliplay).isChecked && !buy.findViewById<CheckBox>(R.id.checkbox_wechat).isChecked)
        buy.findViewById<View>(R.id.button_pay).performClick()
        buy.findViewById<View>(R.id.text_wechat).performClick()
        buy.findViewById<View>(R.id.button_pay).performClick()
        // Sleeping between idles gives the server's threads time to answer the pay request before
        // the dialog check below.
        repeat(30) { idle(); Thread.sleep(10) }
        // no payment app answers here: nothing is granted
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // WeChat's answers reach its entry screen: unpaid, then paid
        (list.adapter.items as MutableList).clear()
        for (code in listOf(BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK)) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { errCode = code })
            assertTrue(entry.isFinishing)
            idle()
            // Only ERR_OK leaves a dialog; after ERR_USER_CANCEL none has been shown since the
            // earlier check, so the latest dialog is still null.
            assertEquals(code == BaseResp.ErrCode.ERR_OK, ShadowDialog.getLatestDialog() != null)
        }
        idle()
        val done = ShadowDialog.getLatestDialog()
        assertEquals("恭喜您成为会员", done.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals("已解锁全部声音", done.findViewById<TextView>(R.id.text2).text.toString())
        done.findViewById<View>(R.id.button_confirm).performClick()
        assertTrue(buy.isFinishing)
        // The list was emptied above, so 10 items can only come from a reload after the
        // confirmation.
        waitFor("list reloaded") { list.adapter.items!!.size == 10 }
    }
}
