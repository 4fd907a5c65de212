/*
 * Shows one translator dispatch request on a right-to-left details screen, lets the user approve
 * it while pending or cancel it once accepted, and embeds a Neshan map of its location.
 * TranslatorServiceScreen owns three pieces of state: the request, which starts as an id-0
 * placeholder, and one flag for each confirmation dialog. A LaunchedEffect loads the request
 * through loadTranslatorRequest and fetchTranslatorRequest, and TranslatorScreenContent redraws
 * from it and raises a dialog flag. The dialog's confirm button goes through DetailsActionButton,
 * which calls translatorAction, clears the flag and then calls onApprove or onReject.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.carto.styles.AnimationStyleBuilder
import com.carto.styles.AnimationType
import com.carto.styles.MarkerStyleBuilder
import com.example.neeyan.auth.AuthRepositoryImpl
import com.example.neeyan.network.NeeyanApi
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.launch
import org.neshan.common.model.LatLng
import org.neshan.mapsdk.MapView
import org.neshan.mapsdk.model.Marker

@Composable
fun TranslatorServiceScreen(
    modifier: Modifier = Modifier,
    requestId: Long,
    title: String?,
    onBack: () -> Unit,
    onApprove: (TranslatorDispatchRequest) -> Unit,
    onReject: (TranslatorDispatchRequest) -> Unit
) {
    // The right-to-left direction covers the Scaffold and both dialogs, so the Persian labels and
    // the button rows run from the right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The dialog flags live here rather than in the content, so the dialogs render outside the
        // Scaffold while the content and the buttons still read and write the same flags.
        val showApproveDialog = remember { mutableStateOf(false) }
        val showRejectDialog = remember { mutableStateOf(false) }
        // The placeholder's id of 0 is what TranslatorScreenContent checks to show the loading
        // text. A real request must never carry id 0, or it would never be displayed.
        val requestState = remember {
            mutableStateOf(
                TranslatorDispatchRequest(
                    0L,
                    LocalDate.now(),
                    LocalTime.now(),
                    0,
                    "",
                    "",
                    TranslatorDispatchStatus.PENDING,
                    0.0,
                    0.0,
                    ""
                )
            )
        }

        // Keyed on requestId, so a new id reloads the request. A failed load leaves the
        // placeholder in place, and the screen stays on the loading text.
        LaunchedEffect(requestId) { loadTranslatorRequest(requestId, requestState) }

        // showActions is passed as true, so the approve and cancel buttons depend only on the
        // request's status.
        Scaffold(modifier = modifier) { innerPadding ->
            TranslatorScreenContent(innerPadding, true, onBack, requestState, showRejectDialog, showApproveDialog)
        }

        // The dialog stays up while the flag is true. A tap outside it, the dismiss button, or the
        // end of the confirm action sets the flag back to false.
        if (showApproveDialog.value) {
            AlertDialog(
                onDismissRequest = { showApproveDialog.value = false },
                confirmButton = {
                    ApproveConfirmButton(onApprove, requestState, showApproveDialog)
                },
                dismissButton = {
                    ApproveDismissButton(showApproveDialog)
                },
                title = { ApproveDialogTitle() },
                text = { ApproveDialogText() }
            )
        }

        // Mirrors the approve dialog but wires in onReject. The flag is only raised for an
        // accepted request.
        if (showRejectDialog.value) {
            AlertDialog(
                onDismissRequest = { showRejectDialog.value = false },
                confirmButton = {
                    RejectConfirmButton(onReject, requestState, showRejectDialog)
                },
                dismissButton = {
                    RejectDismissButton(showRejectDialog)
                },
                title = { RejectDialogTitle() },
                text = { RejectDialogText() }
            )
        }
    }
}

/**
 * Draws the map without a marker and centres a primary-coloured badge over it as an overlay.
 */
@Composable
private fun NeshanMapViewerWithBadge(latLng: LatLng, modifier: Modifier = Modifier) {
    // Switches the map subtree back to left-to-right, inside the right-to-left screen.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        val localContext = LocalContext.current
        // The native MapView is remembered, so recomposition reuses one view. AndroidView's
        // factory returns that view instead of building a new one.
        val mapView = remember { MapView(localContext) }
        // Keyed on the two coordinates, so the camera only moves when the point changes. A
        // duration of 0 makes the move and the zoom to 15 instant.
        LaunchedEffect(latLng.latitude, latLng.longitude) {
            mapView.moveCamera(latLng, 0f)
            mapView.setZoom(15f, 0f)
        }

        Box(modifier) {
            AndroidView(
                factory = {
                    mapView
                },
                modifier = Modifier.matchParentSize()
            ) {}
            Box(modifier = Modifier.matchParentSize(), contentAlignment = androidx.compose.ui.Alignment.Center) {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primary,
                    tonalElevation = 0.dp,
                    shadowElevation = 6.dp
                ) {
                    MapBadge()
                }
            }
        }
    }
}

