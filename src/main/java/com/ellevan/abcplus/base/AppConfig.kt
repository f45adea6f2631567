/*
 * Carries the outcome of one application config request: a type string limited at source level to
 * the six constants below, whether the request succeeded, and an untyped optional payload.
 */
package com.ellevan.abcplus.base

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * application  各个开关配置
 */
data class AppConfig @JvmOverloads constructor(
        @ConfigType val type : String
        ,val requestSuccess : Boolean = false
        ,val configData : Any? = null) {

    //    各个 config
    @StringDef(BOOT_TYPE, CIRCLE_TYPE, THEME_TYPE, GIFT_TYPE,FEED_TYPE_TYPE,VIP_TYPE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ConfigType

    /**
     * Lint checks literal type arguments against these values. SOURCE retention means the check
     * exists only at compile time.
     */
    companion object {
        const val BOOT_TYPE = "boot"
        const val CIRCLE_TYPE = "circle"
        const val THEME_TYPE = "theme"
        const val GIFT_TYPE = "gift"
        const val FEED_TYPE_TYPE = "feed_type"
        const val VIP_TYPE = "vip"
    }
}
