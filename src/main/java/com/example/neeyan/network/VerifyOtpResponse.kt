/*
 * Holds a required ret_val string plus an optional message that defaults to null.
 */
package com.example.neeyan.network

data class VerifyOtpResponse(
    val ret_val: String,
    val message: String? = null
)
