package com.example.neeyan.ui.services

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Composable dismiss button for the cancel dialog, labelled by CancelDismissLabel. A click sets
 * the shared state to null and cancels no request.
 */
internal class TranslatorCancelButtonLabel(
    private val cancelConfirmationDialog: MutableState<TranslatorRequest?>,
) {
    @Composable
    operator fun invoke() {
        // Dismisses the cancel confirmation dialog.
        TextButton(onClick = { cancelConfirmationDialog.value = null }) {
            CancelDismissLabel()
        }
    }
}
