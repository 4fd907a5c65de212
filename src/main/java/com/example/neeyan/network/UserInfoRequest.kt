/*
 * Holds a user's profile fields, where only user_id, first_name, last_name and phone_number are
 * non-null, so every other field may be null.
 */
package com.example.neeyan.network

data class UserInfoRequest(
    val user_id: Long,
    val first_name: String,
    val last_name: String,
    val national_code: String?,
    val gender: String?,
    val marital_status: String?,
    val birthday: String?,
    val birthplace: String?,
    val phone_number: String,
    val province: String?,
    val city: String?,
    val address: String?,
    val email: String?
)
