/*
 * Renders a request row that can only be opened: edit and cancel receive remembered empty lambdas,
 * so those actions do nothing.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.SignLangRequestsReadOnlyItemContent(
    index: Int,
    items: List<TranslatorRequest>,
    onOpenRequestDetails: (TranslatorRequest) -> Unit,
) {
    val request = items[index]
    // The click lambda is rebuilt only when the callback or the request changes.
    SignLangRequestItem(
        item = request,
        onClick = remember(onOpenRequestDetails, request) {
            { onOpenRequestDetails(request) }
        },
        onEdit = remember { {} },
        onCancel = remember { {} },
    )
}
