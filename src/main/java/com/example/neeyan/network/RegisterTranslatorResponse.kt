/*
 * Reply to a translator booking, giving a status string and request id.
 */
package com.example.neeyan.network

data class RegisterTranslatorResponse(
    val ret_val: String,
    val request_id: Long
)
