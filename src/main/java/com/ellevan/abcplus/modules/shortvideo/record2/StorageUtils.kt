/*
 * Resolves app-specific folder paths for shared, cache, picture, movie and download data. Each
 * getter returns an empty string for a null context. Otherwise it prefers the external
 * app-specific folder while shared storage is mounted and falls back to an internal folder, so
 * callers still get an absolute path without external storage. Internal fallbacks other than the
 * cache are created as subfolders of filesDir by getFilesSubDir.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import android.content.Context
import android.os.Environment
import java.io.File

object StorageUtils {
    fun getCommunalDirPath(context: Context?): String {
        var appCommunalDir: File? = null
        if(context == null){ return "" }
        if (isExternalStorageMounted()) {
            appCommunalDir = context.getExternalFilesDir("Communal")
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so this check
        // covers both that case and the unmounted one.
        if (appCommunalDir == null) {
            appCommunalDir = getFilesSubDir(context, "Communal")
        }
        return appCommunalDir.absolutePath
    }

    fun getCacheDirPath(context: Context?): String {
        if(context == null){ return "" }
        var appCacheDir: File? = null
        if (isExternalStorageMounted()) {
            appCacheDir = context.externalCacheDir
        }
        if (appCacheDir == null) {
            appCacheDir = context.cacheDir
        }
        // The non-null assertion rests on cacheDir having been assigned just above whenever the
        // external cache is missing.
        return appCacheDir!!.absolutePath
    }

    fun getPicturesDirPath(context: Context?): String {
        var appPicturesDir: File? = null
        if(context == null){ return "" }
        if (isExternalStorageMounted()) {
            appPicturesDir =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        }
        if (appPicturesDir == null) {
            appPicturesDir =
                getFilesSubDir(context, Environment.DIRECTORY_PICTURES)
        }
        return appPicturesDir.absolutePath
    }

    fun getMoviesDirPath(context: Context?): String {
        var appMoviesDir: File? = null
        if(context == null){ return "" }
        if (isExternalStorageMounted()) {
            appMoviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        }
        if (appMoviesDir == null) {
            appMoviesDir =
                getFilesSubDir(context, Environment.DIRECTORY_MOVIES)
        }
        return appMoviesDir.absolutePath
    }

    fun getDownloadDirPath(context: Context?): String {
        var appDownloadDir: File? = null
        if(context == null){ return "" }
        if (isExternalStorageMounted()) {
            appDownloadDir =
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        }
        if (appDownloadDir == null) {
            appDownloadDir =
                getFilesSubDir(context, Environment.DIRECTORY_DOWNLOADS)
        }
        return appDownloadDir.absolutePath
    }

    /**
     * Creates the folder if it is absent but ignores the mkdirs result, so the returned File may
     * not exist on disk.
     */
    fun getFilesSubDir(context: Context, subName: String?): File {
        val filesDir = context.filesDir
        val moviesDir = File(filesDir, subName)
        if (!moviesDir.exists()) {
            moviesDir.mkdirs()
        }
        return moviesDir
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * Joins the two parts with a slash and creates only one level with mkdir, so the parent must
     * already exist; for example ("/data/x", "rec") yields "/data/x/rec", which is returned even
     * if creation failed.
     */
    fun createDirPath(directory: String?, dirName: String?): String {
        val dirPath = "$directory/$dirName"
        val file = File(dirPath)
        if (!file.exists()) {
            file.mkdir()
        }
        return dirPath
    }
}
