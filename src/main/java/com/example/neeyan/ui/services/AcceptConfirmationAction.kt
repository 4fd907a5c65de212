/*
 * Zero-argument click callback that writes its request into shared dialog state, which opens the
 * accept confirmation for it.
 */
package com.example.neeyan.ui.services

import androidx.compose.runtime.MutableState

internal class AcceptConfirmationAction(
    private val request: TranslatorRequest,
    private val acceptConfirmationDialog: MutableState<TranslatorRequest?>,
): Function0<Unit> {
    override fun invoke() {
        try {
            // Opens the accept confirmation dialog for this request.
            acceptConfirmationDialog.value = request
        } catch (e: Exception) {
            // Failures are printed and swallowed, so callers never see them.
            e.printStackTrace()
        }
    }
}
