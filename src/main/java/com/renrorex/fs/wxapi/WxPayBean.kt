package com.renrorex.fs.wxapi

/**
 * WeChat app-pay parameters, as the server's v1/pay answers them.
 */
class WxPayBean {
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
}
