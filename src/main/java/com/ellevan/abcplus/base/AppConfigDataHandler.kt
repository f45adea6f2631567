/*
 * Holds the VIP and system config beans for the whole process, loading each from SystemRepository
 * on first read and letting callers replace them with newer data.
 */
package com.ellevan.abcplus.base

import android.content.Context
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.evratix.baseproject.base.SystemConfigBean

class AppConfigDataHandler private constructor(private val context: Context) {

    private var vipConfigBean: VipConfigBean? = null
        get() {
            // A null result is not kept, so every read queries the repository again until it
            // returns a bean.
            if (field == null) field = SystemRepository.getVipConfigBean()
            return field
        }

    fun getVipConfig(): VipConfigBean? {
        return vipConfigBean
    }

    fun setVipConfig(data: VipConfigBean) {
        this.vipConfigBean = data
    }


    private var mSystemConfigBean: SystemConfigBean? = null

    fun getSystemConfig(): SystemConfigBean {
        if (mSystemConfigBean == null) {
            mSystemConfigBean = SystemRepository.getSystemConfigBean(context)
        }
        // Throws NullPointerException if the repository returns null.
        return mSystemConfigBean!!
    }

    fun setSystemConfig(data: SystemConfigBean) {
        this.mSystemConfigBean = data
    }

    companion object {


        /**
         * Built once, under a lock, on first access, from the application context.
         */
        val instance: AppConfigDataHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AppConfigDataHandler(AppApplication.getContext())
        }

	}
}
