/*
 * Renders a text button that submits a sign-language request form. Each click launches a coroutine
 * in the given scope that passes the form's fields to submitSignLangRequest. The fields arrive as
 * MutableState holders rather than plain values. The remembered click lambda therefore reads
 * whatever the holders contain when the submission runs, not what they held when the lambda was
 * built.
 */
package com.example.neeyan.ui.services

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.neeyan.auth.AuthInfo
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.neshan.common.model.LatLng

@Suppress("FunctionNaming")
internal class SubmitRequestButton(
    private val scope: CoroutineScope,
    private val isNewRequest: Boolean,
    private val authInfo: AuthInfo,
    private val context: Context,
    private val requestId: Long,
    private val durationHoursText: MutableState<String>,
    private val durationMinutesText: MutableState<String>,
    private val selectedDate: MutableState<LocalDate>,
    private val startTime: MutableState<LocalTime>,
    private val placeName: MutableState<String>,
    private val currentLocation: MutableState<LatLng?>,
    private val extraNotes: MutableState<String>,
    private val showSubmitDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // The lambda is rebuilt only when one of the five keys changes. The MutableState holders
        // are not keys, so the lambda keeps the holder objects it first captured.
        val onSubmitClick: () -> Unit = remember(scope, isNewRequest, authInfo, context, requestId) {
            {
                // launch returns at once, so the click handler never waits for the suspending
                // submission; the coroutine ends if the scope is cancelled.
                scope.launch {
                    submitSignLangRequest(
                        isNewRequest = isNewRequest,
                        authInfo = authInfo,
                        context = context,
                        requestId = requestId,
                        durationHoursText = durationHoursText,
                        durationMinutesText = durationMinutesText,
                        selectedDate = selectedDate,
                        startTime = startTime,
                        placeName = placeName,
                        currentLocation = currentLocation,
                        extraNotes = extraNotes,
                        showSubmitDialog = showSubmitDialog
                    )
                }
            }
        }
        TextButton(onClick = onSubmitClick) {
            SubmitButtonLabel()
        }
    }
}
