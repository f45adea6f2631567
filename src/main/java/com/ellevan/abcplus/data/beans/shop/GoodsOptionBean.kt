/*
 * Holds one goods option: a nullable name plus integer extra and inventory values. It can be
 * parcelled or Java-serialized.
 */
package com.ellevan.abcplus.data.beans.shop

import android.os.Parcelable

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GoodsOptionBean(
        var extra: Int = 0,
        var inventory: Int = 0,
        var name: String? = null
) : Parcelable, Serializable
