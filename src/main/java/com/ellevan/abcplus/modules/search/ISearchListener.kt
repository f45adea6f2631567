package com.ellevan.abcplus.modules.search

/**
 * A result list of the search page: it searches again when the key changes and may clear itself
 * when the search is reset.
 */
interface ISearchListener {

    fun onEditChanged(str: String?)

    fun onSearchReset() {
    }
}
