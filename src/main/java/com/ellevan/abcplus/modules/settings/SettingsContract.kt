/*
 * The presenter sends the cache size to the view as ready display text through setCacheDirSize,
 * and ends a logout by calling loginOutSuccess.
 */
package com.ellevan.abcplus.modules.settings

import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * 设置：缓存大小与清理、退出登录。
 */
interface SettingsContract {
    interface View : IBaseView<Presenter> {
        fun setCacheDirSize(size: String)

        fun loginOutSuccess()
    }

    interface Presenter : IBasePresenter {
        fun getDirCacheSize()

        fun cleanCache()

        fun loginOut()
    }
}
