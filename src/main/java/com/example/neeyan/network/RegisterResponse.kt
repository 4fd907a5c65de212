/*
 * Gson maps the ret_val and user_id keys here; userId is nullable.
 */
package com.example.neeyan.network

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("ret_val")
    val retVal: String,
    @SerializedName("user_id")
    val userId: Long?
)
