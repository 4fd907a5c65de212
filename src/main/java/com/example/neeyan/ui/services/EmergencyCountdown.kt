/*
 * Runs a press-and-hold emergency countdown in 50 ms ticks, writing progress, a seconds counter
 * and a blink flag into caller-owned Compose state, and stops early once the hold is released or
 * the emergency is already marked sent. If the full 5000 ms passes while still held, it marks the
 * emergency sent, adds operator-style chat messages, clears the input text and launches a
 * registration call on the given scope. That call reports back later through more chat messages,
 * the request id and persisted session data. All state goes through UrgentScreenHelpers reads and
 * writes.
 */
package com.example.neeyan.ui.services

import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.neeyan.auth.AuthInfo
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.UrgentRegisterRequest
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 5-second countdown engine for the emergency SOS hold.
 *
 * Reads and writes the screen state passed in by the caller and, once the countdown
 * completes, registers the urgent request with the backend in a new coroutine on [scope].
 */
suspend fun runEmergencyCountdown(
    authInfo: AuthInfo?,
    scope: CoroutineScope,
    isPressing: MutableState<Boolean>,
    emergencySent: MutableState<Boolean>,
    selectedCategory: MutableState<String?>,
    secondsRemaining: MutableState<Int>,
    pressProgress: MutableState<Float>,
    blinkOn: MutableState<Boolean>,
    messages: MutableState<List<ChatMessage>>,
    shareLocation: MutableState<Boolean>,
    locationAvailable: MutableState<Boolean>,
    locationSentToOperator: MutableState<Boolean>,
    locationText: MutableState<String?>,
    resolvedAddress: MutableState<String?>,
    inputText: MutableState<String>,
    requestId: MutableState<Long>,
    lastMessageId: MutableState<Long>,
    prefs: SharedPreferences
) {
    // Continues only when the button is held, nothing is sent yet and a category is chosen. A hold
    // with no category returns without resetting anything, because the inner reset needs the hold
    // to be released.
    if (!UrgentScreenHelpers.readIsPressing(isPressing) || UrgentScreenHelpers.readEmergencySent(emergencySent) || UrgentScreenHelpers.readSelectedCategory(selectedCategory) == null) {
        // not pressing and nothing sent yet — clear progress
        if (!UrgentScreenHelpers.readIsPressing(isPressing) && !UrgentScreenHelpers.readEmergencySent(emergencySent)) {
            UrgentScreenHelpers.writePressProgress(pressProgress, 0f)
            UrgentScreenHelpers.writeSecondsRemaining(secondsRemaining, 5)
            UrgentScreenHelpers.writeBlinkOn(blinkOn, false)
        }
        // Once an emergency is sent, the finished display is left as it is.
        return
    }

    // initialize countdown
    UrgentScreenHelpers.writeSecondsRemaining(secondsRemaining, 5)
    UrgentScreenHelpers.writePressProgress(pressProgress, 0f)
    UrgentScreenHelpers.writeBlinkOn(blinkOn, false)

    // With 50 ms steps this gives at most 100 ticks.
    val totalMs = 5000L
    val stepMs = 50L
    var elapsed = 0L
    // Counts time since the last blink toggle, separately from the overall elapsed time.
    var blinkElapsed = 0L

    while (
        elapsed < totalMs &&
        UrgentScreenHelpers.readIsPressing(isPressing) &&
        !UrgentScreenHelpers.readEmergencySent(emergencySent)
    ) {
        // This is the only suspension point in the loop. If the calling coroutine is cancelled
        // here, the cleanup branches below never run.
        delay(stepMs)
        elapsed += stepMs
        blinkElapsed += stepMs

        val remainingMs = (totalMs - elapsed).coerceAtLeast(0L)
        UrgentScreenHelpers.writePressProgress(pressProgress, elapsed.toFloat() / totalMs.toFloat())
        // Rounds the remaining time up in whole seconds. At elapsed 50 it is 4950/1000+1 = 5, and
        // at 1050 it is 3950/1000+1 = 4. At 5000 the result is 1, so the counter never shows 0
        // until completion writes it explicitly.
        UrgentScreenHelpers.writeSecondsRemaining(secondsRemaining, (remainingMs / 1000L + 1L).toInt().coerceAtLeast(1))

        // The thresholds use integer division, 5000/3 = 1666 and 10000/3 = 3333, so blinking
        // speeds up over three phases.
        val blinkInterval = when {
            elapsed < totalMs / 3 -> 400L
            elapsed < totalMs * 2 / 3 -> 250L
            else -> 120L
        }
        // Because steps are 50 ms and the counter resets to 0, a 120 ms interval actually toggles
        // every 150 ms, while 400 and 250 toggle exactly.
        if (blinkElapsed >= blinkInterval) {
            UrgentScreenHelpers.writeBlinkOn(blinkOn, !UrgentScreenHelpers.readBlinkOn(blinkOn))
            blinkElapsed = 0L
        }
    }

    // The check on elapsed time tells real completion apart from a release. If the loop ended
    // because another path marked the emergency sent, neither branch runs.
    if (UrgentScreenHelpers.readIsPressing(isPressing) && !UrgentScreenHelpers.readEmergencySent(emergencySent) && elapsed >= totalMs) {
        // countdown finished
        UrgentScreenHelpers.writeEmergencySent(emergencySent, true)
        // Clearing the hold means a later call returns early at the guard instead of restarting.
        UrgentScreenHelpers.writeIsPressing(isPressing, false)
        UrgentScreenHelpers.writePressProgress(pressProgress, 1f)
        UrgentScreenHelpers.writeSecondsRemaining(secondsRemaining, 0)
        UrgentScreenHelpers.writeBlinkOn(blinkOn, false)
        // append admin message
        UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "درخواست فوریت شما برای «${UrgentScreenHelpers.readSelectedCategory(selectedCategory) ?: "نامشخص"}» ثبت شد. لطفاً منتظر پاسخ اپراتور بمانید.", isFromOperator = true))

        // If the user chose to share location, tell them it was sent to the operator (once).
        if (UrgentScreenHelpers.readShareLocation(shareLocation) && UrgentScreenHelpers.readLocationAvailable(locationAvailable) && !UrgentScreenHelpers.readLocationSentToOperator(locationSentToOperator) && UrgentScreenHelpers.readLocationText(locationText) != null) {
            UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "موقعیت شما برای اپراتور ارسال شد.", isFromOperator = true))
            // Setting this flag stops the location notice from being added again on any later
            // completion.
            UrgentScreenHelpers.writeLocationSentToOperator(locationSentToOperator, true)
        }

        // call backend to register urgent
        if (authInfo == null) {
            // An error message is added to the chat, but no request is made.
            UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "خطا: کاربر در سیستم احراز نشده است. لطفاً دوباره وارد نیان شوید.", isFromOperator = true))
            // emergencySent stays true, but the backend is not called
        } else {
            // The typed text is read before the field is cleared below.
            val messageText = urgentMessageText(UrgentScreenHelpers.readInputText(inputText), UrgentScreenHelpers.readSelectedCategory(selectedCategory))
            // perform network registration in a new coroutine
            scope.launch {
                try {
                    // LocalDateTime has no zone, so the server gets the device's local time as
                    // ISO-8601 without an offset.
                    val timeIso = LocalDateTime.now().toString()
                    // map selectedCategory to category_id
                    val catId = urgentServiceType(UrgentScreenHelpers.readSelectedCategory(selectedCategory))
                    // The category, location flags and address are read when the coroutine runs,
                    // not when the countdown finished. The address is an empty string when
                    // location isn't shared or isn't available.
                    val locForReg = if (UrgentScreenHelpers.readShareLocation(shareLocation) && UrgentScreenHelpers.readLocationAvailable(locationAvailable) && UrgentScreenHelpers.readLocationText(locationText) != null) {
                        val addr = UrgentScreenHelpers.readResolvedAddress(resolvedAddress) ?: "آدرس نامشخص"
                        "$addr (${UrgentScreenHelpers.readLocationText(locationText)})"
                    } else {
                        ""
                    }
                    // authInfo is a val parameter, so it is still smart-cast as non-null inside
                    // the lambda.
                    val reg = NeeyanApi.service.registerUrgent(UrgentRegisterRequest(applicant = authInfo.userId, datetime = timeIso, service_type = catId, address = locForReg, message = messageText))
                    // Only the exact string "ok" counts as success. Any other value falls through
                    // to the generic server error message.
                    if (reg.ret_val == "ok") {
                        UrgentScreenHelpers.writeRequestId(requestId, reg.request_id)
                        // lastMessageId is reset to 0 together with the new request id before both
                        // are persisted.
                        UrgentScreenHelpers.writeLastMessageId(lastMessageId, 0L)
                        UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "فوریت در سامانه ثبت شد. کد پیگیری: ${reg.request_id}", isFromOperator = true))
                        // persist session info
                        UrgentScreenHelpers.persistSession(prefs, requestId, lastMessageId, selectedCategory, true)
                    } else {
                        UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "خطا در ثبت فوریت در سرور.", isFromOperator = true))
                    }
                } catch (e: Exception) {
                    // Any exception, including network or parsing failures, ends here.
                    // emergencySent stays true, so holding again does not retry.
                    e.printStackTrace()
                    UrgentScreenHelpers.writeMessages(messages, UrgentScreenHelpers.readMessages(messages) + ChatMessage(text = "خطا در ارتباط با سرور هنگام ثبت فوریت.", isFromOperator = true))
                    Log.d("NeeyanDebug", "API CALL: registerUrgent : $e")
                }
            }
        }

        // This runs at once, usually before the launched request, which is why messageText was
        // captured earlier.
        UrgentScreenHelpers.writeInputText(inputText, "")

    } else if (!UrgentScreenHelpers.readEmergencySent(emergencySent)) {
        // cancelled before finish — clear progress
        UrgentScreenHelpers.writePressProgress(pressProgress, 0f)
        // A release before completion puts the display back to its starting state.
        UrgentScreenHelpers.writeSecondsRemaining(secondsRemaining, 5)
        UrgentScreenHelpers.writeBlinkOn(blinkOn, false)
    }
}

/** The service type the server files an urgent request under, from the chosen category. */
internal fun urgentServiceType(category: String?): String = when (category) {
    "آتش‌نشانی" -> "fir"
    "پلیس" -> "pls"
    "اورژانس" -> "urg"
    else -> "sco"
}

/**
 * Non-blank input is sent trimmed, so "  help " becomes "help". Blank input sends a fixed text
 * that names the category, or a fallback when there is none.
 */
internal fun urgentMessageText(inputText: String, category: String?): String =
    if (inputText.isNotBlank()) inputText.trim() else "درخواست فوریت برای «${category ?: "نامشخص"}» توسط کاربر ثبت شد."
