/*
 * Returned as a Compose disposable effect result, so leaving composition releases the speech
 * recognizer and the text-to-speech engine.
 */
package com.example.neeyan.ui.services

import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class TtsSttDisposable(
    private val speechRecognizer: SpeechRecognizer,
    private val tts: TextToSpeech,
    private val livePreviewState: MutableState<String>
) : DisposableEffectResult {

    override fun dispose() {
        // Listening is stopped first because a destroyed recognizer can no longer be used.
        stopListening(speechRecognizer, livePreviewState)
        speechRecognizer.destroy()
        tts.shutdown()
    }
}
