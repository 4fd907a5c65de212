package com.example.neeyan.ui.services

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.carto.styles.AnimationStyleBuilder
import com.carto.styles.AnimationType
import com.carto.styles.MarkerStyleBuilder
import java.time.LocalDate
import java.time.LocalTime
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
    // Every child lays out right to left, including both dialogs.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        val showApproveDialog = remember { mutableStateOf(false) }
        val showRejectDialog = remember { mutableStateOf(false) }
        // Remembered so the request loaded into it survives recomposition. It holds a zero id and
        // empty strings until loadTranslatorRequest receives it.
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

        // Keyed on requestId, so a new id cancels the running load and starts another.
        // Recompositions with the same id do not reload.
        LaunchedEffect(requestId) { loadTranslatorRequest(requestId, requestState) }

        Scaffold(modifier = modifier) { innerPadding ->
            TranslatorScreenContent(innerPadding, true, onBack, requestState, showRejectDialog, showApproveDialog)
        }

        // Stays open while the flag is true. Dismissing clears it.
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

@Composable
private fun NeshanMapViewer0(latLng: LatLng, modifier: Modifier = Modifier) {
    // Switches back to left to right inside the right-to-left screen for the map and its centred
    // badge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        val localContext = LocalContext.current
        // The same MapView instance is kept across recompositions and handed to AndroidView's
        // factory.
        val mapView = remember { MapView(localContext) }
        // Keyed on the coordinate values rather than the LatLng object, so a new object at the
        // same position does not move the camera again. A duration of 0 makes the move and zoom
        // instant.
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

@Composable
private fun NeshanMapViewer(latLng: LatLng, modifier: Modifier = Modifier) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        val localContext = LocalContext.current
        // Remembered so the map and the markers added to it persist across recompositions.
        val mapView = remember { MapView(localContext) }
        // Reruns only when latitude or longitude changes, moving instantly and adding a marker at
        // the new point.
        LaunchedEffect(latLng.latitude, latLng.longitude) {
            mapView.moveCamera(latLng, 0f)
            mapView.setZoom(15f, 0f)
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
 * Builds a size 15 marker that fades with smoothstep and scales with a spring over 0.5 s in and
 * 0.5 s out.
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
