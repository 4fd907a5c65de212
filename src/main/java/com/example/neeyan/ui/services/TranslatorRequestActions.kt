package com.example.neeyan.ui.services

import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.neeyan.auth.AuthInfo
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.TranslatorActionRequest
import com.example.neeyan.network.TranslatorRequestResponse
import com.example.neeyan.network.TranslatorRequest as TranslatorRequestDto

/**
 * Server request states: "pending" until a translator accepts, then "accepted", "done" or
 * "cancel".
 */
internal fun requestState(state: String): TranslatorRequestState = when (state) {
    "accepted" -> TranslatorRequestState.ACCEPTED
    "done" -> TranslatorRequestState.DONE
    "cancel" -> TranslatorRequestState.CANCEL
    else -> TranslatorRequestState.PENDING
}

private fun TranslatorRequestDto.toUi() =
    TranslatorRequest(id, date, time, duration, address, requestState(state))

/**
 * Replaces [requests] with the list the server answers; a failed call leaves it as it is.
 */
internal suspend fun loadRequests(
    requests: MutableState<List<TranslatorRequest>>,
    fetch: suspend () -> TranslatorRequestResponse
) {
    try {
        val response = fetch()
        if (response.ret_val == "ok") requests.value = response.data.map { it.toUi() }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.d("NeeyanDebug", "API CALL: load translator requests : ${e.message}")
    }
}

/** The signed-in user's own translator requests (user_history). */
internal suspend fun loadSignLangRequests(
    authInfo: AuthInfo?,
    requests: MutableState<List<TranslatorRequest>>
) {
    if (authInfo != null) loadRequests(requests) { NeeyanApi.service.getUserTranslatorRequest(authInfo.userId) }
}

/**
 * Accepts ([accept]) or cancels a request as the signed-in translator; true when the server
 * answers OK.
 */
internal suspend fun translatorAction(accept: Boolean, authInfo: AuthInfo, requestId: Long): Boolean =
    try {
        val body = TranslatorActionRequest(authInfo.userId, requestId)
        val response = if (accept) {
            NeeyanApi.service.translatorAcceptRequest(body)
        } else {
            NeeyanApi.service.translatorCancelRequest(body)
        }
        // As for the user's cancel, any ret_val that starts with OK counts as success.
        response.ret_val.startsWith("OK")
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

/**
 * Closes the dialog and, once the server took the action, moves the entry with a matching id to
 * [newState].
 */
private suspend fun updateAfterAction(
    accept: Boolean,
    newState: TranslatorRequestState,
    authInfo: AuthInfo,
    request: TranslatorRequest,
    requests: MutableState<List<TranslatorRequest>>,
    dialog: MutableState<TranslatorRequest?>
) {
    dialog.value = null
    if (translatorAction(accept, authInfo, request.id)) {
        requests.value = requests.value.map {
            if (it.id == request.id) it.copy(state = newState) else it
        }
    }
}

internal suspend fun acceptTranslatorRequest(
    authInfo: AuthInfo,
    request: TranslatorRequest,
    requests: MutableState<List<TranslatorRequest>>,
    acceptConfirmationDialog: MutableState<TranslatorRequest?>
) = updateAfterAction(true, TranslatorRequestState.ACCEPTED, authInfo, request, requests, acceptConfirmationDialog)

internal suspend fun cancelTranslatorRequest(
    authInfo: AuthInfo,
    request: TranslatorRequest,
    requests: MutableState<List<TranslatorRequest>>,
    cancelConfirmationDialog: MutableState<TranslatorRequest?>
) = updateAfterAction(false, TranslatorRequestState.CANCEL, authInfo, request, requests, cancelConfirmationDialog)

@Composable
internal fun AcceptConfirmLabel() = Text("تأیید")

@Composable
internal fun AcceptDismissLabel() = Text("انصراف")

@Composable
internal fun CancelConfirmLabel() = Text("لغو درخواست")

@Composable
internal fun CancelDismissLabel() = Text("انصراف")

/**
 * The translator's dispatch list (translator_history); opening a request passes its id and the
 * "editable" mode to the details route.
 */
@Composable
fun TranslatorDispatchRoute(onOpenDetails: (Long, String) -> Unit) {
    TranslatorResponseScreen(onOpenDetails = { onOpenDetails(it.id, "editable") })
}
