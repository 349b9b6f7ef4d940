/*
 * Callbacks the presenter invokes on success: the VIP list, a new order number and the WeChat or
 * Alipay payment data.
 */
package com.renrorex.fs.contents.presenter

import com.renrorex.fs.main.presenter.BaseView
import com.renrorex.fs.wxapi.WxPayBean

interface VipListView : BaseView {
    fun onVipList(data : List<VipListModel.VipModel>?)
    fun onOrderCreat(orderNo : String)
    fun onPayWeChat(wxPayBean : WxPayBean)
    fun onPayAlipay(orderInfo : String)
}
