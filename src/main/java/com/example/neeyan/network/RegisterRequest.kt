/*
 * Carries the OTP id plus the chosen username and password for registration.
 */
package com.example.neeyan.network

data class RegisterRequest(
    val otp_id: Long,
    val username: String,
    val password: String,
    val confirm_password: String
)