/**
 * Same map setup as the badge variant, but it marks the point with a marker instead of an overlay.
 */
@Composable
private fun NeshanMapViewer(latLng: LatLng, modifier: Modifier = Modifier) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        val localContext = LocalContext.current
        val mapView = remember { MapView(localContext) }
        LaunchedEffect(latLng.latitude, latLng.longitude) {
            mapView.moveCamera(latLng, 0f)
            mapView.setZoom(15f, 0f)
            // The marker is added in the same effect, so it is placed each time the coordinates
            // change.
            mapView.addMarker(createMarker(latLng))
        }

        Box(modifier) {
            AndroidView(
                factory = {
                    mapView
                },
                modifier = Modifier.matchParentSize()
            ) {}
        }
    }
}

/**
 * Builds a marker of size 15 that fades in with a smoothstep curve and grows with a spring, each
 * phase lasting half a second.
 */
private fun createMarker(loc: LatLng): Marker {
    val animStBl = AnimationStyleBuilder()
    animStBl.fadeAnimationType = AnimationType.ANIMATION_TYPE_SMOOTHSTEP
    animStBl.sizeAnimationType = AnimationType.ANIMATION_TYPE_SPRING
    animStBl.phaseInDuration = 0.5f
    animStBl.phaseOutDuration = 0.5f
    val animSt = animStBl.buildStyle()
    val markStCr = MarkerStyleBuilder()
    markStCr.size = 15f
    markStCr.animationStyle = animSt
    val markSt = markStCr.buildStyle()
    return Marker(loc, markSt)
}

/**
 * Reads one request (get_request_full_info) as the details screen shows it; null when the server
 * has no such request or cannot be reached.
 */
internal suspend fun fetchTranslatorRequest(requestId: Long): TranslatorDispatchRequest? = try {
    // Everything runs inside the try, so network errors and parse errors alike end in the catch
    // and return null.
    val response = NeeyanApi.service.getTranslatorRequestFullInfo(requestId)
    // Any ret_val other than "ok" means no request, and the response data is not read.
    if (response.ret_val != "ok") null else with(response.data) {
        // The location travels as "latitude,longitude"; an empty one leaves both null.
        val point = location.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        // LocalDate.parse and LocalTime.parse expect ISO-8601 text. Malformed text throws here and
        // the whole fetch yields null.
        TranslatorDispatchRequest(
            id = id,
            date = LocalDate.parse(date),
            startTime = LocalTime.parse(time),
            durationMinutes = duration.toInt(),
            destination = address,
            extraNotes = comment,
            status = when (requestState(state)) {
                TranslatorRequestState.PENDING -> TranslatorDispatchStatus.PENDING
                TranslatorRequestState.ACCEPTED -> TranslatorDispatchStatus.ACCEPTED
                TranslatorRequestState.DONE -> TranslatorDispatchStatus.DONE
                TranslatorRequestState.CANCEL -> TranslatorDispatchStatus.REJECTED
            },
            latitude = point.getOrNull(0),
            longitude = point.getOrNull(1)
        )
    }
} catch (e: Exception) {
    // Returning null lets loadTranslatorRequest keep whatever the state already holds.
    e.printStackTrace()
    null
}

/**
 * Writes the state only when the fetch succeeds, so a failure never overwrites a request that was
 * already loaded.
 */
internal suspend fun loadTranslatorRequest(
    requestId: Long,
    requestState: MutableState<TranslatorDispatchRequest>
) {
    fetchTranslatorRequest(requestId)?.let { requestState.value = it }
}

/**
 * A bold label beside a plain value, 8 dp apart.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, fontWeight = FontWeight.SemiBold)
        Text(value)
    }
}

/**
 * The request's details and map; approve is offered while pending and reject once accepted.
 */
