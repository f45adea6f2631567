/*
 * Adapts a () -> Unit block to Runnable, calling it on each run.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

internal class RunOnMainRunnable(
    private val block: () -> Unit
) : Runnable {
    override fun run() {
        block()
    }
}
