/*
 * Describes one membership tier: its name, level key, on/off flags, topic count and the list of
 * price options offered for it.
 */
package com.ellevan.abcplus.data.beans.vip

import java.io.Serializable

class VipCardBean  :Serializable{
    var name :String? = null // 等级的名称
    /**
     * Defaults to the low tier; its value should be one of the companion constants.
     */
    var level:String = LEVEL_LOW//等级
    var enable :Boolean = false //等级是否开启
    var createPrivateTopic :Boolean = false
    var topic_num :Int = 0
    var setting:List<VipCostBean> = ArrayList<VipCostBean>()

    companion object{
        const val LEVEL_LOW = "low"
        const val LEVEL_MIDDLE = "middle"
        const val LEVEL_HIGH = "high"
    }
}
