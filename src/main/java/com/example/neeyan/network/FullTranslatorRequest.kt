/*
 * JSON model of a translator request's full details; with no SerializedName, Gson matches the
 * snake_case property names to JSON keys as written.
 */
package com.example.neeyan.network

data class FullTranslatorRequest(
    val id: Long,
    val date: String,
    val time: String,
    val duration: Float,
    val address: String,
    val location: String,
    val comment: String,
    val state: String,
    val translator_info: Boolean,
    val translator_gender: String,
    val translator_first_name: String,
    val translator_last_name: String,
    val translator_phone_number: String,
)
