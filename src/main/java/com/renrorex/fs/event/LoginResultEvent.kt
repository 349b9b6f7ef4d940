package com.renrorex.fs.event

/**
 * Tells which action (request code 1000 to 1003) asked for the sign-in that just finished.
 */
class LoginResultEvent(val resultCode: Int)
