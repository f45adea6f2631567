/*
 * Manages recording folders: a temp folder in the internal cache, created on demand and wiped
 * recursively, plus root and cache folders resolved through StorageUtils.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import android.content.Context
import java.io.File

class FileDirUtil {
    companion object{
        //  递归删除文件夹
        fun deleteRecursive(dir: File): Boolean{
            if(dir.isDirectory){
                val children = dir.list()
                if(children != null){
                    for(child in children){
                        // Children are removed first because File.delete fails on a non-empty
                        // folder, and one failure stops the walk, leaving the remaining entries in
                        // place.
                        val success = deleteRecursive(File(dir, child))
                        if(!success){
                            return false
                        }
                    }
                }
            }
            return dir.delete()
        }

        fun clearTempDir(context: Context){
            val dir = getTempDir(context)
            // Deletes the temp folder itself, not only its contents; the next getTempDir call
            // creates it again.
            deleteRecursive(dir)
        }

        fun getTempDir(context: Context):File{
            val tempFile = File(context.cacheDir, "temp")
            if (!tempFile.exists()){
                tempFile.mkdirs()
            }
            return tempFile
        }

        /** App-owned root folder for recordings. */
        fun getRootDir(context: Context): File = File(StorageUtils.getCommunalDirPath(context))

        fun getCacheDirFile(context:Context):File?{
            // Never null despite the type: the external cache is preferred and the internal cache
            // is used otherwise.
            return File(StorageUtils.getCacheDirPath(context))
        }

    }
}
