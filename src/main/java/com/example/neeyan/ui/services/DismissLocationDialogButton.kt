/*
 * Renders a text button that hides the location dialog and marks location settings as already
 * asked.
 */
package com.example.neeyan.ui.services

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissLocationDialogButton(
    showLocationDialog: MutableState<Boolean>,
    askedLocationSettings: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            showLocationDialog.value = false
            askedLocationSettings.value = true
        },
        content = dismissLocationDialogButtonLabel,
    )
}
