package com.ellevan.abcplus.utils

/**
 * Corner values start as NaN, so each uses radius until set.
 */
class Corners {
	var radius = 0f
	var topLeft = Float.NaN
	var topRight = Float.NaN
	var bottomLeft = Float.NaN
	var bottomRight = Float.NaN
	
	// Falls back to the shared radius when this corner value is negative or unset (NaN)
	@Suppress("NOTHING_TO_INLINE")
	internal inline fun Float.orRadius() = takeIf { it >= 0 } ?: radius
}
