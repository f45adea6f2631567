/*
 * Flow collector that replaces the progress view's text with each received string, so only the
 * latest value stays visible.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import kotlinx.coroutines.flow.FlowCollector

internal class ProgressTextCollector(
    private val activity: FileReceiverActivity
) : FlowCollector<String> {
    override suspend fun emit(text: String) {
        activity.progressView.text = text
    }
}
