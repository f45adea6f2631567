/*
 * Describes one price option of a tier: price, length in months, audio quota, currency and a
 * selection flag.
 */
package com.ellevan.abcplus.data.beans.vip

import java.io.Serializable

class VipCostBean :Serializable {
    var price :Float= 0.toFloat() //价格
    var duration = COST_MONTH // 购买的时长，单位：月
    var voice_quota_seconds:Int= 0 // 音频配额
    var enable :Boolean = false // 是否开启
    var currency :Int= 0//货币类型
    var choosed :Boolean = false ;

    /**
     * Month counts for duration: 1, 3 or 12.
     */
    companion object{
        val COST_MONTH = 1
        val COST_SEASON = 3
        val COST_YEAR = 12
    }
}
