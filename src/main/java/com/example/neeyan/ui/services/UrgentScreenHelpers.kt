package com.example.neeyan.ui.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.example.neeyan.data.neshan.NeshanReverseResponse
import com.example.neeyan.data.neshan.NeshanReverseService
import com.google.android.gms.location.FusedLocationProviderClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Mirrors an urgent session to the "neeyan_urgent_session" preferences so the screen can restore
 * it when it is created again.
 */
internal fun persistSession(
    prefs: SharedPreferences,
    requestId: State<Long?>,
    lastMessageId: State<Long?>,
    selectedCategory: State<String?>,
    active: Boolean
) {
    val editor = prefs.edit()
    val id = requestId.value
    // Saving needs a server id. Asking to save an active session with a null id clears the
    // whole file instead.
    if (active && id != null) {
        editor.putBoolean("active", true)
        editor.putLong("request_id", id)
        // A missing last message id is stored as 0, which is also the default read back on
        // restore.
        editor.putLong("last_msg_id", lastMessageId.value ?: 0L)
        editor.putString("category", selectedCategory.value)
    } else {
        // clear() removes every key in this preferences file, including "active", so nothing
        // is restored next time.
        editor.clear()
    }
    editor.apply()
}

/**
 * Reports the device's last known position as "latitude,longitude" with true, or a status text
 * with false.
 */
@SuppressLint("MissingPermission")
internal fun fetchLocation(
    context: Context,
    fusedClient: FusedLocationProviderClient,
    onResult: (String, Boolean) -> Unit
) {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
        onResult("\u062e\u062f\u0645\u0627\u062a \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a.", false)
        return
    }
    fusedClient.lastLocation
        .addOnSuccessListener { location ->
            if (location != null) {
                onResult("${location.latitude},${location.longitude}", true)
            } else {
                onResult("موقعیت مکانی در دسترس نیست.", false)
            }
        }
        .addOnFailureListener { onResult("خطا در دریافت موقعیت مکانی.", false) }
}

/**
 * Fetches the location when a location permission is granted, and otherwise asks for it through
 * [onNeedPermission].
 */
internal fun requestLocationIfNeeded(
    context: Context,
    fusedClient: FusedLocationProviderClient,
    onResult: (String, Boolean) -> Unit,
    onNeedPermission: () -> Unit
) {
    val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    if (granted) fetchLocation(context, fusedClient, onResult) else onNeedPermission()
}

/** Labels of the location-settings and end-session dialog buttons. */
internal val locationSettingsButtonLabel: @Composable RowScope.() -> Unit = { Text("باشه") }
internal val dismissLocationDialogButtonLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }
internal val endSessionButtonLabel: @Composable RowScope.() -> Unit = { Text("موافقتم") }
internal val closeEndDialogButtonLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

/**
 * Reads and writes of the urgent screen's state holders, and its session and address helpers.
 */
internal object UrgentScreenHelpers {
    fun readIsPressing(isPressing: MutableState<Boolean>) = isPressing.value
    fun writeIsPressing(isPressing: MutableState<Boolean>, value: Boolean) { isPressing.value = value }
    fun readEmergencySent(emergencySent: MutableState<Boolean>) = emergencySent.value
    fun writeEmergencySent(emergencySent: MutableState<Boolean>, value: Boolean) { emergencySent.value = value }
    fun readSelectedCategory(selectedCategory: MutableState<String?>) = selectedCategory.value
    fun writePressProgress(pressProgress: MutableState<Float>, value: Float) { pressProgress.value = value }
    fun writeSecondsRemaining(secondsRemaining: MutableState<Int>, value: Int) { secondsRemaining.value = value }
    fun readBlinkOn(blinkOn: MutableState<Boolean>) = blinkOn.value
    fun writeBlinkOn(blinkOn: MutableState<Boolean>, value: Boolean) { blinkOn.value = value }
    fun readMessages(messages: MutableState<List<ChatMessage>>) = messages.value
    fun writeMessages(messages: MutableState<List<ChatMessage>>, value: List<ChatMessage>) { messages.value = value }
    fun readShareLocation(shareLocation: MutableState<Boolean>) = shareLocation.value
    fun readLocationAvailable(locationAvailable: MutableState<Boolean>) = locationAvailable.value
    fun readLocationSentToOperator(sent: MutableState<Boolean>) = sent.value
    fun writeLocationSentToOperator(sent: MutableState<Boolean>, value: Boolean) { sent.value = value }
    fun readLocationText(locationText: MutableState<String?>) = locationText.value
    fun readResolvedAddress(resolvedAddress: MutableState<String?>) = resolvedAddress.value
    fun readInputText(inputText: MutableState<String>) = inputText.value
    fun writeInputText(inputText: MutableState<String>, value: String) { inputText.value = value }
    fun writeRequestId(requestId: MutableState<Long>, value: Long) { requestId.value = value }
    fun writeLastMessageId(lastMessageId: MutableState<Long>, value: Long) { lastMessageId.value = value }

    fun persistSession(
        prefs: SharedPreferences,
        requestId: MutableState<Long>,
        lastMessageId: MutableState<Long>,
        selectedCategory: MutableState<String?>,
        active: Boolean
    ) = com.example.neeyan.ui.services.persistSession(prefs, requestId, lastMessageId, selectedCategory, active)

    // Location text has the form "latitude,longitude"
    fun resolveAddressFromLocationText(
        reverseService: NeshanReverseService,
        resolvedAddress: MutableState<String?>,
        isResolvingAddress: MutableState<Boolean>,
        text: String
    ) {
        // Expects "lat,lng", e.g. "35.7,51.4" gives lat 35.7 and lng 51.4. Status text such as the
        // permission-denied message fails to parse and only clears the address.
        val parts = text.split(",")
        val lat = parts.getOrNull(0)?.trim()?.toDoubleOrNull()
        val lng = parts.getOrNull(1)?.trim()?.toDoubleOrNull()
        if (lat != null && lng != null) {
            isResolvingAddress.value = true
            reverseService.getReverse(lat, lng).enqueue(object : Callback<NeshanReverseResponse> {
                override fun onResponse(
                    call: Call<NeshanReverseResponse>,
                    response: Response<NeshanReverseResponse>
                ) {
                    // A response with no body, such as a non-2xx reply, shows the generic "unknown
                    // address" text.
                    resolvedAddress.value = response.body()?.formattedAddress ?: "آدرس نامشخص"
                    isResolvingAddress.value = false
                }

                override fun onFailure(call: Call<NeshanReverseResponse>, t: Throwable) {
                    resolvedAddress.value = "آدرس نامشخص (خطا در دریافت آدرس)"
                    isResolvingAddress.value = false
                }
            })
            return
        }
        resolvedAddress.value = null
    }
}
