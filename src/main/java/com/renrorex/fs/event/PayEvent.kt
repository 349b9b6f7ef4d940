package com.renrorex.fs.event

/**
 * Posted when a purchase is paid.
 */
class PayEvent(val paid: Boolean)
