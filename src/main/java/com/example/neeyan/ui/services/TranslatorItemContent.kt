package com.example.neeyan.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Per-item content (`itemContent`) for [TranslatorResponseScreen]: remembers the
 *  request's details, accept and cancel callbacks and shows it with [TranslatorDispatchItem].
 *  Without an accept dialog (accepted requests) it offers only cancel. */
class TranslatorItemContent(
    private val items: List<TranslatorRequest>,
    private val onOpenDetails: (TranslatorRequest) -> Unit,
    private val acceptConfirmationDialog: MutableState<TranslatorRequest?>?,
    private val cancelConfirmationDialog: MutableState<TranslatorRequest?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    // Item content for each accepted translator request in the list.
    constructor(
        items: List<TranslatorRequest>,
        onOpenDetails: (TranslatorRequest) -> Unit,
        cancelConfirmationDialog: MutableState<TranslatorRequest?>
    ) : this(items, onOpenDetails, null, cancelConfirmationDialog)

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        // Keyed on both the callback and the request, so a new onOpenDetails lambda rebuilds the
        // wrapper instead of keeping a stale one.
        val openDetails = remember(onOpenDetails, request) {
            OpenDetailsAction(onOpenDetails, request)
        }
        // Keyed only on request, so a new dialog state passed in is not used until the request
        // changes.
        val onAccept = remember(request) {
            acceptConfirmationDialog?.let { AcceptConfirmationAction(request, it) }
        }
        val onCancel = remember(request) {
            CancelConfirmationAction(request, cancelConfirmationDialog)
        }
        TranslatorDispatchItem(
            request = request,
            onOpenDetails = openDetails,
            onAccept = onAccept,
            onCancel = onCancel,
        )
    }
}
