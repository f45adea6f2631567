/*
 * Runs the camera QR scanner while the page is resumed. onResume starts the camera and then
 * spotting, onPause stops them in reverse order, and onDestroyView releases the scanner. Decoded
 * results and camera events arrive through the QRCodeView.Delegate callbacks. An http or https
 * result opens in a viewing activity and closes the page; any other text is shown as a message and
 * scanning resumes.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * 扫一扫：扫到网址就打开它，其它内容显示出来。The views are bound by ScanCodeFragment_ViewBinding.
 */
public class ScanCodeFragment extends TSFragment<ScanCodeContract.Presenter>
        implements ScanCodeContract.View, QRCodeView.Delegate {

    public ZXingView mZxScan;

    public AppCompatImageView mIvLight;

    public TextView mTvToolbarLeftText;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_scan_code;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // The delegate is registered in initView, before onResume starts spotting, so the first
        // result already has a receiver.
        mZxScan.setDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mZxScan.startCamera();
        // Spotting starts after the camera, because it reads from the running preview.
        mZxScan.startSpotAndShowRect();
    }

    @Override
    public void onPause() {
        // Stops spotting before the camera, mirroring onResume in reverse.
        mZxScan.stopSpotAndHiddenRect();
        mZxScan.stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the scanner along with the view; onPause alone only stops the camera.
        mZxScan.onDestroy();
        super.onDestroyView();
    }

    public void onClick(View view) {
        if (view.getId() == com.fenrerix.video.R.id.tv_toolbar_left) {
            mActivity.finish();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Uri uri = Uri.parse(result);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            // The page closes after handing off the link, so returning does not land back on the
            // scanner.
            mActivity.finish();
        } else {
            showSnackSuccessMessage(result);
            // Spotting restarts so another code can be read without leaving the page.
            mZxScan.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // mIvLight shows only while the camera reports dark surroundings, and hides again once the
        // scene brightens.
        mIvLight.setVisibility(isDark ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // On a camera open failure only a message is shown; the page stays open.
        showSnackErrorMessage(getString(R.string.scan_open_camera_error));
    }

    @Override
    public void onScanQRCodeStopped() {
    }
}
