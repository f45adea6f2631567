package com.ellevan.abcplus.modules.search

/**
 * Told when a result list got its answer for a key, so that the key goes into the history.
 */
interface ISearchSuceesListener {

    fun onSearchSucees(str: String?)
}
