/*
 * Pairs a user id with a request id for a translator action.
 */
package com.example.neeyan.network

data class TranslatorActionRequest(
    val user_id: Long,
    val request_id: Long
)
