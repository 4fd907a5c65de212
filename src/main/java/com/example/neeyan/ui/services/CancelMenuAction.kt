/*
 * Zero-argument menu callback that stores its request in the shared cancel dialog state, which
 * opens the cancel confirmation.
 */
package com.example.neeyan.ui.services

import androidx.compose.runtime.MutableState

internal class CancelMenuAction(
    private val request: TranslatorRequest,
    private val cancelConfirmationDialog: MutableState<TranslatorRequest?>,
): Function0<Unit> {
    override fun invoke() {
        try {
            // Opens the cancel confirmation dialog for this request.
            cancelConfirmationDialog.value = request
        } catch (e: Exception) {
            // Exceptions are printed and swallowed here, so they never reach the menu.
            e.printStackTrace()
        }
    }
}
