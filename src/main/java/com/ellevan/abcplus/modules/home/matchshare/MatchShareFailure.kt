/*
 * Carries a Kind and a message ready to show to the user, and as an IOException it passes through
 * code that throws or catches I/O errors. forKind gives each Kind a fixed message, while
 * serverError keeps the SERVER kind but uses the caller's message.
 */
package com.ellevan.abcplus.modules.home.matchshare

import java.io.IOException

/**
 * MatchShare 用到的错误，带 Kind 和可直接展示的消息。
 */
class MatchShareFailure(val kind: Kind, message: String) : IOException(message) {
    enum class Kind { NOT_FOUND, CANCELLED, EXPIRED, TOO_MANY, VIP_REQUIRED, NOT_LOGGED_IN, SERVER }

    companion object {
        fun forKind(kind: Kind): MatchShareFailure {
            val message = when (kind) {
                Kind.NOT_FOUND -> "没有找到这个口令，核对一下"
                Kind.CANCELLED -> "发布人已取消发布"
                Kind.EXPIRED -> "这次发布已满 30 天，云端已经删除"
                Kind.TOO_MANY -> "口令输错太多次了，请一小时后再试"
                Kind.VIP_REQUIRED -> "开通会员后可以发布"
                Kind.NOT_LOGGED_IN -> "请先登录"
                Kind.SERVER -> "服务暂时不可用，请稍后再试"
            }
            return MatchShareFailure(kind, message)
        }

        fun serverError(message: String): MatchShareFailure = MatchShareFailure(Kind.SERVER, message)
    }
}
