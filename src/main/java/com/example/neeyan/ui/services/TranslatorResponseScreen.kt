/*
 * Shows a right-to-left list of the signed-in user's translator requests, grouped by state, with
 * confirmation dialogs for accepting and cancelling. On first composition the screen loads
 * requests into one shared list state. Each recomposition splits that list into four sections, and
 * every card's buttons only record which request a dialog is for. Confirming a dialog launches
 * acceptTranslatorRequest or cancelTranslatorRequest with the same list state and that dialog's
 * state, so the result lands in the list the screen draws. The file also holds sample data, a
 * Gregorian-to-Jalali date converter and a Persian-digit helper.
 */
package com.example.neeyan.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.neeyan.auth.AuthRepositoryImpl
import com.example.neeyan.network.NeeyanApi
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.launch

@Composable
fun TranslatorResponseScreen(
    modifier: Modifier = Modifier,
    onOpenDetails: (TranslatorRequest) -> Unit,
    onAccept: (TranslatorRequest) -> Unit = {},
    onCancel: (TranslatorRequest) -> Unit = {}
) {

    // A non-null value both opens the accept dialog and names the request it is for. The raw state
    // object is kept so it can be passed to acceptTranslatorRequest, while the delegated var is
    // used for local reads and writes.
    val acceptConfirmationDialogState = remember { mutableStateOf<TranslatorRequest?>(null) }
    var acceptConfirmationDialog by acceptConfirmationDialogState
    // Same pattern for the cancel dialog; both dialogs can be non-null at once, and each is drawn
    // independently.
    val cancelConfirmationDialogState = remember { mutableStateOf<TranslatorRequest?>(null) }
    var cancelConfirmationDialog by cancelConfirmationDialogState
    val scope = rememberCoroutineScope()

    // Everything inside, dialogs included, is laid out right to left, so Alignment.Start and the
    // first child of each Row sit on the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {

        val context = LocalContext.current
        // Remembered so one repository instance survives recompositions; authInfo on the next line
        // is still re-read on every recomposition.
        val repository = remember { AuthRepositoryImpl(context) }
        val authInfo = repository.authInfo
        // Starts empty and is filled from the server; accept/cancel rewrite the entry the server
        // changed.
        val requestsState = remember { mutableStateOf<List<TranslatorRequest>>(emptyList()) }
        var requests by requestsState

        // The Unit key runs this once per entry into composition, using the authInfo captured at
        // that moment; signing in later does not trigger a reload.
        LaunchedEffect(Unit) {
            if (authInfo == null)
                requests = emptyList()
            else
                loadRequests(requestsState) { NeeyanApi.service.getMyTranslatorRequest(authInfo.userId) }
        }
        // These four filters rerun on every recomposition and fix the section order regardless of
        // server order; within a section the original list order is kept.
        val pending = requests.filter { it.state == TranslatorRequestState.PENDING }
        val accepted = requests.filter { it.state == TranslatorRequestState.ACCEPTED }
        val done = requests.filter { it.state == TranslatorRequestState.DONE }
        val cancel = requests.filter { it.state == TranslatorRequestState.CANCEL }


        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Text(
                text = "سامانه اعزام مترجم",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = "در این بخش درخواست‌های تایید شده توسط شما و یا درخواستهای جدید نمایش داده می‌شود. می‌توانید جزئیات هر درخواست را ببینید و در صورت تمایل آن را تأیید یا رد کنید.",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(16.dp))

            // An empty list covers both "not loaded yet" and "nothing to show"; the screen cannot
            // tell them apart.
            if (requests.isEmpty()) {
                EmptyTranslatorDispatchState(modifier = Modifier.fillMaxSize())
                // Returning from the CompositionLocalProvider lambda skips everything after it, so
                // neither confirmation dialog is composed while the list is empty.
                return@CompositionLocalProvider
            } else {
                // Keys must be unique across the whole LazyColumn. Each request falls into exactly
                // one state list, so this holds as long as ids in requests are unique.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    if (pending.isNotEmpty()) {
                        item {
                            SectionTitle("در انتظار تایید")
                        }
                        // Pending cards offer accept and pass a cancel handler too, though the
                        // card itself only shows cancel for accepted requests.
                        items(pending, key = { it.id }) { item ->
                            TranslatorDispatchItem(
                                request = item,
                                onOpenDetails = { onOpenDetails(item) },
                                onAccept = { acceptConfirmationDialog = item },
                                onCancel = { cancelConfirmationDialog = item }
                            )
                        }
                    }

                    if (accepted.isNotEmpty()) {
                        item {
                            SectionTitle("تأیید شده")
                        }
                        // Accepted requests can only be cancelled, so onAccept is null here.
                        items(accepted, key = { it.id }) { item ->
                            TranslatorDispatchItem(
                                request = item,
                                onOpenDetails = { onOpenDetails(item) },
                                onAccept = null,
                                onCancel = { cancelConfirmationDialog = item }
                            )
                        }
                    }

                    // Done and cancelled requests are read-only; both handlers are null and only
                    // the details button remains.
                    if (done.isNotEmpty()) {
                        item {
                            SectionTitle("انجام شده")
                        }
                        items(done, key = { it.id }) { item ->
                            TranslatorDispatchItem(
                                request = item,
                                onOpenDetails = { onOpenDetails(item) },
                                onAccept = null,
                                onCancel = null
                            )
                        }
                    }

                    if (cancel.isNotEmpty()) {
                        item {
                            SectionTitle("لغو شده")
                        }
                        items(cancel, key = { it.id }) { item ->
                            TranslatorDispatchItem(
                                request = item,
                                onOpenDetails = { onOpenDetails(item) },
                                onAccept = null,
                                onCancel = null
                            )
                        }
                    }

                    // Trailing gap so the last card is not flush with the bottom edge.
                    item {
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
        }

        // Accept approval dialog
        acceptConfirmationDialog?.let { item ->
            AlertDialog(
                onDismissRequest = { acceptConfirmationDialog = null },
                confirmButton = {
                    Button(onClick = {
                        scope.launch {
                            // With no auth info the click does nothing beyond closing the dialog.
                            if (authInfo != null) {
                                // The request is the one captured by let, so it stays valid inside
                                // the coroutine even though the dialog state is cleared on the
                                // next line.
                                acceptTranslatorRequest(authInfo, item, requestsState, acceptConfirmationDialogState)
                            }
                        }
                        acceptConfirmationDialog = null
                    }) {
                        Text("تأیید")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { acceptConfirmationDialog = null }) {
                        Text("انصراف")
                    }
                },
                title = { Text("تأیید درخواست") },
                text = { Text("آیا از تأیید این درخواست اطمینان دارید؟") }
            )
        }

        // Cancel request dialog
        cancelConfirmationDialog?.let { item ->
            AlertDialog(
                onDismissRequest = { cancelConfirmationDialog = null },
                confirmButton = {
                    Button(onClick = {
                        scope.launch {
                            // Mirrors the accept path: the captured request and the shared list
                            // and dialog states are handed to cancelTranslatorRequest.
                            if (authInfo != null) {
                                cancelTranslatorRequest(authInfo, item, requestsState, cancelConfirmationDialogState)
                            }
                        }
                        cancelConfirmationDialog = null
                    }) {
                        Text("لغو درخواست")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { cancelConfirmationDialog = null }) {
                        Text("انصراف")
                    }
                },
                title = { Text("لغو درخواست") },
                text = { Text("آیا از لغو این درخواست اطمینان دارید؟") }
            )
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    // Used only for section headers inside the LazyColumn item blocks, with a small gap below.
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
    )
    Spacer(Modifier.height(6.dp))
}

