/*
 * Groups a request id with source, message and datetime strings for one message.
 */
package com.example.neeyan.network

data class UrgentSendMessageRequest(
    val request_id: Long,
    val source: String,
    val message: String,
    val datetime: String
)
