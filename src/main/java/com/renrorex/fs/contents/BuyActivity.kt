/*
 * Screen for buying a membership plan. The presenter loads the plan list, which fills the monthly
 * and yearly items, and the pay button asks the presenter to create an order for the selected
 * plan. When the order number arrives, onOrderCreat requests Alipay or WeChat payment data for the
 * chosen method, then launches that SDK. A PayEvent on EventBus shows the done dialog, whose
 * confirm button closes the screen; the activity is registered from onCreate to onDestroy.
 */
package com.renrorex.fs.contents

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alipay.sdk.app.PayTask
import com.renrorex.fs.R
import com.renrorex.fs.contents.presenter.ContentListModel
import com.renrorex.fs.contents.presenter.VipListModel
import com.renrorex.fs.contents.presenter.VipListPresenter
import com.renrorex.fs.contents.presenter.VipListView
import com.renrorex.fs.event.PayEvent
import com.renrorex.fs.main.App
import com.renrorex.fs.main.lazyFast
import com.renrorex.fs.ui.BaseActivity
import com.renrorex.fs.wxapi.WxPayBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.schedulers.Schedulers

class BuyActivity : BaseActivity(), VipListView {
    /**
     * Holds BUY_TYPE_MONTH (1) or BUY_TYPE_YEAR (3) and is passed unchanged to creatOrder as the
     * plan code; it stays 0 only until onCreate calls setBuyType.
     */
    private var buyType = 0
    private val WECHAT = 1
    private val ALIPLAY = 2
    private val BUY_TYPE_MONTH = 1
    private val BUY_TYPE_YEAR = 3
    var list: List<VipListModel.VipModel>? = ArrayList()
    /**
     * Created on first access, with this activity as both the context and the view that receives
     * the callbacks.
     */
    private val presenter by lazyFast {
        VipListPresenter(this, this)
    }

    override fun onComplete() {
        super<VipListView>.onComplete()
    }

    override fun onError(error: Throwable) {
        super<VipListView>.onError(error)
    }

    override fun onLoading() {
        super<VipListView>.onLoading()
    }

    override fun onMessage(msg: String, code: Int) {
        super<VipListView>.onMessage(msg, code)
    }

