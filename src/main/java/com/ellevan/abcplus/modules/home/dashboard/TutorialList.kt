/*
 * RecyclerView built from a Context, with an added reset() that does nothing.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

internal class TutorialList(context: Context) : RecyclerView(context) {
    fun reset() = Unit
}