@Composable
private fun TranslatorScreenContent(
    innerPadding: PaddingValues,
    showActions: Boolean,
    onBack: () -> Unit,
    requestState: MutableState<TranslatorDispatchRequest>,
    showRejectDialog: MutableState<Boolean>,
    showApproveDialog: MutableState<Boolean>
) {
    // Reading the state here makes the content recompose when the load replaces the placeholder.
    val request = requestState.value
    // Until the server answers, the state holds a placeholder with id 0.
    if (request.id == 0L) {
        Text("در حال دریافت درخواست…", modifier = Modifier.padding(innerPadding).padding(16.dp))
        // Returns early, so nothing below runs against the placeholder's empty fields.
        return
    }
    // Pairs each status with its label and colour. A new status value would make this when fail to
    // compile until it is added.
    val (statusText, statusColor) = when (request.status) {
        TranslatorDispatchStatus.PENDING -> "در انتظار تایید" to Color(0xFFE65100)
        TranslatorDispatchStatus.ACCEPTED -> "تأیید شده" to Color(0xFF1565C0)
        TranslatorDispatchStatus.DONE -> "انجام شده" to Color(0xFF2E7D32)
        TranslatorDispatchStatus.REJECTED -> "لغو شده" to Color(0xFFC2185B)
    }
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // TranslatorDispatchStatusText returns a function, and the trailing () calls it straight
        // away.
        TranslatorDispatchStatusText(statusText, statusColor)()
        DetailRow("تاریخ:", request.dateJalali)
        DetailRow("ساعت شروع:", request.time)
        DetailRow("مدت حضور:", request.durationText)
        DetailRow("آدرس:", request.destination)
        // The notes row is left out when the notes are empty or blank.
        if (request.extraNotes.isNotBlank()) DetailRow("توضیحات:", request.extraNotes)
        val latitude = request.latitude
        val longitude = request.longitude
        // The map appears only when both coordinates parsed. For example, "35.7,51.4" gives both,
        // while a location with one number gives only a latitude and no map.
        if (latitude != null && longitude != null) {
            NeshanMapViewer(
                LatLng(latitude, longitude),
                Modifier
                    .fillMaxWidth()
                    .height(220.dp)
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Approve shows only for PENDING and cancel only for ACCEPTED. For DONE and REJECTED
            // requests the row holds just the back button.
            if (showActions && request.status == TranslatorDispatchStatus.PENDING) {
                Button(onClick = { showApproveDialog.value = true }) { Text("تأیید درخواست") }
            }
            if (showActions && request.status == TranslatorDispatchStatus.ACCEPTED) {
                Button(onClick = { showRejectDialog.value = true }) { Text("لغو درخواست") }
            }
            OutlinedButton(onClick = onBack) { Text("بازگشت") }
        }
    }
}

/**
 * Sends accept or cancel for the shown request, closes the dialog and, once the server took it,
 * hands the request on.
 */
@Composable
private fun DetailsActionButton(
    accept: Boolean,
    label: @Composable () -> Unit,
    onDone: (TranslatorDispatchRequest) -> Unit,
    requestState: MutableState<TranslatorDispatchRequest>,
    dialog: MutableState<Boolean>
) {
    // The context is captured during composition so the click handler can build AuthRepositoryImpl
    // later.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The scope belongs to the composition, so the launched call is tied to the dialog's lifetime.
    Button(onClick = {
        scope.launch {
            val authInfo = AuthRepositoryImpl(context).authInfo
            // With no auth info, translatorAction is skipped and done is false.
            val done = authInfo != null && translatorAction(accept, authInfo, requestState.value.id)
            // The dialog closes whether or not the action succeeded. Only success reaches onDone.
            dialog.value = false
            // Hands over the request as it was loaded. Its status is not updated here after the
            // action.
            if (done) onDone(requestState.value)
        }
    }) { label() }
}

/**
 * Approve sends accept = true.
 */
@Composable
private fun ApproveConfirmButton(
    onApprove: (TranslatorDispatchRequest) -> Unit,
    requestState: MutableState<TranslatorDispatchRequest>,
    showApproveDialog: MutableState<Boolean>
) = DetailsActionButton(true, { AcceptConfirmLabel() }, onApprove, requestState, showApproveDialog)

/**
 * Cancel sends accept = false.
 */
@Composable
private fun RejectConfirmButton(
    onReject: (TranslatorDispatchRequest) -> Unit,
    requestState: MutableState<TranslatorDispatchRequest>,
    showRejectDialog: MutableState<Boolean>
) = DetailsActionButton(false, { CancelConfirmLabel() }, onReject, requestState, showRejectDialog)

/**
 * Both dialogs share this dismiss button and its AcceptDismissLabel text. It only lowers the flag
 * it is given.
 */
@Composable
private fun DismissButton(dialog: MutableState<Boolean>) {
    TextButton(onClick = { dialog.value = false }) { AcceptDismissLabel() }
}

@Composable
private fun ApproveDismissButton(showApproveDialog: MutableState<Boolean>) = DismissButton(showApproveDialog)

@Composable
private fun RejectDismissButton(showRejectDialog: MutableState<Boolean>) = DismissButton(showRejectDialog)

/**
 * Title and body texts for the two confirmation dialogs.
 */
@Composable
private fun ApproveDialogTitle() = Text("تأیید درخواست")

@Composable
private fun ApproveDialogText() = Text("آیا از تأیید این درخواست اطمینان دارید؟")

@Composable
private fun RejectDialogTitle() = Text("لغو درخواست")

@Composable
private fun RejectDialogText() = Text("آیا از لغو این درخواست اطمینان دارید؟")

/**
 * Uses onPrimary so the text stays readable on the primary-coloured surface that wraps it.
 */
@Composable
private fun MapBadge() {
    Text(
        "محل مأموریت",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onPrimary
    )
}
