/*
 * Reacts to the location-sharing state that the other urgent-screen functions also read and write.
 * When sharing is on, a location is available and its text contains a comma, the text goes to
 * UrgentScreenHelpers.resolveAddressFromLocationText together with the result and progress states.
 */
package com.example.neeyan.ui.services

import androidx.compose.runtime.MutableState

import com.example.neeyan.data.neshan.NeshanReverseService

fun urgentLocationAddressEffect(
    shareLocation: MutableState<Boolean>,
    locationAvailable: MutableState<Boolean>,
    locationText: MutableState<String?>,
    reverseService: NeshanReverseService,
    resolvedAddress: MutableState<String?>,
    isResolvingAddress: MutableState<Boolean>
) {
    // Only "lat,lng" style location text can be reverse-geocoded
    if (shareLocation.value &&
        locationAvailable.value &&
        locationText.value != null &&
        locationText.value!!.contains(",")) {
        UrgentScreenHelpers.resolveAddressFromLocationText(
            reverseService,
            resolvedAddress,
            isResolvingAddress,
            locationText.value!!
        )
    } else if (!shareLocation.value) {
        // When sharing is off, the earlier address and progress flag are cleared. If sharing is on
        // but the text has no comma, both are left unchanged.
        resolvedAddress.value = null
        isResolvingAddress.value = false
    }
}
