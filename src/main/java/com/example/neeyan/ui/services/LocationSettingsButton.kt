/*
 * Renders the button that sends the user to the system location settings. It hides the dialog,
 * marks settings as asked, and opens the settings screen through the caller's launcher.
 */
package com.example.neeyan.ui.services

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LocationSettingsButton(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showLocationDialog: MutableState<Boolean>,
    askedLocationSettings: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            showLocationDialog.value = false
            askedLocationSettings.value = true
            launcher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        },
        content = locationSettingsButtonLabel,
    )
}
