/*
 * Shows a translator's requests as three stacked lists, each kept in remembered Compose state and
 * drawn with the same card composable. TranslatorRequestScreen owns the lists and passes each
 * RequestData to RequestItem. RequestItem chooses a tint and whether to show action buttons only
 * from the request's status string. SectionHeader only labels each list. User actions leave
 * through the three lambdas, so the card itself never changes any state.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * صفحه‌ی درخواست‌های مترجم
 * شامل: لیست درخواست‌ها
 */
@Composable
fun TranslatorRequestScreen() {
    // Remembered state lists survive recomposition, and changing them redraws the sections that
    // read them. Dummy data for testing, added once when the lists are first remembered.
    val pendingRequests = remember { mutableStateListOf(RequestData("1", "2025-12-10", "12:00", "در انتظار تایید")) }
    val inProgressRequests = remember { mutableStateListOf(RequestData("2", "2025-12-12", "14:00", "در انتظار انجام")) }
    val archivedRequests = remember { mutableStateListOf(RequestData("3", "2025-12-14", "16:00", "انجام شده")) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("درخواست‌های مترجم", style = MaterialTheme.typography.bodyLarge)

        SectionHeader("در انتظار تایید")
        // Giving each of the three lists weight(1f) splits the height left after the texts
        // equally, so every list scrolls inside its own share and the first list cannot take all
        // the space and push later sections off screen.
        LazyColumn(modifier = Modifier.weight(1f).padding(bottom = 16.dp)) {
            // No key is given, so rows are tracked by position; removing an entry from the state
            // list recomposes the rows after it.
            items(pendingRequests) { request ->
                RequestItem(request, onClick = { /* Navigate to Detail */ }, onCancel = { /* Handle cancel */ }, onConfirm = { /* Handle confirm */ })
            }
        }

        SectionHeader("در انتظار انجام")
        LazyColumn(modifier = Modifier.weight(1f).padding(bottom = 16.dp)) {
            items(inProgressRequests) { request ->
                RequestItem(request, onClick = { /* Navigate to Detail */ }, onCancel = { /* Handle cancel */ }, onConfirm = { /* Handle confirm */ })
            }
        }

        SectionHeader("آرشیو درخواست‌ها")
        // This list has no bottom padding because nothing follows it in the column.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(archivedRequests) { request ->
                RequestItem(request, onClick = { /* Navigate to Detail */ }, onCancel = { /* Handle cancel */ }, onConfirm = { /* Handle confirm */ })
            }
        }
    }

}

/**
 * Vertical padding separates each title from the list above and below it.
 */
@Composable
fun SectionHeader(title: String) {
    Text(title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(vertical = 8.dp))
}

/**
 * Statuses are matched as exact strings. The first list's status tints red, the second's tints
 * blue, and any other value, including the archive status or an unknown one, falls through to
 * green.
 */
@Composable
fun RequestItem(
    request: RequestData,
    onClick: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // Add color logic based on status
    val backgroundColor = when (request.status) {
        "در انتظار تایید" -> Color.Red.copy(alpha = 0.1f)
        "در انتظار انجام" -> Color.Blue.copy(alpha = 0.1f)
        else -> Color.Green.copy(alpha = 0.1f)
    }

    ElevatedCard(onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        shape = RoundedCornerShape(16.dp),) {
        // Background comes after padding in the chain, so the tint fills only the area inside the
        // 16dp margin and leaves the card's own colour showing around it.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(backgroundColor), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Weight makes the text column take all spare width, which keeps the buttons against
            // the far edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("تاریخ: ${request.date}", style = MaterialTheme.typography.bodyMedium)
                Text("ساعت: ${request.time}", style = MaterialTheme.typography.bodySmall)
                Text("وضعیت: ${request.status}", style = MaterialTheme.typography.bodySmall)
            }
            // Buttons appear only for the same two statuses that get red or blue tints; any other
            // status shows none, so the card responds only to its own click.
            if (request.status == "در انتظار تایید" || request.status == "در انتظار انجام") {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // A tap on this button is handled by the button, so it calls onConfirm rather
                    // than the card's onClick.
                    Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = Color.Green)) {
                        Text("تایید")
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(onClick = onCancel, colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) {
                        Text("لغو درخواست")
                    }
                }
            }
        }
    }

}
