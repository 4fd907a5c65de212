package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.neeyan.auth.AuthRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A deaf user's translator requests. Opening or editing a request opens the form with its id.
 */
@Composable
fun SignTranslatorRoute(onEditRequest: (Long) -> Unit, onCreateRequest: () -> Unit) {
    SignLangRequestsScreen(
        onOpenNewRequest = onCreateRequest,
        modifier = Modifier,
        onOpenDetails = { onEditRequest(it.id) },
        onEditRequest = { onEditRequest(it.id) },
        // The list sends the cancel itself through CancelRequestAction; user_cancel_request has no
        // field for the reason.
        onCancelRequestServer = { _, _ -> }
    ).Content()
}

/**
 * New-request button; while a request is pending it shows the info dialog instead.
 */
@Composable
internal fun SignLangRequestsFab(
    hasPending: Boolean,
    onOpenNewRequest: () -> Unit,
    showInfoDialog: MutableState<Boolean>
) {
    ExtendedFloatingActionButton(
        onClick = { if (hasPending) showInfoDialog.value = true else onOpenNewRequest() },
        // The button's text is hidden from accessibility, so the icon carries the label.
        icon = { Icon(Icons.Default.Add, contentDescription = "درخواست جدید") },
        text = { Text("درخواست جدید") }
    )
}

@Composable
internal fun SignLangRequestsDialogConfirm(showInfoDialog: MutableState<Boolean>) {
    TextButton(onClick = { showInfoDialog.value = false }) { Text("متوجه شدم") }
}

@Composable
internal fun SignLangRequestsDialogTitle() = Text("درخواست در انتظار تایید")

@Composable
internal fun SignLangRequestsDialogText() =
    Text("تا وقتی درخواست قبلی شما در انتظار تایید است، نمی‌توانید درخواست جدیدی ثبت کنید.")

/**
 * The request list, with a dialog that asks a reason before cancelling [requestToCancel] on the
 * server and then reloading the list.
 */
@Composable
internal fun SignLangRequestsContent(
    innerPadding: PaddingValues,
    modifier: Modifier,
    onOpenNewRequest: () -> Unit,
    onOpenDetails: (TranslatorRequest) -> Unit,
    onEditRequest: (TranslatorRequest) -> Unit,
    requests: MutableState<List<TranslatorRequest>>,
    cancelComment: MutableState<String>,
    requestToCancel: MutableState<TranslatorRequest?>,
    onCancelRequestServer: (TranslatorRequest, String) -> Unit,
    scope: CoroutineScope,
    authRepository: AuthRepositoryImpl,
    snackbarHostState: SnackbarHostState
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            if (requests.value.isEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("هنوز درخواستی ثبت نکرده‌اید.", style = MaterialTheme.typography.titleMedium)
                    Button(onClick = onOpenNewRequest) { Text("ثبت اولین درخواست") }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(requests.value, key = { it.id }) { request ->
                        SignLangRequestItem(
                            item = request,
                            onClick = { onOpenDetails(request) },
                            onEdit = { onEditRequest(request) },
                            onCancel = {
                                // A new cancel target never keeps text typed for an earlier one.
                                cancelComment.value = ""
                                requestToCancel.value = request
                            }
                        )
                    }
                }
            }
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }

        requestToCancel.value?.let { request ->
            AlertDialog(
                onDismissRequest = { requestToCancel.value = null },
                confirmButton = {
                    Button(
                        onClick = {
                            requestToCancel.value = null
                            onCancelRequestServer(request, cancelComment.value)
                            scope.launch {
                                CancelRequestAction(authRepository, snackbarHostState, request)()
                                loadSignLangRequests(authRepository.authInfo, requests)
                            }
                        },
                        enabled = cancelComment.value.isNotBlank()
                    ) { Text("لغو درخواست") }
                },
                dismissButton = {
                    TextButton(onClick = { requestToCancel.value = null }) { Text("انصراف") }
                },
                title = { Text("لغو درخواست") },
                text = {
                    OutlinedTextField(
                        value = cancelComment.value,
                        onValueChange = { cancelComment.value = it },
                        label = { Text("دلیل لغو") },
                        singleLine = true
                    )
                }
            )
        }
    }
}

/**
 * One request card: date, time, place, duration and state; edit while pending, cancel while
 * pending or accepted.
 */
@Composable
internal fun SignLangRequestItem(
    item: TranslatorRequest,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onCancel: () -> Unit
) {
    val stateText = when (item.state) {
        TranslatorRequestState.PENDING -> "در انتظار تایید"
        TranslatorRequestState.ACCEPTED -> "تأیید شده"
        TranslatorRequestState.DONE -> "انجام شده"
        TranslatorRequestState.CANCEL -> "لغو شده"
    }
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(item.dateJalali, fontWeight = FontWeight.SemiBold)
                Text(stateText, color = MaterialTheme.colorScheme.primary)
            }
            Text("ساعت " + item.startTime, style = MaterialTheme.typography.bodySmall)
            Text(item.destination)
            Text(
                "مدت حضور: " + item.durationMinutes.toInt() + " دقیقه",
                style = MaterialTheme.typography.bodySmall
            )
            if (item.state == TranslatorRequestState.PENDING || item.state == TranslatorRequestState.ACCEPTED) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (item.state == TranslatorRequestState.PENDING) {
                        OutlinedButton(onClick = onEdit) { Text("ویرایش") }
                    }
                    OutlinedButton(onClick = onCancel) { Text("لغو") }
                }
            }
        }
    }
}
