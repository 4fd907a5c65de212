/*
 * Checks the speech screen, opened as deaf_user, against Robolectric's text-to-speech and
 * speech-recognizer shadows. The first test reads what the app handed to the last TextToSpeech
 * instance. The second grants microphone permission, feeds recognizer results by hand and reads
 * the transcript that is shown.
 */
package com.example.neeyan

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

class SpeechTest : AppTest() {
    private fun openSpeechScreen() {
        signIn("deaf_user")
        launch()
        click("تبدیل گفتار ↔ متن")
        waitFor("تبدیل متن به گفتار")
    }

    @Test
    fun speaksTypedTextAndRepeatsAndStopsIt() {
        openSpeechScreen()
        val field = rule.onAllNodes(hasSetTextAction())[0]
        click("بخوان")
        // The instance is fetched after the first press, and pressing read with an empty field
        // must leave its spoken list empty.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertTrue("an empty field speaks nothing", tts.spokenTextList.isEmpty())

        field.performTextInput("سلام")
        click("بخوان")
        field.performTextReplacement("کجا هستی؟")
        click("بخوان")
        assertEquals(listOf("سلام", "کجا هستی؟"), tts.spokenTextList)
        click("تکرار")
        assertEquals("کجا هستی؟", tts.spokenTextList.last())
        // Repeat speaks the last text again, so there are three entries: two reads and one repeat.
        assertEquals(3, tts.spokenTextList.size)
        click("توقف")
        assertTrue(tts.isStopped)
    }

    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test
    fun transcribesPartialAndFinalResultsAndClearsThem() {
        // Permission is granted before launch, so that pressing listen reaches the recognizer.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openSpeechScreen()
        click("شروع شنیدن")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
            recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL)
        )
        recognizer.triggerOnPartialResults(results("صدای"))
        waitFor("صدای")
        recognizer.triggerOnResults(results("صدای زنگ در"))
        click("شروع شنیدن")
        recognizer.triggerOnResults(results("کسی پشت در است"))
        // The final results of the two listening sessions are expected joined by a newline, in the
        // order they arrived.
        waitFor("صدای زنگ در\nکسی پشت در است")
        click("پاک کردن متن")
        waitFor("برای شروع، دکمه‌ی شنیدن را بزنید.")
        assertFalse(exists("صدای زنگ در\nکسی پشت در است"))
    }
}
