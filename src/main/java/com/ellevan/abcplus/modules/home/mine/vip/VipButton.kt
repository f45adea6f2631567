/*
 * Describes a VIP button's labels and enabled flag, which defaults to disabled.
 */
package com.ellevan.abcplus.modules.home.mine.vip

data class VipButton(
  val title: String,
  val confirm: String = "",
  val strike: String? = null,
  val enabled: Boolean = false
)