@Composable
internal fun TranslatorDispatchItem(
    request: TranslatorRequest,
    onOpenDetails: () -> Unit,
    onAccept: (() -> Unit)?,
    onCancel: (() -> Unit)?
) {
    // The when has no else and is used as an expression, so it must cover every request state;
    // adding a state means adding a branch here.
    val (cardColor, chipColor, chipText) = when (request.state) {
        TranslatorRequestState.PENDING -> Triple(
            Color(0xFFFFF3E0),
            Color(0xFFE65100),
            "در انتظار تایید"
        )

        TranslatorRequestState.ACCEPTED -> Triple(
            Color(0xFFE3F2FD),
            Color(0xFF1565C0),
            "تأیید شده"
        )

        TranslatorRequestState.DONE -> Triple(
            Color(0xFFE8F5E9),
            Color(0xFF2E7D32),
            "انجام شده"
        )

        TranslatorRequestState.CANCEL -> Triple(
            Color(0xFFFCE4EC),
            Color(0xFFC2185B),
            "لغو شده"
        )
    }

    // The card background comes from the state; the near-flat elevation keeps the colour as the
    // main cue.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = cardColor),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.5.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Header row: date/time + status chip
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The date shows in Jalali; the start time exactly as stored.
                Column {
                    Text(
                        text = request.dateJalali,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Text(
                        text = "ساعت " + request.startTime,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // RoundedCornerShape(50) is a 50 percent radius, giving a pill-shaped chip whose
                // text takes the state's chip colour.
                Surface(
                    shape = RoundedCornerShape(50),
                    color = Color.White.copy(alpha = 0.7f)
                ) {
                    Text(
                        chipText,
                        color = chipColor
                    )
                }
            }

            // Destination line
            Text(
                text = request.destination,
                style = MaterialTheme.typography.bodyMedium
            )

            // Duration line
            Text(
                text = "مدت حضور: " + request.durationMinutes,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )


            // Actions row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {

                OutlinedButton(
                    onClick = onOpenDetails,
                    modifier = Modifier.weight(1f)
                ) { Text("جزئیات") }

                // Both the state and a non-null handler are required, so a pending request passed
                // a null onAccept shows no accept button.
                if (request.state == TranslatorRequestState.PENDING && onAccept != null) {
                    OutlinedButton(
                        onClick = onAccept,
                        modifier = Modifier.weight(1f)
                    ) { Text("تأیید") }
                }

                // Cancel appears only for ACCEPTED requests, whatever onCancel is passed for other
                // states.
                if (request.state == TranslatorRequestState.ACCEPTED && onCancel != null) {
                    // The cancel button is tinted with this state's chip colour at 15 percent
                    // alpha, so it matches the status chip.
                    FilledTonalButton(
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = chipColor.copy(alpha = 0.15f),
                            contentColor = chipColor
                        )
                    ) { Text("لغو") }
                }
            }
        }
    }
}

