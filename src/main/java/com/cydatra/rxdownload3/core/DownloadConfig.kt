/*
 * Holds the downloader's settings in one process-wide object: the application sets them on a
 * Builder from Builder.create, then passes that builder to init, which copies all four values
 * together. Until init runs, context is null, both flags are false and the save path is empty.
 */
package com.cydatra.rxdownload3.core

import android.content.Context

/** Settings of the downloader, given once by the application. */
object DownloadConfig {

    var context: Context? = null
        private set
    var enableDb = false
        private set
    var enableNotification = false
        private set
    var defaultSavePath = ""
        private set

    fun init(builder: Builder) {
        context = builder.context
        enableDb = builder.enableDb
        enableNotification = builder.enableNotification
        defaultSavePath = builder.defaultSavePath
    }

    class Builder private constructor(val context: Context) {
        internal var enableDb = false
        internal var enableNotification = false
        internal var defaultSavePath = ""

        fun enableDb(enable: Boolean) = apply { enableDb = enable }

        fun enableNotification(enable: Boolean) = apply { enableNotification = enable }

        fun setDefaultPath(path: String) = apply { defaultSavePath = path }

        companion object {
            /**
             * Prefers the application context and falls back to the given one when that is null.
             */
            fun create(context: Context) = Builder(context.applicationContext ?: context)
        }
    }
}
