/*
 * Hosts the recording fragment and manages the window around a recording session. It keeps the
 * screen on with a wake lock. While a session is active it dims brightness after ten idle seconds,
 * caps the refresh rate and locks orientation, and it restores each of these on stop, pause, leave
 * or destroy. setRecordingState drives these changes. Touch and key dispatch pass through
 * onUserActivity, which restores brightness and re-arms the dim delay. Once permissions allow, it
 * starts a BLE auto scan through the BleDeviceManager singleton and forwards that listener's
 * callbacks on the UI thread to the contained fragment, checking for null first. Edge and vertical
 * swipes are turned into back presses or fragment restart requests.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleButtonDiagnosticLogger;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.zhiqi.liuhaitools.LiuhaiScreenTools;
import com.evratix.baseproject.base.TSActivity;

import java.util.List;
import java.util.Timer;

public class RecordActivity2 extends TSActivity<AppBasePresenter, RecordFragment2> {
    /**
     * Brightness written while dimmed; applyScreenBrightness treats -1 as following the system, so
     * any other value, this one included, sets screenDimmed.
     */
    public static final float DIM_BRIGHTNESS = 0.01f;
    /**
     * Preferred frame rate requested while recording; it is reapplied in onResume because onPause
     * and onUserLeaveHint restore the saved rate.
     */
    public static final float RECORD_REFRESH_RATE = 60f;
    /**
     * A back swipe must travel more than 80px horizontally and less than 80px vertically within
     * 700ms; a vertical swipe needs more than 80px vertically within the same time.
     */
    public static final int SWIPE_MIN_DISTANCE_PX = 80;
    public static final int SWIPE_MAX_DURATION_MS = 700;
    public static final String RECORD_TAG = "RecordActivity2";
    public static final String BLE_TRACE_TAG = "BlePanelTrace";
    public static final String TAG = "RecordActivity2";
    /**
     * Idle time before dimRunnable runs; every touch or key event while recording pushes it back
     * by the full ten seconds.
     */
    public static final long DIM_DELAY_MS = 10_000L;
    public float defaultBrightness = 0;
    /**
     * Window preferred refresh rate captured before the first limit, written back by
     * restoreRefreshRate.
     */
    public float savedRefreshRate = 0;
    public boolean screenDimmed = false;
    /**
     * A session counts as active only when recordingActive and recordingEnabled are both true;
     * resetBrightnessDim clears recordingActive for most reasons, so dimming stops until
     * setRecordingState runs again.
     */
    public boolean recordingActive;
    public boolean recordingEnabled;
    /**
     * Guards savedRefreshRate so a second limitRefreshRate call does not overwrite the original
     * rate with 60.
     */
    public boolean refreshRateLimited;
    public float lastRefreshRateLevel = 0;
    /**
     * Recreated in onCreate and cancelled and nulled in onDestroy; the dim delay itself is posted
     * on mainHandler, not on this timer.
     */
    public Timer dimTimer = new Timer();
    public PowerManager.WakeLock wakeLock;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner bleLeScanner;
    /**
     * Stops startBleScan from registering the listener and requesting a scan twice; onDestroy
     * clears it and restartBleScan sets it without checking it.
     */
    public boolean scanScheduled = false;
    // 触摸增强
    public float touchDownX = 0;
    /**
     * Pointer-down position and time saved on ACTION_DOWN, compared on ACTION_UP to classify the
     * swipe.
     */
    public float touchDownY = 0;
    public long touchDownTime = 0;
    /**
     * Display size read once in onCreate, used by getScreenWidth when the decor view has no width
     * yet.
     */
    public int screenHeightPx;
    public int screenWidthPx;
    // 用于延迟降低屏幕亮度
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 跟踪是否锁定横竖屏
    public boolean orientationLocked = false;
    // 保存原始横竖屏状态
    public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Runs on the main looper DIM_DELAY_MS after the last activity. If the activity is going away
     * or the session is not active, it restores brightness with reason dim_skip; that reason is
     * not exempt, so recordingActive is also cleared.
     */
    public final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed() || !isRecordingActive()) {
                resetBrightnessDim("dim_skip");
                return;
            }
            applyScreenBrightness(DIM_BRIGHTNESS, "idle_dim");
        }
    };

    /**
     * Registered with BleDeviceManager by startBleScan or restartBleScan and removed in onDestroy.
     * UI work is posted with runOnUiThread, and the fragment reference is checked again inside the
     * runnable because it may be null when the runnable runs.
     */
    public BleDeviceManager.BleStateListener bleStateListener = new BleDeviceManager.BleStateListener() {
        @Override
        public void onScanStateChanged(boolean scanning) {
            RecordActivity2.this.runOnUiThread(() -> forwardScanState(scanning));
        }

        @Override
        public void onScanFinished(List<BleDevice> resultList) {
            // A null list is logged as -1 so it can be told apart from an empty result.
            Log.i(BLE_TRACE_TAG, "activity onScanFinished resultCount="
                    + (resultList == null ? -1 : resultList.size())
                    + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        }

        @Override
        public void onDeviceConnected(BleDevice bleDevice) {
            Log.i(BLE_TRACE_TAG, "activity onDeviceConnected device=" + describeDevice(bleDevice)
                    + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices()
                    + ", fragmentReady=" + (RecordActivity2.this.mContanierFragment != null));
            // 设备连接成功，刷新设备列表
            if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getMac())) {
                RecordActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(BLE_TRACE_TAG, "activity onDeviceConnected ui_refresh device="
                                + describeDevice(bleDevice)
                                + ", fragmentReady=" + (RecordActivity2.this.mContanierFragment != null));
                        if (RecordActivity2.this.mContanierFragment != null) {
                            RecordActivity2.this.mContanierFragment.refreshBleList();
                        }
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected(BleDevice bleDevice) {
            Log.i(BLE_TRACE_TAG, "activity onDeviceDisconnected device=" + describeDevice(bleDevice)
                    + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices()
                    + ", fragmentReady=" + (RecordActivity2.this.mContanierFragment != null));
            // The fragment removes the device by MAC, so the same null or empty MAC guard applies
            // before posting.
            if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getMac())) {
                RecordActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(BLE_TRACE_TAG, "activity onDeviceDisconnected ui_remove device="
                                + describeDevice(bleDevice)
                                + ", fragmentReady=" + (RecordActivity2.this.mContanierFragment != null));
                        if (RecordActivity2.this.mContanierFragment != null) {
                            RecordActivity2.this.mContanierFragment.removeBleDevice(bleDevice.getMac());
                        }
                    }
                });
            }
        }

        @Override
        public void onRefreshBleList() {
            Log.i(BLE_TRACE_TAG, "activity onRefreshBleList cache="
                    + BleDeviceManager.getInstance().describeKnownDevices()
                    + ", fragmentReady=" + (RecordActivity2.this.mContanierFragment != null));
            RecordActivity2.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(BLE_TRACE_TAG, "activity onRefreshBleList ui_refresh fragmentReady="
                            + (RecordActivity2.this.mContanierFragment != null));
                    if (RecordActivity2.this.mContanierFragment != null) {
                        RecordActivity2.this.mContanierFragment.refreshBleList();
                    }
                }
            });
        }

        @Override
        public void onDeviceButtonClicked(BleDevice bleDevice, int clickCount, long clickTimestamp) {
            // Click counts of zero or less are ignored; the diagnostic logger records the hand-off
            // before it is posted to the UI thread.
            if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getMac()) && clickCount > 0) {
                BleButtonDiagnosticLogger.logEventDetail(RecordActivity2.this,
                        "record_activity",
                        bleDevice.getMac(),
                        clickCount,
                        "forward_to_record_fragment");
                RecordActivity2.this.runOnUiThread(() -> forwardButtonClick(bleDevice, clickCount, clickTimestamp));
            }
        }

        @Override
        public void onTwoDeviceButtonClicked(BleDevice bleDevice1, int clickCount1, long clickTimestamp1,
                                             BleDevice bleDevice2, int clickCount2, long clickTimestamp2) {
            // Both devices need a MAC; unlike the single-button path, the click counts are not
            // checked here.
            if (bleDevice1 != null && bleDevice2 != null
                    && !TextUtils.isEmpty(bleDevice1.getMac())
                    && !TextUtils.isEmpty(bleDevice2.getMac())) {
                RecordActivity2.this.runOnUiThread(() -> forwardTwoButtonClick(
                        bleDevice1, clickCount1, clickTimestamp1,
                        bleDevice2, clickCount2, clickTimestamp2
                ));
            }
        }
    };

    /**
     * Shared shape of the three forwarders: they run on the UI thread and do nothing while the
     * fragment is not yet attached.
     */
    private void forwardScanState(boolean scanning) {
        if (mContanierFragment == null) {
            return;
        }
        mContanierFragment.updateBleScanCapsule(scanning);
    }

    private void forwardButtonClick(BleDevice bleDevice, int clickCount, long clickTimestamp) {
        if (mContanierFragment == null) {
            return;
        }
        mContanierFragment.dispatchBleDeviceEvent(bleDevice, clickCount, clickTimestamp);
    }

    private void forwardTwoButtonClick(BleDevice bleDevice1, int clickCount1, long clickTimestamp1,
                                       BleDevice bleDevice2, int clickCount2, long clickTimestamp2) {
        if (mContanierFragment == null) {
            return;
        }
        mContanierFragment.onDevicePairSelected(
                bleDevice1, clickCount1, clickTimestamp1,
                bleDevice2, clickCount2, clickTimestamp2
        );
    }

    /**
     * Extras are passed whole to the fragment through getFragment. The request code is stored only
     * when it is non-zero, and only as an extra, because the launch uses plain startActivity.
     */
    public static void start(Context activity, SendDynamicDataBean sendDynamicDataBean, int requestCode, CircleListBean topicBean) {
        Intent intent = new Intent(activity, RecordActivity2.class);
        // 将数据放入 Intent
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topicBean);
        if (requestCode != 0) {
            bundle.putInt("bundle_request_code", requestCode);
        }
        bundle.putParcelable("send_dynamic_data", sendDynamicDataBean);
        intent.putExtras(bundle);
        // 启动 Activity
        activity.startActivity(intent);
    }

    /**
     * The alternative entry carries only the is_not_dynamic flag and a class name, with no topic
     * or dynamic data.
     */
    public static void startForClassName(Context context, boolean isNotDynamic, String className) {
        Intent intent = new Intent(context, RecordActivity2.class);
        // 将数据放入 Intent
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_not_dynamic", isNotDynamic);
        bundle.putString("class_name", className);
        intent.putExtras(bundle);
        // 启动 Activity
        context.startActivity(intent);
    }

    @Override
    public boolean useWindowFullScreen() {
        return true;
    }

    @Override
    public void componentInject() {
    }

    @Override
    public RecordFragment2 getFragment() {
        // The fragment receives the launch extras as they are, which may be null when started
        // without a bundle.
        return RecordFragment2.newInstance(getIntent().getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LiuhaiScreenTools.getInstance()
                .applyToWindow(getWindow(), this);
        // The wake lock backs up FLAG_KEEP_SCREEN_ON; it is released in onStop and acquired again
        // in onResume.
        acquireWakeLock("onCreate");
        // Recording time state held by the RecordTimeHelper singleton is cleared so that a new
        // screen starts from zero.
        RecordTimeHelper.getInstance().clearAll();
        // Replaces the timer created by the field initializer with a fresh one.
        dimTimer.cancel();
        dimTimer = new Timer();
        // Returns quietly if permissions or, before Android 12, location services are missing;
        // nothing retries it here apart from restartBleScan.
        tryAutoStartBleScan();
        // 初始化TTS
        SystemTTS.getInstance(this);
        // The measured size is kept as a fallback for getScreenWidth.
        Display currentDisplay = this.getWindowManager()
                .getDefaultDisplay();
        Point point = new Point();
        currentDisplay.getSize(point);
        screenWidthPx = point.x;
        screenHeightPx = point.y;
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        acquireWakeLock("onResume");
        // The rate limit is reapplied here because pause restores it; scheduleDimTimer does
        // nothing unless the session is active.
        if (isRecordingActive()) {
            limitRefreshRate(RECORD_REFRESH_RATE, "onResume_recording");
        }
        scheduleDimTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(RECORD_TAG, "onPause: finishing=" + isFinishing()
                + ", changingConfigurations=" + isChangingConfigurations()
                + ", hasFocus=" + hasWindowFocus());
        // onPause is an exempt reason, so brightness returns to normal but the recording session
        // stays active.
        resetBrightnessDim("onPause");
        restoreRefreshRate("onPause");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(RECORD_TAG, "onWindowFocusChanged: hasFocus=" + hasFocus);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(RECORD_TAG, "onStop: finishing=" + isFinishing()
                + ", changingConfigurations=" + isChangingConfigurations());
        // onStop is also exempt; in addition it unlocks orientation and releases the wake lock,
        // and onResume does not lock orientation again.
        resetBrightnessDim("onStop");
        restoreRefreshRate("onStop");
        restoreOrientation("onStop");
        releaseWakeLock();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.i(RECORD_TAG, "onUserLeaveHint");
        resetBrightnessDim("onUserLeaveHint");
        restoreRefreshRate("onUserLeaveHint");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(RECORD_TAG, "onTrimMemory: level=" + level);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy is not an exempt reason, so this also ends the session flag before the BLE
        // listener and auto scan are torn down.
        resetBrightnessDim("onDestroy");
        restoreRefreshRate("onDestroy");
        restoreOrientation("onDestroy");
        releaseWakeLock();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BleDeviceManager.getInstance().removeListener(bleStateListener);
        BleDeviceManager.getInstance().requestAutoScanStop();
        if (dimTimer != null) {
            dimTimer.cancel();
            dimTimer = null;
        }
        scanScheduled = false;
        // 释放TTS资源
        SystemTTS.getInstance(this).shutdown();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("RecordActivity2", "newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp"
                + newConfig.screenWidthDp + " orientation =" + newConfig.orientation);
        // Any configuration change delivered to the activity lays the recording UI out again.
        mContanierFragment.refreshLayout();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        onUserActivity();
        // Only ACTION_DOWN of a volume key is offered to the fragment; when the fragment handles
        // it, the event is consumed and the system volume does not change, while the matching
        // ACTION_UP still goes to super.
        if (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && mContanierFragment != null
                && mContanierFragment.handleVolumeKey(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 用户活动增强
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Activity is registered before swipe detection, so even a swipe that triggers back
        // restores brightness.
        onUserActivity();
        // Swipe detection is skipped entirely while the fragment reports court calibration, so
        // drags there reach the views untouched.
        int swipeResult = isFragmentBusy() ? 0 : handleSwipeGesture(event);
        // Result 1 means back was pressed, so the event is not delivered to child views; result 2
        // still delivers the UP to views but reports it as consumed.
        if (swipeResult == 1) {
            return true;
        }
        boolean consumed = super.dispatchTouchEvent(event);
        if (swipeResult == 2) {
            return true;
        }
        return consumed;
    }

    public final void onUserActivity() {
        // Without an active session this restores brightness with a non-exempt reason, which also
        // clears recordingActive.
        if (!isRecordingActive()) {
            resetBrightnessDim("user_not_recording");
            return;
        }
        if (screenDimmed) {
            applyScreenBrightness(-1f, "user_restore");
        }
        scheduleDimTimer();
    }

    /**
     * 处理触摸滑动手势
     *
     * @param event 触摸事件
     * @return 1 表示已触发返回，2 表示已处理垂直滑动，0 表示当前不是滑动
     */
    public final int handleSwipeGesture(MotionEvent event) {
        // Only DOWN and UP are inspected; moves and cancels return 0. Example with width 1080: the
        // left edge zone is x < 108, so a DOWN at (50,500) and an UP at (250,520) 300ms later
        // gives dx 200, dy 20 and moves right, which triggers back and returns 1.
        int action = event.getActionMasked();
        final int screenWidth = getScreenWidth();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                return 0;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getX();
                float touchUpY = event.getY();
                long touchUpTime = System.currentTimeMillis();
                float deltaX = Math.abs(touchUpX - touchDownX);
                float deltaY = Math.abs(touchUpY - touchDownY);
                long deltaTime = touchUpTime - touchDownTime;
                final boolean startedFromLeftEdge = touchDownX < screenWidth * 0.1f;
                final boolean movedRight = touchUpX > touchDownX;
                if (deltaTime < SWIPE_MAX_DURATION_MS
                        && deltaY < SWIPE_MIN_DISTANCE_PX
                        && deltaX > SWIPE_MIN_DISTANCE_PX
                        && startedFromLeftEdge
                        && movedRight) {
                    onBackPressed();
                    return 1;
                } else {
                    // 垂直方向滑动 - 上下滚动录制界面
                    if (deltaTime < SWIPE_MAX_DURATION_MS
                            && deltaY > SWIPE_MIN_DISTANCE_PX
                            && deltaX < deltaY) {  // 垂直滑动距离大于水平滑动距离
                        // The side comes from the midpoint of start and end x; for example, down
                        // at x=300 and up at x=400 on width 1080 gives 350 < 540, which is the
                        // left side.
                        final boolean isLeftSide = (touchDownX + touchUpX) / 2 < screenWidth / 2f;
                        // A smaller end y means an upward swipe: on the left it calls
                        // scrollFragmentDown, on the right scrollFragmentNext; downward swipes
                        // call scrollFragmentUp or scrollFragmentPrevious.
                        if (touchUpY < touchDownY) {
                            if (isLeftSide) {
                                scrollFragmentDown();
                            } else {
                                scrollFragmentNext();
                            }
                        } else {
                            if (isLeftSide) {
                                scrollFragmentUp();
                            } else {
                                scrollFragmentPrevious();
                            }
                        }
                        return 2;
                    }
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * The first argument of scheduleRestartRecord is 0 for left-half swipes and 1 for right-half
     * swipes; the second is 1 for upward swipes and -1 for downward ones.
     */
    public final void scrollFragmentUp() {
        if (mContanierFragment != null) {
            mContanierFragment.scheduleRestartRecord(0, -1);
        }
    }

    public final void scrollFragmentDown() {
        if (mContanierFragment != null) {
            mContanierFragment.scheduleRestartRecord(0, 1);
        }
    }

    public final void scrollFragmentPrevious() {
        if (mContanierFragment != null) {
            mContanierFragment.scheduleRestartRecord(1, -1);
        }
    }

    public final void scrollFragmentNext() {
        if (mContanierFragment != null) {
            mContanierFragment.scheduleRestartRecord(1, 1);
        }
    }

    public void setRecordingState(boolean recording, boolean dimEnabled) {
        recordingActive = recording;
        // With recording true and dimEnabled false, the session is never active, so onUserActivity
        // below calls resetBrightnessDim, which clears recordingActive as well; orientation and
        // refresh rate stay locked.
        recordingEnabled = recording && dimEnabled;
        if (recording) {
            lockOrientation("record_start");
            limitRefreshRate(RECORD_REFRESH_RATE, "record_start");
            onUserActivity();
            return;
        }
        // On stop, the non-exempt record_stop reason clears both flags, and the refresh rate and
        // orientation are put back in that order.
        recordingEnabled = false;
        resetBrightnessDim("record_stop");
        restoreRefreshRate("record_stop");
        restoreOrientation("record_stop");
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back; the activity finishes when there is
        // no fragment or the fragment declines.
        if (mContanierFragment == null || !mContanierFragment.onBackPressed()) {
            finish();
        }
    }

    public final void resetBrightnessDim(@NonNull String reason) {
        // Cancels any pending dim so that a late runnable cannot darken the screen after the
        // reset.
        mainHandler.removeCallbacks(dimRunnable);
        // 除 user_restore 和界面暂停/停止外都结束录制会话
        if (!"user_restore".equals(reason)
                && !"onPause".equals(reason)
                && !"onStop".equals(reason)
                && !"onUserLeaveHint".equals(reason)) {
            // Every other reason ends the session, for example record_stop, dim_skip,
            // user_not_recording and onDestroy.
            recordingActive = false;
        }
        applyScreenBrightness(-1f, reason);
    }

    public final boolean isRecordingActive() {
        return recordingActive && recordingEnabled;
    }

    public final void applyScreenBrightness(float brightness, @NonNull String reason) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // When the value is unchanged, setAttributes is skipped but screenDimmed is still kept in
        // step with the requested value.
        if (params.screenBrightness == brightness) {
            screenDimmed = brightness != -1f;
            return;
        }
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
        screenDimmed = brightness != -1f;
        Log.i(RECORD_TAG, "record screen brightness changed. reason=" + reason
                + ", brightness=" + brightness
                + ", dimmed=" + screenDimmed);
    }

    public final void scheduleDimTimer() {
        // Removing first means repeated calls keep one pending dim, timed from the latest call.
        mainHandler.removeCallbacks(dimRunnable);
        if (!isRecordingActive()) {
            return;
        }
        mainHandler.postDelayed(dimRunnable, DIM_DELAY_MS);
    }

    public final void limitRefreshRate(float preferredRefreshRate, @NonNull String reason) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (!refreshRateLimited) {
            // The original is saved only on the first limit; with an unset preference of 0,
            // repeated calls keep 0 rather than 60.
            savedRefreshRate = params.preferredRefreshRate;
        }
        // Rates within 0.01 are treated as equal, so the window is not updated again, but the
        // limited flag is still set so restore will run.
        if (Math.abs(params.preferredRefreshRate - preferredRefreshRate) < 0.01f) {
            refreshRateLimited = true;
            return;
        }
        params.preferredRefreshRate = preferredRefreshRate;
        getWindow().setAttributes(params);
        refreshRateLimited = true;
        Log.i(RECORD_TAG, "record refresh rate limited. reason=" + reason
                + ", preferredRefreshRate=" + preferredRefreshRate
                + ", previousPreferredRefreshRate=" + savedRefreshRate);
    }

    public final void restoreRefreshRate(@NonNull String reason) {
        // Without a prior limit this does nothing, so the lifecycle callbacks can call it freely.
        if (!refreshRateLimited) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Math.abs(params.preferredRefreshRate - savedRefreshRate) < 0.01f) {
            refreshRateLimited = false;
            return;
        }
        params.preferredRefreshRate = savedRefreshRate;
        getWindow().setAttributes(params);
        refreshRateLimited = false;
        Log.i(RECORD_TAG, "record refresh rate restored. reason=" + reason
                + ", preferredRefreshRate=" + savedRefreshRate);
    }

    public final boolean hasPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean hasAllPermissions(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    public final String[] requiredBlePermissions() {
        // Android 12 and later use the dedicated Bluetooth scan and connect permissions; older
        // versions need fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * 检查位置服务是否开启
     */
    private boolean isLocationEnabled() {
        // Any location provider being on lets BLE scans return results.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated as disabled, which blocks the scan on older
        // versions.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public final void tryAutoStartBleScan() {
        String[] permissions = requiredBlePermissions();
        // Permissions are checked in order: runtime grants, then location services before Android
        // 12, then the manager's own permission check before enabling Bluetooth and scanning.
        if (!hasAllPermissions(permissions)) {
            Log.i(RECORD_TAG, "Skip BLE auto scan until the user grants device permissions from the device page");
            return;
        }
        boolean needLocationServices = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
        if (needLocationServices && !isLocationEnabled()) {
            Log.i(RECORD_TAG, "Skip BLE auto scan because location service is disabled on pre-Android 12");
            return;
        }
        if (BleDeviceManager.getInstance().hasBlePermissions(this)) {
            BleDeviceManager.getInstance().requestBluetoothEnable(this);
            startBleScan();
        }
    }

    private void startBleScan() {
        // One request per activity instance until onDestroy clears the flag.
        if (scanScheduled) {
            Log.i(BLE_TRACE_TAG, "activity startScan skipped alreadyScheduled cache="
                    + BleDeviceManager.getInstance().describeKnownDevices());
            return;
        }
        scanScheduled = true;
        Log.i(BLE_TRACE_TAG, "activity startScan schedule cache="
                + BleDeviceManager.getInstance().describeKnownDevices());
        // 注册监听器
        BleDeviceManager.getInstance().addListener(bleStateListener);
        // 通过 BleDeviceManager 统一请求自动扫描
        BleDeviceManager.getInstance().requestAutoScan(this);
    }

    public final void acquireWakeLock(@NonNull String reason) {
        // The lock is not reference counted, so a single release frees it however many acquires
        // came before; a held lock is reused rather than replaced.
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        // acquire is called without a timeout, so the lock stays held until releaseWakeLock runs
        // in onStop or onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, RECORD_TAG);
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        Log.i(RECORD_TAG, "acquire wake lock: " + reason);
    }

    public final void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        // Null is assigned even when the lock is not held, so the next acquire creates a fresh
        // one.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    /**
     * 锁定横竖屏状态
     */
    public final void lockOrientation(@NonNull String reason) {
        // The requested orientation is saved only on the first lock, so nested locks cannot
        // overwrite it with LOCKED.
        if (orientationLocked) {
            return;
        }
        savedOrientation = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        orientationLocked = true;
        Log.i(RECORD_TAG, "record orientation locked. reason=" + reason
                + ", previousRequestedOrientation=" + savedOrientation);
    }

    /**
     * 恢复横竖屏状态
     */
    public final void restoreOrientation(@NonNull String reason) {
        if (!orientationLocked) {
            return;
        }
        // Puts back the saved request and then resets the saved value to UNSPECIFIED for the next
        // lock.
        setRequestedOrientation(savedOrientation);
        Log.i(RECORD_TAG, "record orientation restored. reason=" + reason
                + ", requestedOrientation=" + savedOrientation);
        orientationLocked = false;
        savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    private boolean isFragmentBusy() {
        // While calibrating, dispatchTouchEvent skips swipe handling.
        return mContanierFragment != null && mContanierFragment.isCourtCalibrating();
    }

    /**
     * Compact text for the trace logs, safe to call with a null device.
     */
    public static String describeDevice(BleDevice bleDevice) {
        if (bleDevice == null) {
            return "null";
        }
        return "{"
                + "mac=" + bleDevice.getMac()
                + ", rssi=" + bleDevice.getRssi()
                + "}";
    }

    /**
     * 获取屏幕宽度
     */
    public final int getScreenWidth() {
        // Fallbacks run from the decor view width, to the size saved in onCreate, to display
        // metrics clamped to at least 1, so half-width and 10% edge calculations always get a
        // positive width.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            int width = getWindow().getDecorView().getWidth();
            if (width > 0) {
                return width;
            }
        }
        if (screenWidthPx > 0) {
            return screenWidthPx;
        }
        return Math.max(1, getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Unlike startBleScan, this ignores scanScheduled and asks the manager for an immediate scan
     * instead of the regular auto scan.
     */
    public void restartBleScan() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        manager.addListener(bleStateListener);
        scanScheduled = true;
        manager.requestAutoScanImmediate(this);
    }
}
