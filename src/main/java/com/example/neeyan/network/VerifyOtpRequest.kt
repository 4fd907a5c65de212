/*
 * Pairs a numeric otp_id with its otp_code string; both are required and non-null.
 */
package com.example.neeyan.network

data class VerifyOtpRequest(
    val otp_id: Long,
    val otp_code: String
)
