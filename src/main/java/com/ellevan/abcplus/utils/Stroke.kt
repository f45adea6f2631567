/*
 * Holds a stroke width, a color that defaults to white, and dash width and gap.
 */
package com.ellevan.abcplus.utils

import android.graphics.Color

class Stroke {
	var width = 0
	var color = Color.WHITE
	var dashWidth = 0f
	var dashGap = 0f
}
