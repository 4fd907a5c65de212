/*
 * Renders a text button that only closes the end-session dialog, leaving all session state
 * untouched.
 */
package com.example.neeyan.ui.services

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CloseEndDialogButton(showEndDialog: MutableState<Boolean>) {
    TextButton(
        onClick = { showEndDialog.value = false },
        content = closeEndDialogButtonLabel,
    )
}
