/*
 * Login reply holding a status string and a non-null numeric id.
 */
package com.example.neeyan.network

data class SimpleLoginResponse (
    val ret_val: String,
    val id: Long
)
