/*
 * Draws statusText as a Material3 labelMedium text in statusColor, padded 12dp on the sides and
 * 4dp above and below. invoke is composable, so it must be called from within a composition.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class StatusTextContent(
    private val statusText: String,
    private val statusColor: Color,
) {
    @Composable
    operator fun invoke() {
        // The explicit color overrides any color set in the labelMedium style.
        Text(
            text = statusText,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = statusColor,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
