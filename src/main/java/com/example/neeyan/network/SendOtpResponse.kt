/*
 * OTP send reply; otp_id and message default to null, bypass_otp is required.
 */
package com.example.neeyan.network

data class SendOtpResponse(
    val ret_val: String,
    val otp_id: Long? = null,
    val message: String? = null,
    val bypass_otp: Boolean
)
