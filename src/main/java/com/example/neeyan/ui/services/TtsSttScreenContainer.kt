/*
 * Runs a two-way speech screen. The container creates one speech recogniser and one text-to-speech
 * engine per composition and keeps the transcript, live preview, listening flag and typed text in
 * remembered state. It passes those values and callbacks to TtsSttScreenContent. Recognition
 * results come back through a listener registered in a DisposableEffect, which appends final text
 * to the transcript and clears the preview. LiveCardContent draws the transcript card right to
 * left, and the label composables supply fixed button texts.
 */
package com.example.neeyan.ui.services

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Stops the recogniser and drops the unfinished partial text; final results still arrive.
 */
fun stopListening(speechRecognizer: SpeechRecognizer, livePreviewState: MutableState<String>) {
    // The caller also clears its own isListening flag; clearing the preview here removes the
    // partial text at once instead of waiting for a callback.
    speechRecognizer.stopListening()
    livePreviewState.value = ""
}

/**
 * Speech ↔ text screen: owns the device's speech recogniser and speech engine for its lifetime and
 * holds the state that TtsSttScreenContent shows.
 */
@Composable
fun TtsSttScreenContainer(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Kept as a MutableState object rather than a delegate because stopListening and
    // TtsSttDisposable are handed the state itself.
    val livePreview = remember { mutableStateOf("") }
    var liveText by remember { mutableStateOf("") }
    var isListening by remember { mutableStateOf(false) }
    var typedText by remember { mutableStateOf("") }
    var lastSpokenText by remember { mutableStateOf("") }

    // remember keeps the same recogniser and engine across recompositions instead of creating new
    // ones each time.
    val speechRecognizer = remember { SpeechRecognizer.createSpeechRecognizer(context) }
    val tts = remember {
        // The init callback needs the engine, which exists only after the constructor returns, so
        // the reference is filled in through also.
        var engine: TextToSpeech? = null
        // The engine reads Persian once it is ready.
        TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) engine?.language = Locale("fa")
        }.also { engine = it }
    }

    // isListening is set right after the request, and the listener's onResults or onError sets it
    // back to false.
    fun startListening() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        speechRecognizer.startListening(intent)
        isListening = true
    }

    // The recogniser needs the microphone; listening starts once it is granted.
    val microphonePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) startListening() }

    fun speak(text: String) {
        // Blank text is ignored, so tapping speak on an empty field after speaking "hello" leaves
        // replay still saying "hello".
        if (text.isBlank()) return
        lastSpokenText = text
        // QUEUE_FLUSH drops anything still queued or playing, so repeated taps restart speech
        // rather than stacking it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "neeyan_tts")
    }

    // Keyed on the remembered recogniser, so the listener is set once, and the returned result
    // runs when the effect leaves the composition.
    DisposableEffect(speechRecognizer) {
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            private fun firstResult(results: Bundle?) =
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

            override fun onPartialResults(partialResults: Bundle?) {
                // A partial bundle without text keeps the previous preview rather than blanking
                // it.
                livePreview.value = firstResult(partialResults) ?: livePreview.value
            }

            // Each final result is added to the transcript on its own line.
            override fun onResults(results: Bundle?) {
                // A transcript "a" plus a result "b" becomes "a\nb"; a null result leaves the
                // transcript as it is but still ends listening.
                firstResult(results)?.let { liveText = if (liveText.isEmpty()) it else "$liveText\n$it" }
                livePreview.value = ""
                isListening = false
            }

            // Every error code ends listening and clears the preview, while the transcript is
            // kept.
            override fun onError(error: Int) {
                livePreview.value = ""
                isListening = false
            }

            // The remaining callbacks are not needed and do nothing.
            override fun onReadyForSpeech(params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        })
        // The recogniser, engine and preview state go to TtsSttDisposable, whose result is what
        // this effect must return.
        TtsSttDisposable(speechRecognizer, tts, livePreview)
    }

    // TtsSttScreenContent returns a composable function, which the trailing () invokes right away.
    TtsSttScreenContent(
        modifier = modifier,
        livePreview = livePreview.value,
        liveText = liveText,
        onToggleListening = {
            when {
                isListening -> {
                    stopListening(speechRecognizer, livePreview)
                    isListening = false
                }
                // The permission is checked on each tap, so once it is granted, listening starts
                // without a prompt.
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED -> startListening()
                else -> microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        onClearLiveText = {
            liveText = ""
            livePreview.value = ""
        },
        isListening = isListening,
        typedText = typedText,
        onTypedTextChange = { typedText = it },
        onSpeak = { speak(typedText) },
        onStopSpeak = { tts.stop() },
        onReplay = { speak(lastSpokenText) }
    )()
}

@Composable
fun LiveCardContent(
    livePreview: String,
    liveText: String,
    isListening: Boolean,
    onToggleListening: () -> Unit,
    onClearLiveText: () -> Unit
) {
    // Right-to-left layout puts the Persian text and the buttons in reading order.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "تبدیل گفتار به متن", style = MaterialTheme.typography.titleMedium)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // The hint shows only while both the transcript and the preview are empty.
                if (liveText.isEmpty() && livePreview.isEmpty()) {
                    Text(
                        text = "برای شروع، دکمه‌ی شنیدن را بزنید.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                if (liveText.isNotEmpty()) Text(text = liveText)
                if (livePreview.isNotEmpty()) {
                    // The unfinished preview sits under the transcript in the primary colour.
                    Text(text = livePreview, color = MaterialTheme.colorScheme.primary)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = onToggleListening) {
                    // The label follows isListening, so the same button both starts and stops
                    // listening.
                    Text(if (isListening) "توقف شنیدن" else "شروع شنیدن")
                }
                OutlinedButton(onClick = onClearLiveText) { Text("پاک کردن متن") }
            }
        }
    }
}

/**
 * Each of these label composables takes no state and renders one fixed Text.
 */
@Composable
fun TypedTextPlaceholder() = Text("متنی که می‌خواهید خوانده شود را بنویسید…")

@Composable
fun SpeakLabel() = Text("بخوان")

@Composable
fun StopSpeakLabel() = Text("توقف")

@Composable
fun ReplayLabel() = Text("تکرار")
