/*
 * Starts or cancels location retrieval depending on shareLocation, writing into the same
 * MutableState objects that the address effect and settings prompt read. When sharing is on, it
 * sets the loading flag and hands two callbacks to requestLocationIfNeeded. When sharing is off,
 * it resets every location field it receives.
 */
package com.example.neeyan.ui.services

import android.Manifest
import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.google.android.gms.location.FusedLocationProviderClient

fun urgentLocationRequest(
    context: Context,
    fusedClient: FusedLocationProviderClient,
    shareLocation: MutableState<Boolean>,
    isLocationLoading: MutableState<Boolean>,
    locationText: MutableState<String?>,
    locationAvailable: MutableState<Boolean>,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    locationSentToOperator: MutableState<Boolean>,
    askedLocationSettings: MutableState<Boolean>,
    showLocationDialog: MutableState<Boolean>
) {
    if (shareLocation.value) {
        isLocationLoading.value = true
        // The first callback stores the text and availability flag it is given and ends loading.
        // The second launches a request for both fine and coarse location permissions.
        requestLocationIfNeeded(
            context,
            fusedClient,
            { text, ok ->
                locationText.value = text
                locationAvailable.value = ok
                isLocationLoading.value = false
            },
            {
                locationPermissionLauncher.launch(arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ))
            }
        )
    } else {
        // Sharing turned off: reset all location related state
        isLocationLoading.value = false
        locationText.value = null
        locationAvailable.value = false
        // Clearing these flags lets a later re-enable start fresh; with askedLocationSettings
        // false again, the settings prompt can appear once more.
        locationSentToOperator.value = false
        askedLocationSettings.value = false
        showLocationDialog.value = false
    }
}
