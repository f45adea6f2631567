/*
 * Records through the system's video capture screen. A shutter tap starts a three-second
 * countdown, and its end launches a capture intent with a MAX_SECONDS limit and a camera-facing
 * extra. The returned Uri is copied to a cache file, and onVideoRecorded starts TrimmerActivity by
 * one of two routes chosen from the fragment's arguments, then closes the host activity.
 * countDownTimer both blocks a second countdown and is cancelled when the view goes away.
 */
package com.ellevan.abcplus.modules.shortvideo.record;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.modules.shortvideo.clipe.TrimmerActivity;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.view.AspectFrameLayout;
import com.fenrerix.shortvideo.view.AsyncRecyclerview;
import com.fenrerix.shortvideo.view.ProgressView;
import com.fenrerix.shortvideo.view.ShutterButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video for a dynamic: after a 3 s countdown the phone's camera records up to
 * MAX_SECONDS, then the clip goes to the trimmer, with the dynamic being written, or, for a
 * caller outside dynamics, with that caller's class name. The camera is the device's own capture
 * screen; the left button picks the front or back camera.
 */
public class RecordFragment extends TSFragment<AppBasePresenter> {

    /**
     * Matched in onActivityResult, so that only this capture's result is handled.
     */
    public static final int REQUEST_CAPTURE = 4101;
    /**
     * Used both as the capture limit in seconds and, as a long, as the length handed to the
     * trimmer.
     */
    public static final int MAX_SECONDS = 60;

    public AspectFrameLayout mLayoutAspect;
    public ShutterButton mBtnTake;
    public AsyncRecyclerview mEffectList;
    public ProgressView mTymTest;
    public TextView mTvCountdown;
    public TextView mToolbarRight;
    public TextView mToolbarLeft;
    public ImageView mIvLeft;
    public ImageView mIvRight;

    /**
     * Toggled by the left icon, whose selected state mirrors it; it is read only when the capture
     * intent is built.
     */
    public boolean frontCamera;
    public CountDownTimer countDownTimer;

    public static RecordFragment newInstance(Bundle bundle) {
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        mToolbarLeft.setOnClickListener(v -> mActivity.finish());
        mToolbarRight.setVisibility(View.GONE);
        mEffectList.setVisibility(View.GONE);
        mIvRight.setVisibility(View.GONE);
        mTvCountdown.setVisibility(View.GONE);
        mIvLeft.setOnClickListener(v -> {
            frontCamera = !frontCamera;
            mIvLeft.setSelected(frontCamera);
        });
        mBtnTake.setOnClickListener(v -> startCountdown());
    }

    @Override
    public void initData() {
    }

    public final void startCountdown() {
        // A non-null timer means a countdown is running, so a second tap is ignored; the button is
        // also disabled until the countdown ends.
        if (countDownTimer != null) {
            return;
        }
        mBtnTake.setEnabled(false);
        mTvCountdown.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the label shows 3, 2, 1 instead of 2, 1, 0: 2987 ms gives (2987 +
                // 999) / 1000 = 3, and 1993 ms gives 2.
                mTvCountdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before capture starts, so the shutter can begin a new countdown after
                // returning from the camera.
                countDownTimer = null;
                mTvCountdown.setVisibility(View.GONE);
                mBtnTake.setEnabled(true);
                startCapture();
            }
        }.start();
    }

    public final void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        // 1 asks for the front camera and 0 for the back one.
        intent.putExtra("android.intent.extras.CAMERA_FACING", frontCamera ? 1 : 0);
        // resolveActivity returns null when no installed app handles video capture; starting the
        // intent then would fail, so an error snack is shown instead.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            showSnackErrorMessage("没有可用的相机");
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code, or a result without a Uri all end here
        // without a message.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The copy gives a plain file path, which the trimmer and MediaMetadataRetriever open by
        // path.
        String path = copyToCache(data.getData());
        if (path == null) {
            showSnackErrorMessage("视频保存失败");
            return;
        }
        onVideoRecorded(path);
    }

    /**
     * Hands the recorded file on: to the caller's class through the trimmer, or to the trimmer of
     * the dynamic being written.
     */
    public final void onVideoRecorded(String path) {
        // With no arguments, the empty Bundle makes is_not_dynamic false, so the dynamic branch
        // runs with null parcelables.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean("is_not_dynamic")) {
            TrimmerActivity.startTrimmerWithPath(mActivity, path, (long) MAX_SECONDS, true, args.getString("class_name"));
        } else {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setPath(path);
            videoInfo.setName(new File(path).getName());
            // durationMs yields 0 when the file's duration cannot be read.
            videoInfo.setDuration(durationMs(path));
            SendDynamicDataBean sendDynamicDataBean = args.getParcelable("send_dynamic_data");
            CircleListBean topic = args.getParcelable("topic");
            TrimmerActivity.startTrimmerWithVideo(mActivity, videoInfo, sendDynamicDataBean, topic);
        }
        // Finishing here stops the recorder from staying beneath the trimmer in the back stack.
        mActivity.finish();
    }

    private String copyToCache(Uri uri) {
        // The timestamp in the name keeps successive recordings from overwriting each other in the
        // cache.
        File out = new File(mActivity.getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // ContentResolver.openInputStream can return null; this counts as a failed save for
            // the caller.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }

    private static int durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds, so "15030" becomes 15030.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release is wrapped because it can throw, and a failure there must not replace
                // the duration already computed.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after the host activity is closed.
        mActivity.finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onFinish from launching the camera after the view has gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }
}
