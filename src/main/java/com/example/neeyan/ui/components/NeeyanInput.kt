/*
 * Wraps an outlined text field in a Box. When the field is read-only, a clickable layer over it
 * turns taps into onClick.
 */
package com.example.neeyan.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The app's outlined text field. A read-only field takes taps through [onClick], as the text field
 * itself would swallow them.
 */
@Composable
fun NeeyanInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    readOnly: Boolean,
    isError: Boolean,
    modifier: Modifier = Modifier
) {
    Box(modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label) },
            enabled = enabled,
            readOnly = readOnly,
            isError = isError
        )
        // The layer is added only when the field is both read-only and enabled. An editable field
        // takes focus and typing as usual.
        if (readOnly && enabled) {
            // matchParentSize sizes the layer to the Box without changing the Box's own size.
            Box(Modifier.matchParentSize().clickable(onClick = onClick))
        }
    }
}
