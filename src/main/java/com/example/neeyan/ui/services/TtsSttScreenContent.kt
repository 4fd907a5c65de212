/*
 * Lays out the speech screen as two stacked cards: a live transcript card, and a typed-text card
 * with speak, stop and replay buttons. Every value and callback comes in through the constructor,
 * so the class holds no state of its own. Edits and clicks go back to the caller through the
 * lambdas, and the caller must pass new values for the screen to change. Calling the instance as a
 * function draws the UI.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A new instance must be built with current values on each recomposition. The text field only
 * changes when onTypedTextChange leads the caller to pass a new typedText.
 */
internal class TtsSttScreenContent(
    private val modifier: Modifier,
    private val livePreview: String,
    private val liveText: String,
    private val onToggleListening: () -> Unit,
    private val onClearLiveText: () -> Unit,
    private val isListening: Boolean,
    private val typedText: String,
    private val onTypedTextChange: (String) -> Unit,
    private val onSpeak: () -> Unit,
    private val onStopSpeak: () -> Unit,
    private val onReplay: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // fillMaxSize gives the column a bounded height for the cards' weights to split. The fixed
        // 12 dp spacer is taken out first, and the weights 1.20 and 1.00 give the first card
        // 1.2/2.2, about 54.5%, of the rest.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 1) لایو ترنسکریپ (تقریباً 55٪ فضا)
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.20f)
            ) {
                // The toggle and clear callbacks are passed through unchanged, so the caller keeps
                // ownership of the listening state.
                LiveCardContent(
                    livePreview = livePreview,
                    liveText = liveText,
                    isListening = isListening,
                    onToggleListening = onToggleListening,
                    onClearLiveText = onClearLiveText
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 2) متن تایپی + دکمه‌های TTS (تقریباً 45٪ فضا)
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.00f)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "تبدیل متن به گفتار",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // weight(1f) lets the field fill the card height left after the title, the
                    // spacers and the button row. maxLines caps the visible lines at 6.
                    OutlinedTextField(
                        value = typedText,
                        onValueChange = onTypedTextChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        placeholder = { TypedTextPlaceholder() },
                        singleLine = false,
                        maxLines = 6
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Each button has weight 1f, so the three split equally the row width left
                    // after the two 12 dp spacers.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Button(
                            onClick = onSpeak,
                            modifier = Modifier.weight(1f)
                        ) { SpeakLabel() }

                        Spacer(modifier = Modifier.width(12.dp))

                        OutlinedButton(
                            onClick = onStopSpeak,
                            modifier = Modifier.weight(1f)
                        ) { StopSpeakLabel() }

                        Spacer(modifier = Modifier.width(12.dp))

                        FilledTonalButton(
                            onClick = onReplay,
                            modifier = Modifier.weight(1f)
                        ) { ReplayLabel() }
                    }
                }
            }
        }
    }
}
