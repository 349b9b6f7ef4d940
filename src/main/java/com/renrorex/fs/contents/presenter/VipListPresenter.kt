/*
 * Runs each VIP request inside apiLaunch against the service from MainServicePresenter, awaits the
 * result and passes the data to a VipListView callback only when success is true. The result data
 * is logged whether or not the call succeeded. The payment calls take an order number like the one
 * onOrderCreat receives.
 */
package com.renrorex.fs.contents.presenter

import androidx.lifecycle.LifecycleOwner

import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.presenter.MainServicePresenter

class VipListPresenter(owner: LifecycleOwner, private val view : VipListView) : MainServicePresenter(owner, view){

    override fun getView(): VipListView {
        return view
    }

    fun getList(){
        apiLaunch {
            val result = getService().getVipList().await()
            if(result.success){
                // The list may be null, and the view gets it unchanged.
                view.onVipList(result.data)
            }
            ALog.p("result:${result.data}")
        }
    }

    fun creatOrder(goodsId : Int){
        apiLaunch {
            val result = getService().creatOrder(goodsId).await()
            if(result.success){
                // A successful response with null data throws here.
                view.onOrderCreat(result.data!!)
            }
            ALog.p("result:${result.data}")
        }
    }

    fun payAlipay(orderNo: String){
        apiLaunch {
            val result = getService().payAlipay(orderNo).await()
            if(result.success){
                view.onPayAlipay(result.data!!)
            }
            ALog.p("result:${result.data}")
        }
    }

    fun payWeChat(orderNo: String){
        apiLaunch {
            val result = getService().payWechat(orderNo).await()
            if(result.success){
                view.onPayWeChat(result.data!!)
            }
            ALog.p("result:${result.data}")
        }
    }

    /**
     * Keeps the base error handling and then also logs the error.
     */
    override fun onError(error: Throwable) {
        super.onError(error)
        log(error)
    }


}
