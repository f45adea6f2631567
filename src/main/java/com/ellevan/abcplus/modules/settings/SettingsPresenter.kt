/*
 * Measures and cleans the app cache directory on the IO thread and sends the results back on the
 * main thread. A clean ends by measuring again, whether the deletion finished or failed. Sizes are
 * summed recursively and shown as MB with two decimals. Logging out clears the stored login data,
 * then tells the view.
 */
package com.ellevan.abcplus.modules.settings

import com.ellevan.abcplus.base.AppBasePresenter
import java.io.File
import java.util.Locale
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsPresenter @Inject constructor(rootView: SettingsContract.View) :
    AppBasePresenter<SettingsContract.View>(rootView), SettingsContract.Presenter {

    override fun getDirCacheSize() {
        addSubscribe(
            Observable.fromCallable { formatSize(sizeOf(mContext.cacheDir)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mRootView.setCacheDirSize(it) }, { mRootView.setCacheDirSize(formatSize(0)) })
        )
    }

    override fun cleanCache() {
        addSubscribe(
            Observable.fromCallable { mContext.cacheDir.listFiles()?.forEach { it.deleteRecursively() } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ getDirCacheSize() }, { getDirCacheSize() })
        )
    }

    /** 清掉本地登录信息（含第三方授权），界面随后回到登录页 */
    override fun loginOut() {
        // Both clears run before the view is told, so the login screen opens with no stored login
        // data.
        authRepository.clearAuthBean(false)
        authRepository.clearThridAuth()
        mRootView.loginOutSuccess()
    }

    companion object {
        fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

        /** 例：0 → "0.00 MB"，1572864 → "1.50 MB" */
        fun formatSize(bytes: Long): String = String.format(Locale.US, "%.2f MB", bytes / 1048576.0)
    }
}
