/*
 * Shows the markers of one session in a scrolling list built in code. The session id from the
 * intent goes to MarkerRecordRepository.loadRecordsBySession. Each entry of the result becomes a
 * device heading with its marker count, followed by one line per marker showing its time and, if
 * present, its group name. EXTRA_FROM_TRANSFER_DIRECT only switches the title text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.BaseActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lists the markers of one received session (EXTRA_RECORD_KEY is the session id the receiver
 * stored them under), grouped by the device that made them.
 */
class ReceivedMarkListActivity : BaseActivity() {

    companion object {
        const val EXTRA_RECORD_KEY = "extra_record_key"
        const val EXTRA_FROM_TRANSFER_DIRECT = "extra_from_transfer_direct"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        val root = ScrollView(this).apply {
            setBackgroundColor(Color.WHITE)
            addView(list)
        }
        setContentView(root)
        applyStatusBarPadding(root)
        // Defaults to false, so a launch without the extra shows the general title.
        val fromTransfer = intent.getBooleanExtra(EXTRA_FROM_TRANSFER_DIRECT, false)
        list.addView(TextView(this).apply {
            text = if (fromTransfer) "刚接收的打点" else "接收的打点"
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        // This is null when the extra is missing, and it is passed on to the repository unchanged.
        val key = intent.getStringExtra(EXTRA_RECORD_KEY)
        val records = MarkerRecordRepository().loadRecordsBySession(key)
        if (records.isEmpty()) {
            list.addView(TextView(this).apply {
                text = "暂无打点记录"
                gravity = Gravity.CENTER
                setTextColor(Color.DKGRAY)
                setPadding(0, pad, 0, 0)
            })
            // Returning here skips creating the date format and the device loop for an empty
            // result.
            return
        }
        // A single formatter serves every row. It stays inside this method on the main thread.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        for ((device, beans) in records) {
            list.addView(TextView(this).apply {
                text = "$device（${beans.size} 个打点）"
                textSize = 16f
                setTextColor(Color.rgb(61, 116, 245))
                setPadding(0, pad, 0, pad / 2)
            })
            for (bean in beans) {
                list.addView(TextView(this).apply {
                    // A blank or missing group name adds nothing. Otherwise the name follows the
                    // time after two spaces, e.g. the time, then "  Group A".
                    val name = bean.groupName?.takeIf { it.isNotBlank() }?.let { "  $it" } ?: ""
                    // Date reads bean.time as milliseconds since the epoch.
                    text = format.format(Date(bean.time)) + name
                    setTextColor(Color.BLACK)
                })
            }
        }
    }
}
