/*
 * Carries one required string, ret_val, as the whole user-info response payload.
 */
package com.example.neeyan.network

data class UserInfoResponse(
    val ret_val: String
)
