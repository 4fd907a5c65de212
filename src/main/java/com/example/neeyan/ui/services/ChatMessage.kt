package com.example.neeyan.ui.services

import android.net.Uri

/**
 * Only isFromOperator is required; id, text and videoUri may each be null. Operator replies and
 * the app's own notices are both isFromOperator.
 */
data class ChatMessage(
    val id: Long? = null,
    val text: String? = null,
    val videoUri: Uri? = null,
    val isFromOperator: Boolean
)