@Composable
private fun EmptyTranslatorDispatchState(
    modifier: Modifier = Modifier
) {
    // The caller's modifier (fillMaxSize in the screen) comes first, then padding, so the centred
    // text sits inside the full area.
    Column(
        modifier = modifier
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "در حال حاضر درخواستی برای شما وجود ندارد.",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "به محض ثبت درخواست‌های جدید در شهر شما، اینجا نمایش داده می‌شوند.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

// ------------------------------ Mocks & Utils ------------------------------

fun sampleTranslatorDispatchRequests(): List<TranslatorDispatchRequest> = listOf(
    TranslatorDispatchRequest(
        id = 101,
        date = LocalDate.now().plusDays(1), // فردا
        startTime = LocalTime.of(10, 30),
        durationMinutes = 90,
        destination = "بیمارستان امام خمینی – درمانگاه قلب",
        extraNotes = "مراجعه برای ویزیت. لطفاً کمی زودتر برسید.",
        status = TranslatorDispatchStatus.PENDING,
        latitude = 32.657307,
        longitude = 51.677579,
        addressText = "اصفهان، ... (نمونه)"
    ),
    TranslatorDispatchRequest(
        id = 102,
        date = LocalDate.now().plusDays(2), // پس‌فردا
        startTime = LocalTime.of(14, 0),
        durationMinutes = 60,
        destination = "شعبه مرکزی بانک ملت – میدان ونک",
        extraNotes = "امور حساب و مدارک بانکی.",
        status = TranslatorDispatchStatus.ACCEPTED,
        latitude = 35.757,
        longitude = 51.410,
        addressText = "تهران، ... (نمونه)"
    ),
    TranslatorDispatchRequest(
        id = 103,
        date = LocalDate.now().minusDays(2), // گذشته (برای تست حالت انجام شده)
        startTime = LocalTime.of(9, 0),
        durationMinutes = 45,
        destination = "اداره بیمه تأمین اجتماعی – شعبه ۱۲",
        extraNotes = "",
        status = TranslatorDispatchStatus.DONE,
        latitude = 32.650,
        longitude = 51.670,
        addressText = "اصفهان، ... (نمونه)"
    )
)


/** Gregorian to Jalali converter returning Triple(year, month, day) */
internal fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
    // Cumulative days before each month in a non-leap year: 0 for January, 31 for February, 31 +
    // 28 = 59 for March, and so on.
    val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
    var gy2 = gy - 1600
    var gm2 = gm - 1
    var gd2 = gd - 1

    // Counts days from 1600-01-01 to 1 January of gy. The +3, +99 and +399 terms round up so every
    // leap year before gy adds its day.
    var gDayNo = 365 * gy2 + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
    gDayNo += gdm[gm2] + gd2
    // The table assumes a 28-day February, so in a leap year one day is added only for dates from
    // March on.
    if (gm2 > 1 && isLeapGregorian(gy)) gDayNo += 1

    // Worked example for 2024-03-20: the day count is 154942 before this line, 154863 after it,
    // then 12 full 12053-day blocks leave 10227.
    var jDayNo = gDayNo - 79
    val jNp = jDayNo / 12053
    jDayNo %= 12053

    // Continuing the example: 10227 / 1461 = 7 with remainder 0, so jy = 979 + 33 * 12 + 28 = 1403
    // and jDayNo becomes 0.
    var jy = 979 + 33 * jNp + 4 * (jDayNo / 1461)
    jDayNo %= 1461

    // The first year of each 4-year cycle is the 366-day one
    if (jDayNo >= 366) {
        // Example: jDayNo = 400 gives jy + 1 and jDayNo = 399 % 365 = 34, i.e. month 2, day 4
        // below.
        jy += (jDayNo - 1) / 365
        jDayNo = (jDayNo - 1) % 365
    }

    val jm: Int
    val jd: Int
    // Days 0 to 185 fall in months 1 to 6 of 31 days each (6 * 31 = 186); later days use 30-day
    // months from month 7. The example's jDayNo of 0 yields (1403, 1, 1).
    if (jDayNo < 186) {
        jm = 1 + (jDayNo / 31)
        jd = 1 + (jDayNo % 31)
    } else {
        jm = 7 + ((jDayNo - 186) / 30)
        jd = 1 + ((jDayNo - 186) % 30)
    }
    return Triple(jy, jm, jd)
}

/**
 * Standard Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
 */
private fun isLeapGregorian(year: Int): Boolean =
    (year % 4 == 0 && year % 100 != 0) || year % 400 == 0

/**
 * Convenience overload that unpacks a LocalDate; the month is 1-based, as the array index above
 * expects.
 */
internal fun gregorianToJalali(date: LocalDate): Triple<Int, Int, Int> =
    gregorianToJalali(date.year, date.monthValue, date.dayOfMonth)

/** English to Persian digits */
internal fun toPersianDigits(text: String): String {
    // Only the ASCII digits 0 to 9 are mapped; every other character has no entry.
    val map = mapOf('0' to '۰', '1' to '۱', '2' to '۲', '3' to '۳', '4' to '۴',
        '5' to '۵', '6' to '۶', '7' to '۷', '8' to '۸', '9' to '۹')
    // Unmapped characters pass through unchanged, so "10:30" keeps its colon and an empty string
    // returns empty.
    return text.map { map[it] ?: it }.joinToString("")
}
