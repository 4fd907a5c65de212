/*
 * Describes a translator booking: applicant id, date, time, duration, address, location and
 * comment.
 */
package com.example.neeyan.network

data class RegisterTranslatorRequest(
    val applicant: Long,
    val date: String,
    val time: String,
    val duration: Float,
    val address: String,
    val location: String,
    val comment: String
)
