/*
 * Holds a result code string together with a list of TranslatorRequest entries.
 */
package com.example.neeyan.network

data class TranslatorRequestResponse(
    val ret_val: String,
    val data: List<TranslatorRequest>
)
