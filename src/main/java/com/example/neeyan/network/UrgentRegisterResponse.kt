/*
 * Pairs a result code string with the Long id of a registered request.
 */
package com.example.neeyan.network

data class UrgentRegisterResponse(
    val ret_val: String,
    val request_id: Long
)
