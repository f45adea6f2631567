/*
 * Models a membership state: none, active until a date, or permanent.
 */
package com.ellevan.abcplus.modules.home.mine.vip

sealed class Membership {
  object None : Membership()
  data class Active(val until: String, val daysLeft: Long) : Membership()
  object Forever : Membership()
}
