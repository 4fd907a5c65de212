/*
 * Describes one thread message: its own id, owning request id, source, text and datetime.
 */
package com.example.neeyan.network

data class UrgentThreadMessageDto(
    val id: Long,
    val request_id: Long,
    val source: String,
    val message: String,
    val datetime: String
)
