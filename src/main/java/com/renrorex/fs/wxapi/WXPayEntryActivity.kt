/*
 * Hands each launching or new intent to an IWXAPI built with the app id from resources, and the
 * SDK answers through onReq or onResp. A pay response with ERR_OK posts PayEvent(true) on the
 * default EventBus, other responses post nothing, and every response closes the screen.
 */
package com.renrorex.fs.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renrorex.fs.R
import com.renrorex.fs.event.PayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat starts with the answer to BuyActivity's PayReq; a paid answer posts PayEvent.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id))
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests are ignored.
     */
    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(PayEvent(true))
        }
        finish()
    }
}
