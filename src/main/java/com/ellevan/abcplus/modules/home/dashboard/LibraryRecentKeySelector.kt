/*
 * Keys a recent share by its code followed directly by its saved folder, so one code saved to
 * different folders gets different keys.
 */
package com.ellevan.abcplus.modules.home.dashboard

import com.ellevan.abcplus.modules.home.matchshare.MatchShareStore

private object LibraryRecentKeySelector : (MatchShareStore.Recent) -> CharSequence {
    override fun invoke(recent: MatchShareStore.Recent): CharSequence =
        (recent.code + recent.savedFolder)
}
