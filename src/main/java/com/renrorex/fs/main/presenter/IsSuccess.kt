/*
 * True only when a response code equals ApiCode's success code.
 */
package com.renrorex.fs.main.presenter

import com.renrorex.fs.api.ApiCode

fun isSuccess(code: Int) = code == ApiCode.CODE_SUCCESS
