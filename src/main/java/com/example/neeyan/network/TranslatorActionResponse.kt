/*
 * Result of a translator action, carrying only a status string.
 */
package com.example.neeyan.network

data class TranslatorActionResponse(
    val ret_val: String
)
