/*
 * Holds a gradient's start and end colors, both white by default, and a left-to-right orientation.
 */
package com.ellevan.abcplus.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

class Gradient {
	var startColor = Color.WHITE
	var endColor = Color.WHITE
	var orientation = GradientDrawable.Orientation.LEFT_RIGHT
}
