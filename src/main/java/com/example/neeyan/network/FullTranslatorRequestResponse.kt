/*
 * Envelope pairing the server's ret_val field with one full request record.
 */
package com.example.neeyan.network

data class FullTranslatorRequestResponse(
    val ret_val: String,
    val data: FullTranslatorRequest
)
