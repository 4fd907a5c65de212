package com.example.neeyan.ui.services

import android.net.Uri

/**
 * Only fromOperator is required; id, text and videoUri may each be null.
 */
data class ChatMessage(
    val id: Long? = null,
    val text: String? = null,
    val videoUri: Uri? = null,
    val fromOperator: Boolean
)