    private val dialog by lazyFast {
        BuyDoneDialog(this)
    }
    /**
     * Starts as WECHAT without a call to setPlayType, so the checkboxes keep their layout state
     * until a method label is tapped.
     */
    private var playType = WECHAT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the layout is set up so that any PayEvent posted while the screen
        // exists reaches onPayEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_buy)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Values of App.HOME_INDEX other than 1, 2 or 3 keep the background image from the layout.
        when (App.HOME_INDEX) {
            1 -> {
                findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_00)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_01)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_background).setImageResource(R.mipmap.image_02)
            }
        }
        // onVipList later reads buyType to decide which plan's interests replace the summary text.
        presenter.getList()
        setBuyType(BUY_TYPE_MONTH)
        findViewById<TextView>(R.id.text_wechat).setOnClickListener {
            setPlayType(WECHAT)
        }
        findViewById<TextView>(R.id.text_aliplay).setOnClickListener {
            setPlayType(ALIPLAY)
        }
        findViewById<BuyTypeItemView>(R.id.item_month).setOnClickListener {
            setBuyType(BUY_TYPE_MONTH)
        }
        findViewById<BuyTypeItemView>(R.id.item_year).setOnClickListener {
            setBuyType(BUY_TYPE_YEAR)
        }
        findViewById<Button>(R.id.button_pay).setOnClickListener {
            // Only the plan code is sent here; the pay method is read later, in onOrderCreat, when
            // the order number comes back.
            presenter.creatOrder(buyType)
        }
        val intent = intent
        intent?.let {
            // Shows the summary passed by open(), or empty text when the extra is missing;
            // onVipList overwrites it with the selected plan's interests.
            findViewById<TextView>(R.id.item_down_state_complete_content).setText(it.getStringExtra(KEY_SUMARRY) ?: "")

        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Keeps exactly one of the two items selected; it does not change the interests text.
     */
    private fun setBuyType(value: Int) {
        buyType = value
        findViewById<BuyTypeItemView>(R.id.item_month).isSelected = value == BUY_TYPE_MONTH
        findViewById<BuyTypeItemView>(R.id.item_year).isSelected = value == BUY_TYPE_YEAR
    }

    private fun setPlayType(value: Int) {
        playType = value
        findViewById<CheckBox>(R.id.checkbox_wechat).isChecked = value == WECHAT
        findViewById<CheckBox>(R.id.checkbox_aliplay).isChecked = value == ALIPLAY
    }

    /**
     * Expects a non-null list with at least two entries, where index 0 fills the monthly item and
     * index 1 the yearly item. Whole prices lose their decimal part, so 30.0 shows as "30", while
     * 29.9 stays "29.9".
     */
    override fun onVipList(list: List<VipListModel.VipModel>?) {
        this.list = list
        findViewById<BuyTypeItemView>(R.id.item_month).setItemOldPrice(
            if (isIntegerValue(list!!.get(0).androidPrice))
                list!!.get(0).androidPrice.toInt().toString()
            else list!!.get(0).androidPrice.toString()
        )
        findViewById<BuyTypeItemView>(R.id.item_month).setItemPrice(
            if (isIntegerValue(list!!.get(0).androidSalePrice))
                list!!.get(0).androidSalePrice.toInt().toString()
            else list!!.get(0).androidSalePrice.toString()
        )
        findViewById<BuyTypeItemView>(R.id.item_month).setItemTitle(
            list!!.get(0).typeName
        )
        findViewById<BuyTypeItemView>(R.id.item_year).setItemOldPrice(
            if (isIntegerValue(list!!.get(1).androidPrice))
                list!!.get(1).androidPrice.toInt().toString()
            else list!!.get(1).androidPrice.toString()
        )
        findViewById<BuyTypeItemView>(R.id.item_year).setItemPrice(
            if (isIntegerValue(list!!.get(1).androidSalePrice))
                list!!.get(1).androidSalePrice.toInt().toString()
            else list!!.get(1).androidSalePrice.toString()
        )
        findViewById<BuyTypeItemView>(R.id.item_year).setItemTitle(
            list!!.get(1).typeName

        )
        // Shows the interests of whichever plan is selected when the list arrives; any other
        // buyType leaves the text unchanged.
        when (buyType) {
            BUY_TYPE_MONTH -> {
                findViewById<TextView>(R.id.item_down_state_complete_content).setText(
                    list!!.get(0).interests
                )

            }
            BUY_TYPE_YEAR -> {
                findViewById<TextView>(R.id.item_down_state_complete_content).setText(
                    list!!.get(1).interests
                )
            }
        }
    }

    /**
     * Any playType other than WECHAT or ALIPLAY requests no payment.
     */
    override fun onOrderCreat(orderNo: String) {
        if (playType == WECHAT)
            presenter.payWeChat(orderNo)
        else if (playType == ALIPLAY)
            presenter.payAlipay(orderNo)

    }

    override fun onPayAlipay(orderInfo: String) {
        aliPay(orderInfo)
    }

    override fun onPayWeChat(wxPayBean: WxPayBean) {
        weChatPay(wxPayBean)
    }


    /**
     * The parameter receives the order info string from onPayAlipay. payV2 blocks, so subscribeOn
     * moves it to the io scheduler. Only a resultStatus of "9000" posts PayEvent(true); every
     * other status does nothing here.
     */
    private fun aliPay(orderNo: String) {
        Observable.create<Map<String, String>> { subscriber ->
            val result = PayTask(this).payV2(
                orderNo, true
            )
            subscriber.onNext(result)
        }.observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe {
            if (it["resultStatus"].equals("9000")) {
                var result = it["result"]
                EventBus.getDefault().post(PayEvent(true))
            }
        }
    }

    /**
     * Builds the WeChat pay request from the fields the server returned, with a fixed package
     * value. No result is handled here, because this method sends the request without waiting for
     * a reply.
     */
    private fun weChatPay(payBean: WxPayBean) {
        var iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(getString(R.string.weixin_app_id)); //注册appid
        var request = PayReq();
        request.appId = payBean.appid;
        request.partnerId = payBean.partnerid;
        request.prepayId = payBean.prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payBean.noncestr;
        request.timeStamp = payBean.timestamp;
        request.sign = payBean.sign;
        iwxapi.sendReq(request);//发送调起微信的请求
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, even when aliPay posts it from an io
     * thread. The dialog shows the member wording, and confirm both dismisses it and finishes the
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        dialog.show(true)
        dialog.findViewById<TextView>(R.id.button_confirm).setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Returns true when truncating to Long loses nothing: 30.0 becomes 30, then 30.0, which is
     * equal; 29.9 becomes 29, then 29.0, which is not.
     */
    fun isIntegerValue(d: Double) = d.toLong() + 0.0 == d


    companion object {
        private const val KEY_SUMARRY = "sm"
        /**
         * Passes the content's descr as the summary extra; a null data puts a null extra, which
         * onCreate shows as empty text.
         */
        fun open(content: Context, data: ContentListModel.ContentModel?) {
            val intent = Intent(content, BuyActivity::class.java)
            intent.putExtra(KEY_SUMARRY,data?.descr )
            content.startActivity(intent)
        }
    }

}
