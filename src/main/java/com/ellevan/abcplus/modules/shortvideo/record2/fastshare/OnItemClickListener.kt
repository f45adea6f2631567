/*
 * Callback reporting the index of the tapped list row.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

/**
 * 列表Item点击事件监听接口
 */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}
