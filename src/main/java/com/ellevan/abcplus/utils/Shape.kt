/*
 * Lists four shape kinds: rectangle, oval, line and ring.
 */
package com.ellevan.abcplus.utils

enum class Shape {
	RECTANGLE,
	OVAL,
	LINE,
	RING,
	;
}
