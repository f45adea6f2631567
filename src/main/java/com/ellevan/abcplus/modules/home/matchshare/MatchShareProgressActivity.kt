/*
 * Shows the progress of the publish job held in the shared MatchSharePublisher.instance, which is
 * kept outside this screen. onCreate hooks onProgress and onResult and draws the current progress.
 * It then either replays a result that finished while the page was away or starts the job if it is
 * not already running. onDestroy unhooks both callbacks. On success the poster page opens with the
 * share's JSON; on failure the message appears with a retry button that calls restart.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** 发布进度:剪切、上传、提交三步;成功后打开海报页,失败可重试或放弃。 */
class MatchShareProgressActivity : ShareActivity() {

    private lateinit var phaseText: TextView
    private lateinit var percentText: TextView
    private lateinit var bar: ProgressBar
    private lateinit var retryButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("正在发布")
        // With no publisher there is nothing to show, so the page closes.
        val publisher = MatchSharePublisher.instance ?: return finish()
        phaseText = design.createText("准备中…", 17f, design.textPrimaryColor, 700, gravity = Gravity.CENTER)
        percentText = design.createText("0%", 13f, design.textSecondaryColor, gravity = Gravity.CENTER)
        // A max of 1000 gives tenth-of-a-percent steps. show turns a fraction of 0.4567 into bar
        // progress 456 and the text 45%.
        bar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 1000 }
        retryButton = design.createPillButton("重试", ShareDesign.colorPrimary, 0xFFFFFFFF.toInt()) {
            retryButton.visibility = android.view.View.GONE
            publisher.restart()
        }.apply { visibility = android.view.View.GONE }
        val cancel = design.createTextButton("取消发布", color = design.textSecondaryColor) {
            // Cancel stops the job before leaving. Retry instead hides itself and restarts the
            // same publisher.
            publisher.cancel()
            finish()
        }
        val column = design.createVerticalRow(14f, phaseText, bar, percentText, retryButton, cancel)
        column.setPadding(design.toPxInt(24), design.toPxInt(60), design.toPxInt(24), design.toPxInt(24))
        page.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        // The progress value carries the phase and index, while the fraction is read from the
        // publisher at each update.
        publisher.onProgress = { show(it, publisher.progressFraction) }
        publisher.onResult = { result -> onResult(result) }
        show(publisher.progress, publisher.progressFraction)
        // 回到这一页时发布可能已经结束
        val done = publisher.result
        // Checking result first keeps a finished publish from starting again, and isPublishing
        // keeps a running one from starting twice.
        if (done != null) onResult(done) else if (!publisher.isPublishing) publisher.start()
    }

    private fun show(progress: MatchSharePublisher.Progress, fraction: Double) {
        val step = when (progress.phase) {
            MatchSharePublisher.Phase.CUTTING -> "正在剪辑第 ${progress.index + 1} 段"
            // The retry count is added only when it is above 0, for example "正在上传第 3 段(重试 2)".
            MatchSharePublisher.Phase.UPLOADING -> "正在上传第 ${progress.index + 1} 段" + if (progress.retry > 0) "(重试 ${progress.retry})" else ""
            MatchSharePublisher.Phase.SUBMITTING -> "正在生成分享"
        }
        phaseText.text = step
        bar.progress = (fraction.coerceIn(0.0, 1.0) * 1000).toInt()
        percentText.text = "${(fraction.coerceIn(0.0, 1.0) * 100).toInt()}%"
    }

    private fun onResult(result: Result<MatchShare>) {
        result.onSuccess { share ->
            startActivity(Intent(this, MatchSharePosterActivity::class.java).putExtra(MatchSharePosterActivity.SHARE_KEY, share.json.toString()))
            finish()
        }
        result.onFailure { error ->
            phaseText.text = "发布失败:${error.message ?: "网络异常"}"
            retryButton.visibility = android.view.View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Clearing both callbacks stops later publisher updates from reaching this destroyed
        // activity's views.
        MatchSharePublisher.instance?.let { it.onProgress = null; it.onResult = null }
        super.onDestroy()
    }
}
