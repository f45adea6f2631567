/*
 * Screen for one published share. It reads the share as JSON from the SHARE_KEY extra, or else
 * takes a bare code and fetches the share through MatchShareApi. If it has neither, it closes.
 * render clears and rebuilds the column from a MatchShare, and it shows the stop button only while
 * the status is not cancelled. Stopping asks for confirmation and calls the API; only after the
 * server succeeds does it remove the code from MatchShareStore and close.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout

/** 管理一条发布:看分享码和链接,打开观看页或海报,或者停止分享。 */
class MatchShareManageActivity : ShareActivity() {

    private val column by lazy { design.createVerticalRow(12f) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("管理分享")
        column.setPadding(design.toPxInt(16), design.toPxInt(12), design.toPxInt(16), design.toPxInt(24))
        page.addView(wrapInScrollView(column), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val share = MatchShare.parse(intent.getStringExtra(MatchSharePosterActivity.SHARE_KEY))
        // If no share comes from the extra, the plain code extra is used instead.
        val code = share?.code ?: intent.getStringExtra("code")
        when {
            share != null -> render(share)
            code.isNullOrBlank() -> finish()
            else -> MatchShareApi.fetch(code) { result ->
                result.onSuccess { render(it) }
                // On failure the column stays empty and only a toast explains why.
                result.onFailure { design.showToast(it.message ?: "加载失败") }
            }
        }
    }

    private fun render(share: MatchShare) {
        // Clearing first makes a second render replace the views instead of adding to them.
        column.removeAllViews()
        val info = design.createVerticalRow(
            6f,
            design.createText(share.displayTitle, 18f, design.textPrimaryColor, 800, maxLines = 2),
            design.createText("分享码 ${MatchShare.formatCode(share.code)}", 15f, design.textPrimaryColor, 600, monospace = true),
            design.createText(share.url, 12f, design.textSecondaryColor, maxLines = 2),
            design.createText(if (share.status == "cancelled") "已停止分享" else "分享中", 13f, design.textSecondaryColor),
        )
        column.addView(design.wrapInCard(info, 16f), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(design.createPillButton("查看集锦", ShareDesign.colorPrimary, 0xFFFFFFFF.toInt()) {
            MatchShareRouter.launchViewer(this, share.code)
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(design.createPillButton("分享海报", design.accentColor, design.textPrimaryColor) {
            // The poster page gets the share's full JSON, the same form this page reads from
            // SHARE_KEY.
            startActivity(Intent(this, MatchSharePosterActivity::class.java).putExtra(MatchSharePosterActivity.SHARE_KEY, share.json.toString()))
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        if (share.status != "cancelled") column.addView(design.createTextButton("停止分享", color = ShareDesign.colorDanger) {
            val builder = design.createAlertBuilder()
                .setTitle("停止分享？")
                .setMessage("停止后球友将无法再用分享码观看。")
                .setNegativeButton("取消", null)
                .setPositiveButton("停止") { _, _ -> cancelShare(share.code) }
            design.tintPositiveButton(builder)
        })
    }

    private fun cancelShare(code: String) {
        MatchShareApi.cancel(code) { result ->
            result.onSuccess {
                // The local record is removed only after the server confirms, so a failed cancel
                // leaves both sides unchanged.
                MatchShareStore.removePublished(code)
                design.showToast("已停止分享")
                finish()
            }
            result.onFailure { design.showToast(it.message ?: "操作失败") }
        }
    }
}
