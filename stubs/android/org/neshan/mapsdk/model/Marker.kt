// Stand-in for the Neshan map SDK's Marker (the SDK is not served by any registry here).
package org.neshan.mapsdk.model

import com.carto.styles.MarkerStyle
import org.neshan.common.model.LatLng

/** A marker placed on a MapView at [latLng], drawn with [style]. */
class Marker(val latLng: LatLng, val style: MarkerStyle)
