package com.ellevan.abcplus.utils

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

/**
 * The shape of a GradientDrawable given as a [Shape].
 */
fun GradientDrawable.setShapeEnum(shape: Shape) {
	this.shape = when (shape) {
		Shape.RECTANGLE -> GradientDrawable.RECTANGLE
		Shape.OVAL -> GradientDrawable.OVAL
		Shape.LINE -> GradientDrawable.LINE
		Shape.RING -> GradientDrawable.RING
	}
}

/**
 * Fills a GradientDrawable with one colour.
 */
fun GradientDrawable.setShapeSolidColor(@ColorInt color: Int) {
	setColor(color)
}
