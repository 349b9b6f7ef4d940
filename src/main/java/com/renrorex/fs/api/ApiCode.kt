/*
 * Integer constants naming failure, success and two account-session result codes.
 */
package com.renrorex.fs.api

object ApiCode {

    const val CODE_FAIL = -1

    const val CODE_SUCCESS = 0

    /**
     * 令牌无效
     */
    const val CODE_TOKEN_INVALID = 90000

    /**
     * 异地登录
     */
    const val CODE_ELSEWHERE_SIGNIN = 90001
}
