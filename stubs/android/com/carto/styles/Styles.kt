// Stand-in for the Carto style builders that the Neshan map SDK uses (not served by any registry
// here): they only carry the values that MapView's stand-in draws with.
package com.carto.styles

enum class AnimationType { ANIMATION_TYPE_SMOOTHSTEP, ANIMATION_TYPE_SPRING }

class AnimationStyle(
    val fadeAnimationType: AnimationType?,
    val sizeAnimationType: AnimationType?,
    val phaseInDuration: Float,
    val phaseOutDuration: Float
)

class AnimationStyleBuilder {
    var fadeAnimationType: AnimationType? = null
    var sizeAnimationType: AnimationType? = null
    var phaseInDuration = 0f
    var phaseOutDuration = 0f

    fun buildStyle() = AnimationStyle(fadeAnimationType, sizeAnimationType, phaseInDuration, phaseOutDuration)
}

class MarkerStyle(val size: Float, val animationStyle: AnimationStyle?)

class MarkerStyleBuilder {
    var size = 20f
    var animationStyle: AnimationStyle? = null

    fun buildStyle() = MarkerStyle(size, animationStyle)
}
