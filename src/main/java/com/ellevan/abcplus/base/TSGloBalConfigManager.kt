/*
 * Reports whether today is a national memorial day by reading the system config from
 * SystemRepository and checking the current day string against its memorial dates.
 */
package com.ellevan.abcplus.base

import android.text.TextUtils
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.evratix.common.utils.TimeUtils
import com.evratix.common.widget.layout.IGlobalConfig

class TSGloBalConfigManager : IGlobalConfig {
    override fun checkIsNationalMemorialDay(): Boolean {
        val systemConfig = SystemRepository.getSystemConfigBean(AppApplication.getContext())
                ?.let {
                    it.memorial?.let {
                        if (it.isOpened && !it.dates.isNullOrEmpty()) {
                            return@let it
                        } else {
                            // This return leaves the whole method with false, not just the lambda.
                            // A null memorial skips the inner let and reaches the elvis return
                            // below.
                            return false
                        }
                    }
                } ?: return false
        val current = TimeUtils.getCurrentDayStr()
        return if (TextUtils.isEmpty(current)) false
        else {
            // The current day string has to appear in dates in the same form that TimeUtils
            // produces.
            systemConfig.dates.contains(current)
        }
    }
}
