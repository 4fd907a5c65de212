package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Per-item content (`itemContent`) for [TranslatorResponseScreen]: remembers the
 *  request's details callback and shows it with [TranslatorDispatchItem], without
 *  accept or cancel actions. */
class TranslatorItemContent2(
    private val items: List<TranslatorRequest>,
    private val onOpenDetails: (TranslatorRequest) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        // Keyed on both the callback and the request, so a change to either builds a new wrapper;
        // otherwise the same instance survives recomposition.
        val openDetails = remember(onOpenDetails, request) {
            OpenDetailsAction(onOpenDetails, request)
        }
        TranslatorDispatchItem(
            request = request,
            onOpenDetails = openDetails,
            onAccept = null,
            onCancel = null,
        )
    }
}
