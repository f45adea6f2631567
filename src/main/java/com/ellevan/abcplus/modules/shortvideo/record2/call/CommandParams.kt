/*
 * Builds an ffmpeg command line as a list of strings through chained calls that each return the
 * same instance, and then exports it with toArray. Each new instance starts with "ffmpeg" and
 * "-y", and clear() removes those too.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.call

/**
 * ffmpeg 命令参数构建基类。
 */
open class CommandParams {
    /** ffmpeg 命令参数列表 */
    var args: MutableList<String?> = ArrayList()
        private set

    init {
        args.add("ffmpeg")
        args.add("-y") // 全局参数, -y 覆盖输出文件
    }

    /** 添加int类型值 */
    fun appendInt(param: Int?): CommandParams {
        // A null Int is stored as the string "null", while appendString stores a real null.
        args.add(param.toString())
        return this
    }

    /** 添加long类型值 */
    fun appendLong(param: Long?): CommandParams {
        args.add(param.toString())
        return this
    }

    /** 添加String类型值 */
    fun appendString(param: String?): CommandParams {
        args.add(param)
        return this
    }

    /** 清除所有参数 */
    fun clear(): CommandParams {
        args.clear()
        return this
    }

    /** 输出数组参数 */
    fun toArray(): Array<String?> {
        return args.toTypedArray<String?>()
    }

    /** 移除指定的值 */
    fun removeValue(param: String?): CommandParams {
        // The loop walks backwards so that removeAt never shifts entries still to be checked.
        // Every match is removed, so ["a","b","a"] minus "a" leaves ["b"].
        var i = args.size - 1
        while (i >= 0) {
            if (param == args[i]) {
                args.removeAt(i)
            }
            i--
        }
        return this
    }
}
