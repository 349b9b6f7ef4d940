/*
 * Lets a response code be checked as code.isSuccess().
 */
package com.renrorex.fs.main.presenter

fun Int.isSuccess() = isSuccess(this)
