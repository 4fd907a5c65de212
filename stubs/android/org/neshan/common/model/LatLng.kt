// Stand-in for the Neshan map SDK's LatLng (the SDK is not served by any registry here).
package org.neshan.common.model

/** A geographic point in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
