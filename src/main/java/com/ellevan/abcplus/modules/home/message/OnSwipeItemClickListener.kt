package com.ellevan.abcplus.modules.home.message

/**
 * The two buttons a swiped message row shows, by the row's position.
 */
interface OnSwipeItemClickListener {
    fun onLeftClick(position: Int)

    fun onRightClick(position: Int)
}
