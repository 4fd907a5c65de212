package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Item content for each translator request in the list.
private class TranslatorItemContent(
    val items: List<TranslatorRequest>,
    val onOpenDetails: (TranslatorRequest) -> Unit,
    val cancelConfirmationDialog: MutableState<TranslatorRequest?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise this lookup throws.
        val it = items[index]
        // Keyed on both callback and request, so the same lambda survives recomposition until
        // either changes.
        val openDetails = remember(onOpenDetails, it) { { onOpenDetails(it) } }
        val onCancel = remember(it) { { cancelConfirmationDialog.value = it } }
        TranslatorDispatchItem(it, openDetails, null, onCancel)
    }
}
