/*
 * Describes one translator request by id, schedule, duration, address and state.
 */
package com.example.neeyan.network

data class TranslatorRequest(
    val id: Long,
    val date: String,
    val time: String,
    val duration: Float,
    val address: String,
    val state: String
)
