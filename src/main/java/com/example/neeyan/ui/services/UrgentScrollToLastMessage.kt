/*
 * Animates the list to the last message's index, for example index 4 for five messages, and does
 * nothing when the list is empty.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun urgentScrollToLastMessage(
    listState: LazyListState,
    messages: MutableState<List<ChatMessage>>
) {
    if (messages.value.isNotEmpty()) {
        listState.animateScrollToItem(messages.value.lastIndex)
    }
}
