/*
 * Keys each dashboard match by the string form of its json.
 */
package com.ellevan.abcplus.modules.home.dashboard

internal object HomeKeySelector : (DashboardMatch) -> CharSequence {
    override fun invoke(match: DashboardMatch): CharSequence = match.json.toString()
}
