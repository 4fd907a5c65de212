/*
 * Runs the urgent-request screen. The user picks a category and holds the SOS button for five
 * seconds, which registers the request through NeeyanApi; after that the screen works as a chat
 * with an operator, with text, picked videos and the device location. All state sits in remembered
 * MutableState values, and several LaunchedEffect blocks keyed on that state do the side work:
 * restoring a saved session, loading and polling the conversation, fetching location and resolving
 * it to an address, and running the hold countdown. The active session is mirrored into private
 * SharedPreferences, so an open request is picked up again when the screen returns. Ending the
 * session clears both the screen state and the stored session.
 */
package com.example.neeyan.ui.services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.example.neeyan.auth.AuthRepositoryImpl
import com.example.neeyan.data.neshan.NeshanReverseApi
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.UrgentRegisterRequest
import com.example.neeyan.network.UrgentSendMessageRequest
import com.google.android.gms.location.LocationServices
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The screen is a composable lambda value, not a function, and every piece of state lives in
 * remember blocks, so it survives recomposition but not leaving the composition. That is why the
 * session is also written to preferences. The states that helpers outside this lambda must read
 * and write are kept as whole MutableState objects, so those helpers see and change the current
 * values.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal val UrgentScreen: @Composable () -> Unit = {
    val context = LocalContext.current
    val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }

    // Auth (the signed-in user's id is the applicant in server calls)
    val authRepo = remember { AuthRepositoryImpl(context) }
    val authInfo = authRepo.authInfo

    val scope: CoroutineScope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("neeyan_urgent_session", Context.MODE_PRIVATE) }
    val selectedCategoryState = remember { mutableStateOf<String?>(null) }
    var selectedCategory by selectedCategoryState
    val messagesState = remember { mutableStateOf(listOf<ChatMessage>()) }
    var messages by messagesState
    var inputText by remember { mutableStateOf("") }
    var locationAllowed by remember { mutableStateOf(true) }
    var locationText by remember { mutableStateOf<String?>(null) }
    var locationReady by remember { mutableStateOf(false) }
    var isFetchingLocation by remember { mutableStateOf(false) }
    var locationSent by remember { mutableStateOf(false) }
    var isUrgencyMarked by remember { mutableStateOf(false) }
    val serverUrgentIdState = remember { mutableStateOf<Long?>(null) }
    var serverUrgentId by serverUrgentIdState
    val lastMessageIdState = remember { mutableStateOf<Long?>(null) }
    var lastMessageId by lastMessageIdState
    var locationSettingsPrompted by remember { mutableStateOf(false) }
    var showLocationSettingsDialog by remember { mutableStateOf(false) }
    var showEndSessionDialog by remember { mutableStateOf(false) }
    val chatListState = rememberLazyListState()
    var sosButtonHeld by remember { mutableStateOf(false) }
    var sosHoldProgress by remember { mutableStateOf(0f) }
    var sosHoldSeconds by remember { mutableStateOf(5) }
    var isSettingUrgency by remember { mutableStateOf(false) }
    var cameraPermissionGranted by remember { mutableStateOf(false) }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted -> cameraPermissionGranted = granted }
    )
    val locationPermissionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = { grants ->
            val hasFine = grants[Manifest.permission.ACCESS_FINE_LOCATION] == true
            val hasCoarse = grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
            if ((hasFine || hasCoarse) && locationAllowed) {
                // Granted fine or coarse access only counts while the switch is still on. If it is
                // turned off during the permission prompt, the fields stay as the locationAllowed
                // effect cleared them.
                isFetchingLocation = true
                // The callback's text becomes the shown location line, and isReady decides whether
                // that text counts as a usable location for the address lookup and the chat. Every
                // path clears isFetchingLocation so the spinner row goes away.
                fetchLocation(context, fusedLocationClient) { text, isReady ->
                    locationText = text
                    locationReady = isReady
                    isFetchingLocation = false
                }
            } else {
                // On denial, the status text is shown only while the user still wants location;
                // with the switch off, nothing here changes.
                if (locationAllowed) {
                    isFetchingLocation = false
                    locationText = "مجوز موقعیت مکانی داده نشد."
                    locationReady = false
                }
            }
        }
    )
    val locationSettingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = {
            locationSettingsPrompted = false
            if (locationAllowed) {
                // Coming back from the system location settings, whatever the user did there,
                // clears the prompt flag and retries. The second lambda chains into the
                // permissions launcher above for fine and coarse access.
                isFetchingLocation = true
                requestLocationIfNeeded(
                    context,
                    fusedLocationClient,
                    { text, isReady ->
                        locationText = text
                        locationReady = isReady
                        isFetchingLocation = false
                    },
                    {
                        locationPermissionsLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    }
                )
            }
        }
    )
    val mediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? ->
            if (uri != null && isUrgencyMarked) {
                // A picked video is kept only while an urgency is registered. It is appended to
                // the local list as a user-side entry with no text.
                messages = messages + ChatMessage(text = null, videoUri = uri, isFromOperator = false)
            }
        }
    )

    val neshanService = remember { NeshanReverseApi.create("NESHAN_API_KEY_PLACEHOLDER") }
    val isResolvingAddressState = remember { mutableStateOf(false) }
    val isResolvingAddress by isResolvingAddressState
    val resolvedAddressState = remember { mutableStateOf<String?>(null) }
    var resolvedAddress by resolvedAddressState

    fun resolveAddressFromLocationText(text: String) = UrgentScreenHelpers.resolveAddressFromLocationText(
        neshanService, resolvedAddressState, isResolvingAddressState, text
    )

    fun persistSession(active: Boolean) =
        persistSession(prefs, serverUrgentIdState, lastMessageIdState, selectedCategoryState, active)

    // Restore a persisted session
    LaunchedEffect(Unit) {
        // A session is restored only when the active flag is set and a request id was stored. -1
        // marks a missing id, so a flag without an id leaves the screen fresh.
        if (prefs.getBoolean("active", false)) {
            val storedId = prefs.getLong("request_id", -1L)
            if (storedId != -1L) {
                // Setting the id re-keys the conversation effect below, which loads messages and
                // starts polling. Example: active=true, request_id=42 and last_msg_id=17 restore
                // id 42 and last id 17; a missing last id reads as 0.
                serverUrgentId = storedId
                lastMessageId = prefs.getLong("last_msg_id", 0L)
                selectedCategory = prefs.getString("category", null)
                // Marking the urgency locks the SOS button and unlocks the chat, video and end
                // controls for the restored session.
                isUrgencyMarked = true
            }
        }
    }

    // When the server-side urgent request id becomes available, load the conversation, persist the
    // session and poll for the operator's replies while the id stays set.
    LaunchedEffect(serverUrgentId) {
        // A null id, for example after ending the session, does nothing here, and the re-keyed
        // effect stops the polling. Clearing the preferences is left to persistSession(false).
        val id = serverUrgentId ?: return@LaunchedEffect
        // A failed load is swallowed so that persisting and polling still start, with whatever
        // lastMessageId was already set.
        try {
            // Passes 0 as the starting id, not the restored lastMessageId.
            val conv = NeeyanApi.service.getUrgentMessages(id, 0L).data
            // Any source other than the user's own "usr" is shown as coming from the operator.
            val mapped = conv.map { m ->
                ChatMessage(
                    id = m.id,
                    text = m.message,
                    videoUri = null,
                    isFromOperator = m.source != "usr"
                )
            }
            // Loaded messages are appended after whatever is already in the list rather than
            // replacing it; polling goes on after the newest of them.
            messages = messages + mapped
            // An empty conversation leaves lastMessageId unchanged; otherwise it becomes the
            // largest id, so ids 3, 9 and 5 give 9.
            conv.maxOfOrNull { it.id }?.let { lastMessageId = it }
        } catch (_: Exception) {
        }
        persistSession(true)
        // The state holders go in whole, not their values, so the poller works with the current
        // id, last id, list and category. Because it runs inside this effect, a change of
        // serverUrgentId cancels it.
        pollUrgentMessages(serverUrgentIdState, lastMessageIdState, messagesState, prefs, selectedCategoryState)
    }

    LaunchedEffect(locationText, locationReady, locationAllowed) {
        // Copied to a local so the smart cast to non-null holds for the call.
        val text = locationText
        if (locationAllowed && locationReady && text != null) {
            // The address lookup runs only for a ready location with the switch on. Any other
            // combination clears the shown address, so a stale one cannot stay on screen.
            resolveAddressFromLocationText(text)
        } else {
            resolvedAddress = null
        }
    }

    LaunchedEffect(messages.size) {
        // Auto-scroll to newest message
        if (messages.isNotEmpty()) {
            // Keyed on the size rather than the list, so it scrolls on every append; a reset to
            // empty does nothing. Four messages scroll to index 3.
            chatListState.animateScrollToItem(messages.size - 1)
        }
    }

    LaunchedEffect(locationAllowed) {
        // Switching off resets all location state, including locationSent. Switching back on and
        // getting a new ready fix therefore shares the location in the chat again.
        if (!locationAllowed) {
            isFetchingLocation = false
            locationText = null
            locationReady = false
            locationSent = false
            return@LaunchedEffect
        }
        // The device location service is checked before any permission request. When it is off,
        // the dialog opens only if the user has not already answered it; locationSettingsPrompted
        // is cleared again only by turning the switch off.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            if (!locationSettingsPrompted) showLocationSettingsDialog = true
            return@LaunchedEffect
        }
        // Same callback pair as the settings launcher: the first lambda stores the result, the
        // second asks for fine and coarse permissions through the launcher above.
        isFetchingLocation = true
        requestLocationIfNeeded(
            context,
            fusedLocationClient,
            { text, isReady ->
                locationText = text
                locationReady = isReady
                isFetchingLocation = false
            },
            {
                locationPermissionsLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        )
    }

    LaunchedEffect(locationText, locationAllowed) {
        // Turning location off hides the dialog and forgets that it was answered, so a later
        // switch-on can show it again. Any known location text also closes it.
        if (!locationAllowed) {
            showLocationSettingsDialog = false
            locationSettingsPrompted = false
        } else if (locationText != null) {
            showLocationSettingsDialog = false
        }
    }

    // Hold the SOS button for the full countdown before registering the urgency
    LaunchedEffect(sosButtonHeld) {
        // The countdown runs only for a held button with a category chosen and no registered
        // urgency. Every other case, including release, resets the display to progress 0 and 5
        // seconds.
        if (!sosButtonHeld || isUrgencyMarked || selectedCategory == null) {
            sosHoldProgress = 0f
            sosHoldSeconds = 5
            return@LaunchedEffect
        }
        // 5000 ms in 50 ms steps is 100 ticks. Releasing the button re-keys this effect, which
        // cancels the loop at its next delay.
        val totalMs = 5000L
        val stepMs = 50L
        var elapsed = 0L
        sosHoldSeconds = 5
        while (elapsed < totalMs && sosButtonHeld) {
            delay(stepMs)
            elapsed += stepMs
            // Progress grows linearly; after 1250 ms it is 0.25.
            sosHoldProgress = elapsed / totalMs.toFloat()
            // Remaining seconds round up: 4950 ms left shows 5, 4000 ms shows 4, and 0 shows only
            // at the last tick.
            val remaining = ((totalMs - elapsed) / 1000f).ceil()
            sosHoldSeconds = if (remaining < 0) 0 else remaining
        }
        // Getting past this line while still held means all 5000 ms ran; 5000 / 5000f is exactly
        // 1.0.
        if (!sosButtonHeld || sosHoldProgress < 1f) return@LaunchedEffect
        // Signed out, nothing is sent and progress stays at 1.0 until release restarts the
        // effect and resets it.
        val citizenId = authInfo?.userId ?: return@LaunchedEffect
        // While isSettingUrgency is set, ACTION_UP does not clear sosButtonHeld. Clearing it would
        // re-key this effect and cancel the request mid-flight.
        isSettingUrgency = true
        // The address prefers the resolved street address, then the raw location text, then an
        // empty string. With location off or not ready it is always empty.
        val safeAddress = if (locationAllowed && locationReady) resolvedAddress ?: locationText ?: "" else ""
        try {
            // The category and typed text pass through urgentServiceType and urgentMessageText.
            // The registration time is sent as an offset date-time string.
            val resp = NeeyanApi.service.registerUrgent(
                UrgentRegisterRequest(
                    applicant = citizenId,
                    datetime = java.time.OffsetDateTime.now().toString(),
                    service_type = urgentServiceType(selectedCategory),
                    address = safeAddress,
                    message = urgentMessageText(inputText, selectedCategory)
                )
            )
            // The returned id re-keys the conversation effect, which loads messages, persists the
            // session and polls. lastMessageId is cleared so no earlier value carries into the new
            // request.
            serverUrgentId = resp.request_id
            lastMessageId = null
            isUrgencyMarked = true
            persistSession(true)
        } catch (_: Exception) {
            // On failure an error entry appears on the operator side, and the urgency stays
            // unmarked, so holding SOS again retries.
            messages = messages + ChatMessage(text = "خطا در ارتباط با سرور هنگام ثبت فوریت.", isFromOperator = true)
        } finally {
            // The finally always ends the hold. Setting sosButtonHeld to false here re-keys this
            // effect, which then takes the reset branch.
            isSettingUrgency = false
            sosButtonHeld = false
            sosHoldProgress = 0f
            sosHoldSeconds = 5
        }
    }

    // Once the urgency is registered, share the ready location in the chat a single time
    LaunchedEffect(locationText, locationReady, isUrgencyMarked) {
        // Guarded by locationSent, so the location text enters the chat once per session. It also
        // fires when the location only becomes ready after registration.
        val text = locationText
        if (isUrgencyMarked && locationAllowed && locationReady && text != null && !locationSent) {
            messages = messages + ChatMessage(text = text, videoUri = null, isFromOperator = false)
            locationSent = true
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "ثبت فوریت",
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "نوع فوریت را انتخاب کنید. سپس دکمه SOS را حدود ۵ ثانیه نگه دارید تا فوریت ثبت شود. پس از آن می\u200cتوانید از طریق گفتگو (متن یا ویدئو) با اپراتور در ارتباط باشید.",
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = "نوع فوریت",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The label itself becomes selectedCategory, so it is the value passed to
        // urgentServiceType and to persistSession.
        val categories = listOf("پلیس", "آتش\u200cنشانی", "اورژانس", "اجتماعی")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            categories.forEach { category ->
                FilterChip(
                    selected = selectedCategory == category,
                    onClick = { selectedCategory = category },
                    label = { Text(category) }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // SOS is enabled only with a category chosen and before registration. Its colour blends
        // from the base colour toward the second colour by hold progress, clamped to 0..1.
        val sosEnabled = selectedCategory != null && !isUrgencyMarked
        val baseColor = if (sosEnabled) Color(0xFFD32F2F) else Color(0xFFB0BEC5)
        val holdColor = if (sosEnabled) {
            lerp(baseColor, Color(0xFFFF5252), sosHoldProgress.coerceIn(0f, 1f))
        } else {
            baseColor
        }
        // Half transparent while held and before the request starts; during the request it returns
        // to full opacity.
        val sosColor = if (sosEnabled && sosButtonHeld && !isSettingUrgency) holdColor.copy(alpha = 0.5f) else holdColor
        // Order matters: a registered urgency wins, then the disabled prompt, then the live
        // countdown.
        val sosText = when {
            isUrgencyMarked -> "فوریت ثبت شد"
            !sosEnabled -> "SOS – نوع فوریت را انتخاب کنید"
            sosButtonHeld -> "نگه دارید… $sosHoldSeconds ثانیه تا ثبت فوریت"
            else -> "برای حدود ۵ ثانیه نگه دارید تا فوریت ثبت شود"
        }

        // onClick is empty because the hold is tracked from raw touch events. Returning true from
        // the filter claims the gesture, so the later up and cancel events also reach it.
        Button(
            onClick = {},
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .pointerInteropFilter { motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A press only flips sosButtonHeld; the countdown effect keyed on it
                            // does all the timing.
                            if (sosEnabled && !isUrgencyMarked) {
                                sosButtonHeld = true
                            }
                        }
                        // ACTION_CANCEL also ends the hold, for example when a parent scroll takes
                        // over the gesture. Once the request is on its way, the effect's finally
                        // ends the hold, so letting go does not cancel the registration.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (!isSettingUrgency) sosButtonHeld = false
                        }
                    }
                    true
                },
            enabled = sosEnabled,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = sosColor)
        ) {
            Text(text = sosText)
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "ارسال موقعیت مکانی",
                style = MaterialTheme.typography.bodyMedium
            )
            // Toggling drives the locationAllowed effects: off clears every location field, and on
            // starts a new check of the location service and permissions.
            Switch(
                checked = locationAllowed,
                onCheckedChange = { locationAllowed = it }
            )
        }
        if (locationAllowed) {
            // Three cases: a spinner while fetching, the ready note with an optional address, or
            // the plain status or error text when a text exists but is not ready.
            if (isFetchingLocation) {
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "در حال دریافت موقعیت…",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            } else if (locationReady && locationText != null) {
                Column(modifier = Modifier.padding(top = 4.dp)) {
                    Text(
                        text = "موقعیت آماده است (در صورت ثبت فوریت، برای اپراتور ارسال می\u200cشود).",
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The approximate address appears once the lookup fills resolvedAddress, and
                    // the in-progress line can show next to it.
                    resolvedAddress?.let { address ->
                        Text(
                            text = "آدرس تقریبی: $address",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    if (isResolvingAddress) {
                        Text(
                            text = "در حال تبدیل موقعیت به آدرس…",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            } else if (locationText != null) {
                Text(
                    text = locationText!!,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "گفتگو با اپراتور",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(8.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp, max = 360.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(16.dp))
                .padding(8.dp)
        ) {
            // The hint depends on registration; once any entry exists, the list replaces it.
            if (messages.isEmpty()) {
                val hint = if (!isUrgencyMarked) {
                    "پس از ثبت فوریت، پیام\u200cهای شما و پاسخ اپراتور اینجا نمایش داده می\u200cشود."
                } else {
                    "منتظر پاسخ اپراتور بمانید یا پیام متنی یا ویدئویی خود را در پایین ارسال کنید."
                }
                Text(
                    text = hint,
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = chatListState
                ) {
                    // Only the text is rendered, and a null text shows as an empty row.
                    items(messages) { message ->
                        Text(message.text ?: "")
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The typed text serves twice: as the first message of the registration through
            // urgentMessageText, and as chat messages once registered.
            OutlinedTextField(
                value = inputText,
                onValueChange = { inputText = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("گفتگو با اپراتور") },
                maxLines = 3,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Picking a video needs a registered urgency and the camera permission. Without the
            // permission, a tap only asks for it, and the picker opens on a later tap once it is
            // granted.
            IconButton(
                onClick = {
                    if (isUrgencyMarked) {
                        val hasCameraPermission = ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                        if (hasCameraPermission) {
                            mediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                        } else {
                            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    }
                },
                enabled = isUrgencyMarked
            ) {
                Text("+")
            }
            Spacer(modifier = Modifier.width(4.dp))
            // Sending needs non-blank trimmed text and a registered urgency. A marked urgency with
            // no server id adds a local error entry instead.
            IconButton(onClick = {
                val trimmed = inputText.trim()

                if (trimmed.isNotEmpty() && isUrgencyMarked) {
                    if (serverUrgentId == null) {
                        messages = messages + ChatMessage(
                            text = "خطا: فوریت در سامانه ثبت نشده است؛ لطفاً دوباره تلاش کنید.",
                            isFromOperator = true
                        )
                    } else {
                        // Add user's message to UI immediately
                        messages = messages + ChatMessage(text = trimmed, videoUri = null, isFromOperator = false)
                        // The message is shown and the input cleared before the network call. A
                        // failure therefore leaves the message in the list and adds a separate
                        // error entry.
                        inputText = ""
                        // The timestamp is taken at tap time as a local date-time without an
                        // offset, unlike the registration time, which is sent with its offset.
                        val sentAt = LocalDateTime.now().toString()

                        // Send message to server via HTTP POST
                        scope.launch {
                            try {
                                // The "usr" source is the same tag the conversation loader uses to
                                // tell the user's own messages from the operator's.
                                NeeyanApi.service.sendUrgentMessage(
                                    UrgentSendMessageRequest(
                                        request_id = serverUrgentId!!,
                                        source = "usr",
                                        message = trimmed,
                                        datetime = sentAt
                                    )
                                )
                                // Each successful send saves the session again through
                                // persistSession with the current state holders.
                                persistSession(true)
                            } catch (ex: Exception) {
                                messages = messages + ChatMessage(
                                    text = "خطا در ارسال پیام: ${ex.localizedMessage}",
                                    isFromOperator = true
                                )
                            }
                        }
                    }
                }
            }, enabled = isUrgencyMarked) {
                Text(">")
            }
        }

        // The end button shows only when there is both a marked urgency and a server id.
        if (isUrgencyMarked && serverUrgentId != null) {
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedButton(
                onClick = { showEndSessionDialog = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("پایان فوریت")
            }
        }
    }

    if (showLocationSettingsDialog) {
        // Every way out of the dialog sets locationSettingsPrompted, so the locationAllowed effect
        // does not reopen it. Only confirming opens the system settings, and returning from them
        // triggers the retry in locationSettingsLauncher.
        AlertDialog(
            onDismissRequest = {
                showLocationSettingsDialog = false
                locationSettingsPrompted = true
            },
            confirmButton = {
                Button(
                    onClick = {
                        showLocationSettingsDialog = false
                        locationSettingsPrompted = true
                        locationSettingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                ) { Text("باشه") }
            },
            dismissButton = {
                Button(
                    onClick = {
                        showLocationSettingsDialog = false
                        locationSettingsPrompted = true
                    }
                ) { Text("انصراف") }
            },
            title = { Text(text = "موقعیت مکانی") },
            text = {
                Text(
                    text = "برای دریافت موقعیت، سرویس موقعیت مکانی دستگاه را روشن کنید."
                )
            }
        )
    }

    if (showEndSessionDialog) {
        // Confirming resets the screen to its fresh state and clears the stored session. Setting
        // serverUrgentId to null re-keys the conversation effect, which stops the polling.
        // locationAllowed is kept, and the location effect is keyed on it alone, so no new fetch
        // starts until the switch is toggled.
        AlertDialog(
            onDismissRequest = { showEndSessionDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showEndSessionDialog = false
                        serverUrgentId = null
                        lastMessageId = null
                        selectedCategory = null
                        isUrgencyMarked = false
                        messages = emptyList()
                        locationSent = false
                        locationText = null
                        resolvedAddress = null
                        isFetchingLocation = false
                        locationReady = false
                        persistSession(false)
                    }
                ) {
                    Text("موافقتم")
                }
            },
            dismissButton = {
                Button(onClick = { showEndSessionDialog = false }) {
                    Text("انصراف")
                }
            },
            title = { Text("پایان فوریت") },
            text = {
                Text("آیا می\u200cخواهید این فوریت را به پایان برسانید؟")
            }
        )
    }
}

// Rounds up to the nearest whole number
private fun Float.ceil(): Int {
    // Rounds toward positive infinity: 4.2 gives 5, 4.0 stays 4, and -0.5 gives 0 because its
    // floor is -1.
    val intPart = kotlin.math.floor(this)
    return if (this == intPart) intPart.toInt() else (intPart + 1).toInt()
}
