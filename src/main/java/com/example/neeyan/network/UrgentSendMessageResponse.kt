/*
 * Pairs a result code string with the Long id of a sent message.
 */
package com.example.neeyan.network

data class UrgentSendMessageResponse(
    val ret_val: String,
    val message_id: Long
)
