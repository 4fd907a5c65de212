package com.example.neeyan.ui.services

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Composable dismiss button for the accept dialog, labelled by AcceptDismissLabel. Its click
 * clears the shared request state without accepting anything.
 */
internal class TranslatorAcceptButtonLabel(
    private val acceptConfirmationDialog: MutableState<TranslatorRequest?>,
) {
    @Composable
    operator fun invoke() {
        // Dismisses the accept confirmation dialog.
        TextButton(onClick = { acceptConfirmationDialog.value = null }) {
            AcceptDismissLabel()
        }
    }
}
