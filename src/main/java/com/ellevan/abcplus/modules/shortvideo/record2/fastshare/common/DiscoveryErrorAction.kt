/*
 * A zero-argument function object that, when run, sends one discovery error to the listener.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNsdService.DeviceDiscoveryListener

internal class DiscoveryErrorAction(
    private val listener: DeviceDiscoveryListener,
    private val exception: Exception
) : () -> Unit {
    override fun invoke() {
        // If the exception has no message, a fixed text is used instead, and the code is always
        // -1.
        listener.onDiscoveryError(exception.message ?: "跨平台设备搜索失败", -1)
    }
}
