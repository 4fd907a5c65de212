/*
 * Suspends to decide whether to raise the location-settings dialog. It acts only when sharing is
 * on, locationText equals one fixed status string, and the settings have not been asked about yet.
 */
package com.example.neeyan.ui.services

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun urgentLocationSettingsPrompt(
    shareLocation: MutableState<Boolean>,
    locationText: MutableState<String?>,
    askedLocationSettings: MutableState<Boolean>,
    showLocationDialog: MutableState<Boolean>
) {
    if (!shareLocation.value ||
        locationText.value != "\u062e\u062f\u0645\u0627\u062a \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a." ||
        askedLocationSettings.value) {
        return
    }
    // Wait, then re-check the state before showing the settings dialog
    delay(2000)
    // All three conditions are checked again after the two-second delay because the states may
    // change meanwhile, for example if sharing is turned off, and then no dialog is shown.
    if (shareLocation.value &&
        locationText.value == "\u062e\u062f\u0645\u0627\u062a \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a." &&
        !askedLocationSettings.value) {
        showLocationDialog.value = true
    }
}
