/*
 * Renders one lazy-list row for a request and binds each of the caller's callbacks to that row's
 * request as a parameterless lambda. Open and edit forward straight to the callbacks. Cancel calls
 * neither of them: it only writes the two shared states that the caller passes in.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.SignLangRequestsItemContent(
    index: Int,
    items: List<TranslatorRequest>,
    onOpenRequestDetails: (TranslatorRequest) -> Unit,
    onEditRequest: (TranslatorRequest) -> Unit,
    cancelReason: MutableState<String>,
    requestToCancel: MutableState<TranslatorRequest?>,
) {
    // Throws if index is outside the bounds of items.
    val request = items[index]
    // Each lambda is remembered with the request as a key, so it is rebuilt only when its keys
    // change and stays the same instance across recompositions of the same row.
    SignLangRequestItem(
        item = request,
        onClick = remember(onOpenRequestDetails, request) {
            { onOpenRequestDetails(request) }
        },
        onEdit = remember(onEditRequest, request) {
            { onEditRequest(request) }
        },
        onCancel = remember(request) {
            {
                // The reason is cleared before the target is set, so each cancel starts with empty
                // text.
                cancelReason.value = ""
                requestToCancel.value = request
            }
        },
    )
}
