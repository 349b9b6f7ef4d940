package com.renrorex.fs.main.presenter

/**
 * The server's envelope: code 0 is success (see ApiCode), message is shown to the user.
 */
data class Result<T>(
    val code: Int = -1,
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null
)
