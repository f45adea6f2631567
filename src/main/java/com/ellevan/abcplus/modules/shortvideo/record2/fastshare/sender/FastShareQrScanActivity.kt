/*
 * Scans camera frames for a fast-share QR code and returns the raw text to the caller as an
 * activity result under EXTRA_PAYLOAD. Camera permission is checked in onCreate. If it is missing,
 * it is requested, and a denial closes the screen. Scanning starts once permission exists and
 * again on each onStart, while onStop releases the camera and onDestroy releases the scanner view.
 * The resultDelivered flag is shared by startScan and the decode callback, so after a valid
 * payload is returned, later callbacks or restarts do nothing. Text that
 * FastShareLinkPayload.parse rejects restarts scanning with a toast instead of finishing.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.BaseActivity
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareLinkPayload

/**
 * 快传二维码扫描页 - Activity
 *
 * 使用 bingoogolapple QRCodeView 进行二维码识别。
 * 扫描页作为独立的 Activity 启动，扫描结果通过设置 Activity Result 返回。
 */
class FastShareQrScanActivity : BaseActivity(), QRCodeView.Delegate {
    companion object {
        /** 扫描结果在 Intent 中的 Key */
        const val EXTRA_PAYLOAD = "fastshare_payload"
    }

    // ---- 成员变量 ----
    /** 是否已经返回扫描结果（防重复回调） */
    private var resultDelivered = false
    private lateinit var scannerView: ZXingView

    /** 相机权限请求启动器 */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
        if (granted) {
            startScan()
        } else {
            showToast("缺少相机权限，无法扫码连接")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fastshare_qr_scan)
        scannerView = findViewById(R.id.zxFastShareScan)
        scannerView.setDelegate(this)
        findViewById<View>(R.id.btnFastShareScanBack).setOnClickListener { finish() }
        requestCameraPermission()
    }

    override fun onStart() {
        super.onStart()
        // Resumes scanning when the activity comes back from stopped. Without permission nothing
        // starts here, and the launcher callback starts scanning once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan()
        }
    }

    override fun onStop() {
        scannerView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        scannerView.onDestroy()
        super.onDestroy()
    }

    /**
     * 请求相机权限
     *
     * - 已有权限 → 直接开始扫描
     * - 无权限 → 通过 ActivityResultContracts 请求
     */
    fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan()
            return
        }

        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /** 开始扫描二维码 */
    private fun startScan() {
        // After a result is delivered, onStart or a late permission grant must not reopen
        // detection while the activity is finishing.
        if (resultDelivered) return
        scannerView.startSpotAndShowRect()
    }

    // ---- QRCodeView.Delegate 实现 ----

    /**
     * 二维码扫描结果回调
     *
     * @param result 二维码文本内容
     */
    override fun onScanQRCodeSuccess(result: String?) {
        // 防止重复回调
        if (resultDelivered) return

        // 解析二维码内容
        val payload = FastShareLinkPayload.Companion.parse(result)
        // A null parse means the text is not a fast-share link, so detection is restarted and the
        // user can keep aiming at other codes.
        if (payload == null) {
            // 不是有效的快传二维码，继续扫描
            scannerView.startSpotAndShowRect()
            showToast("不是好球剪辑快传二维码")
            return
        }

        // 扫描成功，返回结果
        resultDelivered = true
        scannerView.stopSpotAndHiddenRect()
        // The caller receives the original unparsed string, not the parsed payload, and has to
        // parse it again.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PAYLOAD, result))
        finish()
    }

    /**
     * 环境亮度变化回调（空实现）
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * 相机启动失败回调
     */
    override fun onScanQRCodeOpenCameraError() {
        showToast("相机启动失败")
        finish()
    }

    /**
     * 空实现
     */
    override fun onScanQRCodeStopped() {
    }
}
