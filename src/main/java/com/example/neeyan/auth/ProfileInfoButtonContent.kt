/*
 * Renders the inside of a button as a RowScope extension: a small 2dp-stroke spinner in the
 * onPrimary colour while isSubmitting is true, otherwise the fixed login label, so callers need
 * not branch.
 */
package com.example.neeyan.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ProfileInfoButtonContent(isSubmitting: Boolean) {
    if (isSubmitting) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        Text("ورود به نیان")
    }
}
