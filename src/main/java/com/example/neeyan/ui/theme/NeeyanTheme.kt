package com.example.neeyan.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app theme: Material 3 with its default colours, typography and shapes.
 */
@Composable
fun NeeyanTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
