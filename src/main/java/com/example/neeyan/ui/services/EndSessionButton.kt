/*
 * Renders the button that ends the current session. It closes the end dialog, saves the session to
 * preferences, and then clears all in-memory chat, request and location state.
 */
package com.example.neeyan.ui.services

import android.content.SharedPreferences
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EndSessionButton(
    prefs: SharedPreferences,
    showEndDialog: MutableState<Boolean>,
    requestId: MutableState<Long?>,
    lastMessageId: MutableState<Long?>,
    selectedCategory: MutableState<String?>,
    emergencySent: MutableState<Boolean>,
    messages: MutableState<List<ChatMessage>>,
    locationSentToOperator: MutableState<Boolean>,
    locationText: MutableState<String?>,
    resolvedAddress: MutableState<String?>,
    locationLoading: MutableState<Boolean>,
    locationAvailable: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            showEndDialog.value = false
            persistSession(prefs, requestId, lastMessageId, selectedCategory, false)
            emergencySent.value = false
            requestId.value = null
            lastMessageId.value = null
            selectedCategory.value = null
            messages.value = emptyList()
            locationSentToOperator.value = false
            locationText.value = null
            resolvedAddress.value = null
            locationLoading.value = false
            locationAvailable.value = false
        },
        content = endSessionButtonLabel,
    )
}
