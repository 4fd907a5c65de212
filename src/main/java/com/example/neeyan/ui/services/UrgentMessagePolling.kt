/*
 * Polls the server every 15 seconds for urgent messages on the current request and appends new
 * ones to the chat. requestId is read again on each pass, so the loop ends once it becomes null,
 * and lastMessageId serves as the cursor. When new messages arrive, the cursor advances and the
 * session is saved. Errors are logged, and polling continues.
 */
package com.example.neeyan.ui.services

import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.neeyan.network.NeeyanApi

// ── Server polling ────────────────────────────────────────────────────────────
internal suspend fun pollUrgentMessages(
    requestId: MutableState<Long?>,
    lastMessageId: MutableState<Long?>,
    messages: MutableState<List<ChatMessage>>,
    prefs: SharedPreferences,
    selectedCategory: MutableState<String?>,
) {
    // With no request, it returns at once without waiting.
    requestId.value ?: return
    while (true) {
        kotlinx.coroutines.delay(15_000L)
        val currentRid = requestId.value ?: break
        val afterId = lastMessageId.value ?: 0L
        try {
            val response = NeeyanApi.service.getUrgentMessages(
                requestId = currentRid,
                lastMessageId = afterId,
            )
            if (response.ret_val == "ok" && response.data.isNotEmpty()) {
                // Ids at or below the cursor are dropped, so repeated messages are not appended
                // twice.
                val newer = response.data.filter { it.id > afterId }
                if (newer.isNotEmpty()) {
                    val newChatMessages = newer.map { msg ->
                        ChatMessage(
                            id = msg.id,
                            text = msg.message,
                            isFromOperator = msg.source == "opr",
                        )
                    }
                    messages.value = messages.value + newChatMessages
                    // If the cursor is 5 and the server returns ids 4, 6 and 7, only 6 and 7 are
                    // appended, and the cursor becomes 7.
                    lastMessageId.value = newer.maxOf { it.id }
                    persistSession(prefs, requestId, lastMessageId, selectedCategory, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("NeeyanDebug", "API CALL: getUrgentMessage : $e")
        }
    }
}
