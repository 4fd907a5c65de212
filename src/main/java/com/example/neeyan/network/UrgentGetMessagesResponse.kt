/*
 * Carries a result code, a state string and a list of thread messages.
 */
package com.example.neeyan.network

data class UrgentGetMessagesResponse(
    val ret_val: String,
    val state: String,
    val data: List<UrgentThreadMessageDto>
)
