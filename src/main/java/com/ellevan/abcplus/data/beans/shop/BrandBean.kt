/*
 * Holds one brand's id, name, description and two optional images. Because every constructor
 * parameter has a default, Kotlin also generates a no-argument constructor.
 */
package com.ellevan.abcplus.data.beans.shop

import com.evratix.baseproject.base.BaseListBean
import com.evratix.baseproject.base.ImageBean

import java.io.Serializable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BrandBean(
        var id: Int = 0,
        var name: String = "",
        var desc: String = "",
        var avatar: ImageBean? = null,
        var sub_avatar: ImageBean? = null
) : BaseListBean(), Serializable
