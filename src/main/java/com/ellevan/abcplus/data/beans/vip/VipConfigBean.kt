/*
 * Holds the membership config: a master switch, an exchange string and one VipCardBean for each of
 * three tiers, usable as Parcelable or Serializable.
 */
package com.ellevan.abcplus.data.beans.vip

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

@Parcelize
class VipConfigBean(
    @field:SerializedName("switch")
    var isVipSwitch: Boolean = false,
    var exchange:String = "",
    var config: VipLevelConfigBean = VipLevelConfigBean()
) : Serializable,Parcelable {

    /**
     * Each property name equals the matching VipCardBean level constant.
     */
    class VipLevelConfigBean : Serializable {

        var low = VipCardBean()
        var middle = VipCardBean()
        var high = VipCardBean()

    }
}
