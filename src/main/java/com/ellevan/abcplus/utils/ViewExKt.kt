@file:JvmName("ViewExKt")

package com.ellevan.abcplus.utils

import android.view.View

/**
 *
 * @param invisible \[Boolean] Set invisible and don't remove it from layout, default is false
 */
fun View?.gone(invisible: Boolean = false) {
	this?.visibility = if (invisible) View.INVISIBLE else View.GONE
}

/**
 * These helpers do nothing on a null receiver.
 */
fun View?.visible() {
	this?.visibility = View.VISIBLE
}

/**
 * When hidden, invisible picks INVISIBLE over GONE, as in gone().
 */
fun View?.visibleIf(visible: Boolean, invisible: Boolean = false) {
	if (visible) visible()
	else gone(invisible)
}
