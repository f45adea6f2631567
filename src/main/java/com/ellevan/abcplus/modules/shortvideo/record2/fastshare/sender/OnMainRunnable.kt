/*
 * Wraps a lambda as a Runnable; the block runs on whichever thread calls run.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class OnMainRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        block()
    }
}
