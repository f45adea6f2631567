package com.ellevan.abcplus.modules.search

/**
 * Told when a key of the search history is clicked.
 */
interface IHistoryCententClickListener {

    fun onContentClick(str: String?)
}
