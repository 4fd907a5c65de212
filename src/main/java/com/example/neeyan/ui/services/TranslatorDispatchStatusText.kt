/*
 * Composable that renders a given status string in a given color, using the theme's labelMedium
 * text style.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class TranslatorDispatchStatusText(
    private val statusText: String,
    private val statusColor: Color,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = statusText,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = statusColor,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
