/*
 * Kind, id and detail of one dashboard row.
 */
package com.ellevan.abcplus.modules.home.dashboard

data class DashboardEntry(
    val kind: String,
    val id: String = "",
    val detail: String = ""
)
