/*
 * Groups a request's id, date, time and status, all kept as plain strings.
 */
package com.example.neeyan.ui.services

data class RequestData(
    val requestId: String,
    val date: String,
    val time: String,
    val status: String
)
