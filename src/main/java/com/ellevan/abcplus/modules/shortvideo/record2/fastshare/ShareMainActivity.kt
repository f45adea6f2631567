/*
 * Entry screen for fast share. It inflates the main layout, pads the root container for the status
 * bar, and wires three buttons: one closes the screen, and the other two open the sender or
 * receiver activity.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.os.Bundle
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver.FileReceiverActivity
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender.FileSenderActivity

class ShareMainActivity : BaseActivity() {
    /**
     * Left empty, because this screen does all of its setup in onCreate.
     */
    override fun onSetup() {
    }

    /**
     * 界面入口
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_activity_main)
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        applyStatusBarPadding(findViewById(R.id.ll_root_container))
        findViewById<View>(R.id.btnBack).setOnClickListener {
            onBackClicked(it)
        }

        findViewById<View>(R.id.btnSender).setOnClickListener {
            onSenderClicked(it)
        }

        findViewById<View>(R.id.btnReceiver).setOnClickListener {
            onReceiverClicked(it)
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onSenderClicked(v: View) {
        launchActivity(FileSenderActivity::class.java)
    }

    private fun onReceiverClicked(v: View) {
        launchActivity(FileReceiverActivity::class.java)
    }
}
