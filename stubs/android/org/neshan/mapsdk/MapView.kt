// Stand-in for the Neshan map SDK's MapView, a map renderer that is not served by any registry
// here: a plain View that keeps its camera position, zoom and markers, draws one solid colour with
// a dot per marker, and turns a tap into the point under it.
package org.neshan.mapsdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import org.neshan.common.model.LatLng
import org.neshan.mapsdk.model.Marker
import kotlin.math.pow

class MapView(context: Context) : View(context) {
    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    var cameraTargetPosition = LatLng(35.6997, 51.3380)
        private set
    var zoom = 12f
        private set
    val markers = mutableListOf<Marker>()
    private var onMapClickListener: OnMapClickListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun moveCamera(latLng: LatLng, duration: Float) {
        cameraTargetPosition = latLng
        invalidate()
    }

    fun setZoom(zoom: Float, duration: Float) {
        this.zoom = zoom
        invalidate()
    }

    fun addMarker(marker: Marker) {
        markers += marker
        invalidate()
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    /** Degrees per pixel at the current zoom, as on a 256-pixel world tile. */
    private fun degreesPerPixel() = 360.0 / (256.0 * 2.0.pow(zoom.toDouble()))

    /** The point under a view pixel, the camera target being the view's centre. */
    private fun toLatLng(x: Float, y: Float) = LatLng(
        cameraTargetPosition.latitude - (y - height / 2f) * degreesPerPixel(),
        cameraTargetPosition.longitude + (x - width / 2f) * degreesPerPixel()
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) onMapClickListener?.onMapClick(toLatLng(event.x, event.y))
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xDD, 0xE8, 0xD5))
        paint.color = Color.rgb(0xD3, 0x2F, 0x2F)
        for (marker in markers) {
            val x = width / 2f + ((marker.latLng.longitude - cameraTargetPosition.longitude) / degreesPerPixel()).toFloat()
            val y = height / 2f - ((marker.latLng.latitude - cameraTargetPosition.latitude) / degreesPerPixel()).toFloat()
            canvas.drawCircle(x, y, marker.style.size, paint)
        }
    }
}
