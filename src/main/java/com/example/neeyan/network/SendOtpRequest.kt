/*
 * Holds the single phone number that an OTP send request carries.
 */
package com.example.neeyan.network

data class SendOtpRequest(
    val phone_number: String
)
