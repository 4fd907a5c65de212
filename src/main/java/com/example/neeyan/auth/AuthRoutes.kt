/*
 * Route patterns for the sign-in screens; the braces mark path arguments that are filled in when
 * navigating.
 */
package com.example.neeyan.auth

object AuthRoutes {
    const val PHONE = "auth/phone"
    const val OTP_WITH_ARGS = "auth/otp/{phone}/{otpId}"
    const val PROFILE_INFO_WITH_ARGS = "auth/profile_info/{phone}/{otpId}"
    const val TRANSLATOR_LOGIN = "auth/translator_login"
    const val ROLE = "auth/role"
}
