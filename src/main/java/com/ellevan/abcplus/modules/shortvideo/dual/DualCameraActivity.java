/*
 * Runs a full-screen dual-camera capture screen whose preview, buttons and panels are built in
 * code and placed by hand in Stage.onLayout. DualCameraService drives the camera and answers
 * through the Listener callbacks (ready, recording, capturing, saved, saveFailed, failed,
 * unavailable, notice), which set the boolean state fields that refreshUiState turns into enabled,
 * visible and alpha values. Preview starts only through tryStartPreview, which is posted from
 * resume, texture availability, permission and activity results and retry, and returns early
 * unless every condition holds. Layout choices live in one shared DualCameraLayout object that is
 * saved to SharedPreferences and sent to the service after each change. The static
 * checkAvailability entry point runs a background check and then shows an unsupported dialog or
 * starts this activity.
 */
package com.ellevan.abcplus.modules.shortvideo.dual;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as both the service's listener and the TextureView's surface listener, so camera events
 * and surface changes land on the same state fields.
 */
public final class DualCameraActivity extends Activity implements DualCameraService.Listener, TextureView.SurfaceTextureListener {
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult ignores any other
     * code.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Result code for the media picker; a successful pick opens a viewer under VIEW_REQUEST_CODE,
     * and either result leads to a preview restart.
     */
    public static final int PICK_REQUEST_CODE = 101;
    public static final int VIEW_REQUEST_CODE = 102;
    /**
     * Hides the navigation bar in sticky immersive mode and lays content out under the system
     * bars; applied in onCreate, again on each focus gain, and on the quality sheet's own window.
     */
    public static final int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Highlight color for selected labels, the selected radio mark and the live-capture timer
     * badge.
     */
    public static final int ACCENT_COLOR = 0xFFFFCC00;
    public static final int RECORD_RED_COLOR = 0xFFFF3D45;
    /**
     * Process-wide guard so that only one availability check runs at a time, even across
     * activities; it is reset on the UI thread once a result arrives.
     */
    public static final AtomicBoolean availabilityChecking = new AtomicBoolean();
    /**
     * Static, so the resize hint pulses at most once per process and is not repeated when the
     * activity is recreated.
     */
    public static boolean hintShown;

    /**
     * Main-thread handler for the timer, countdown, hint timeout, toast timeout and thumbnail
     * results; onDestroy removes everything posted to it in one call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DualCameraService cameraService;
    public SharedPreferences prefs;
    /**
     * One mutable layout object shared with the service through startPreview and updateLayout;
     * fields are changed in place and then pushed again.
     */
    public final DualCameraLayout layout = new DualCameraLayout();
    /**
     * Replaced wholesale by ready; the quality sheet refuses to open while this list is empty.
     */
    public List<DualCameraService.Quality> qualities = new ArrayList<>();
    /**
     * Shown before the first ready callback; afterwards it holds the service's current label, and
     * the quality sheet marks an entry as selected by label equality with it.
     */
    public String selectedQualityLabel = "1080p 30fps";
    /**
     * Two zoom ranges and two current zooms, one pair per camera; layout.dragLocked decides which
     * pair the zoom bar, pinch and applyZoom use.
     */
    public float minZoomMain = 1f;
    public float maxZoomMain = 1f;
    public float minZoomSub = 1f;
    public float maxZoomSub = 1f;
    public float zoomMain = 1f;
    public float zoomSub = 1f;
    /**
     * True only between a ready callback and the next stop, pause, failure or quality change; most
     * controls require it.
     */
    public boolean cameraReady;
    // Set while the camera is opening or a recording is being started.
    public boolean startingPreview;
    public boolean photoMode;
    public boolean recording;
    public boolean capturing;
    public boolean saving;
    /**
     * Set when the prompt is shown so a second tryStartPreview with a permission still missing
     * shows a reason instead of prompting again; cleared by a full grant or the retry button.
     */
    public boolean permissionRequested;
    /**
     * Keeps tryStartPreview from reopening the camera while the picker or a viewer is in front.
     */
    public boolean pickingMedia;
    /**
     * Mirrors onResume and onPause; dialogs, the ready callback and the saved toast all check it.
     */
    public boolean resumed;
    /**
     * When non-null and the screen is not busy, refreshUiState shows this text with the retry and
     * settings buttons.
     */
    public String unavailableReason;
    /**
     * Zero when idle; from 3 down to 1 while a countdown runs, and any value above zero counts as
     * busy.
     */
    public int countdownValue;
    /**
     * A capture file that still has to be saved; while set, the capture button stays disabled and
     * back or resume lead to a retry.
     */
    public File pendingFile;
    public boolean pendingIsJpg;
    /**
     * Set when a saved toast could not be shown yet, so onResume shows it later.
     */
    public boolean pendingSuccessToast;
    public boolean countdownEnabled = true;
    public boolean flashOn;
    public boolean gridOn;
    public boolean liveMode;
    /**
     * Which panel is open: 0 the settings grid, 1 the aspect tabs, 2 the layout settings;
     * Stage.onLayout uses it to index the panel height table.
     */
    public int panelType;
    /**
     * Taken from elapsedRealtime, so the recording timer does not jump when the wall clock
     * changes.
     */
    public long recordStartTime;
    /**
     * Increases with every thumbnail request; a result is applied only if its id is still the
     * latest one.
     */
    public int coverRequestId;

    public Stage stage;
    public Overlay overlay;
    public TextureView textureView;
    public TextView qualityLabel;
    public TextView timerView;
    public TextView hintView;
    public TextView retryButton;
    public TextView settingsButton;
    public TextView countdownView;
    public View toastView;
    public CaptureButton captureButton;
    public ModeTrack modeTrack;
    public Glyph backGlyph;
    public Glyph galleryGlyph;
    public Glyph aspectGlyph;
    public Glyph layoutGlyph;
    public Glyph settingsGlyph;
    public ImageView thumbView;
    public ZoomBar zoomBar;
    public PowerManager powerManager;
    public PowerManager.OnThermalStatusChangedListener thermalListener;
    public FrameLayout popupContainer;
    public LinearLayout panel;

    /**
     * Reposts itself every second while recording and stops on its own when recording turns false.
     */
    public final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            // Elapsed time is always measured from the start, so late ticks do not add up; for
            // example 3725 seconds become hours 1, minutes 62 % 60 = 2 and seconds 5, shown as
            // 01:02:05.
            long seconds = (SystemClock.elapsedRealtime() - recordStartTime) / 1000L;
            timerView.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Counts the countdown down once per second and starts the capture when it reaches zero.
     */
    public final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the first tick shows 2, the second shows 1 and the third reaches 0,
            // so the capture begins about three seconds after the tap.
            countdownValue--;
            if (countdownValue <= 0) {
                // countdownValue is now 0, so this is not reposted and refreshUiState no longer
                // treats the countdown as busy.
                startCaptureAction();
                refreshUiState();
                return;
            }
            countdownView.setText(String.valueOf(countdownValue));
            // Spoken so screen reader users hear each remaining second.
            countdownView.announceForAccessibility(countdownView.getText());
            refreshUiState();
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Static entry point that checks dual-recording support before opening this activity.
     */
    public static void checkAvailability(Activity activity) {
        // A call made while another check is still running returns without doing anything.
        if (!availabilityChecking.compareAndSet(false, true)) {
            return;
        }
        // The support check runs on its own named thread so the calling activity's UI thread is
        // not held up.
        new Thread(() -> runAvailabilityCheck(activity), "DualCameraAvailability").start();
    }

    /**
     * Runs on the worker thread; only the result is handed back to the UI thread.
     */
    public static void runAvailabilityCheck(Activity activity) {
        String reason = DualCameraAvailability
                .checkDualRecordingAvailability(activity.getApplicationContext());
        activity.runOnUiThread(() -> showAvailabilityResult(activity, reason));
    }

    public static void showAvailabilityResult(Activity activity, String reason) {
        // Cleared before the finishing check so a later call can run a new check even if this
        // activity has gone.
        availabilityChecking.set(false);
        // The caller may have been closed while the worker thread was running.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A non-null reason means unsupported and is shown as the dialog message; null means the
        // activity can open.
        if (reason != null) {
            showUnsupportedDialog(activity, reason);
            return;
        }
        activity.startActivity(new Intent(activity, DualCameraActivity.class));
    }

    /**
     * Builds a rounded white card by hand instead of using AlertDialog, so its look does not
     * depend on the theme.
     */
    public static void showUnsupportedDialog(Activity activity, String reason) {
        // Sizes are given in dp and multiplied by the display density here.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, (int) (8 * density));
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xFFFFFFFF);
        panel.setCornerRadius(16 * density);
        layout.setBackground(panel);

        TextView title = new TextView(activity);
        title.setText("\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301");
        title.setTextColor(0xFF1A1A1A);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);

        TextView message = new TextView(activity);
        message.setText(reason);
        message.setTextColor(0xFF4D4D4D);
        message.setTextSize(15);
        message.setLineSpacing(0, 1.25f);
        message.setPadding(0, (int) (12 * density), 0, (int) (16 * density));
        layout.addView(message);

        TextView button = new TextView(activity);
        button.setText("\u77e5\u9053\u4e86");
        button.setTextColor(0xFF328BDF);
        button.setTextSize(16);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        int buttonPadding = (int) (16 * density);
        int buttonVerticalPadding = (int) (10 * density);
        button.setPadding(buttonPadding, buttonVerticalPadding,
                buttonPadding, buttonVerticalPadding);
        button.setMinWidth((int) (72 * density));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        layout.addView(button, buttonParams);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        button.setOnClickListener(view -> dialog.dismiss());

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is the smaller of screen width minus 56dp and 340dp; on a 1080 px screen at
            // density 3 that is min(1080 - 168, 1020) = 912 px.
            window.setLayout((int) Math.min(activity.getResources().getDisplayMetrics().widthPixels
                            - 56 * density, 340 * density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.4f);
        }
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
        // On API 28 and later the window may draw into the short-edge cutout; Stage reads the
        // cutout insets and keeps the controls out of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        prefs = getSharedPreferences("abc.dualCamera", MODE_PRIVATE);
        loadPrefs();
        cameraService = new DualCameraService(this, this);
        buildViews();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Thermal status callbacks need API 29; the listener is kept so onDestroy can remove
            // it.
            thermalListener = this::onThermalStatus;
            powerManager.addThermalStatusListener(getMainExecutor(), thermalListener);
        }
        findPendingFile();
        refreshUiState();
    }

    /**
     * Reads saved settings and clamps each index into range: layoutMode 0..3, ratioIndex 0..4,
     * sizeIndex 0..3, for example a stored arrangement of 7 becomes 3.
     */
    public final void loadPrefs() {
        layout.layoutMode = Math.max(0, Math.min(3, prefs.getInt("arrangement", 0)));
        layout.ratioIndex = Math.max(0, Math.min(4, prefs.getInt("shape", 1)));
        layout.sizeIndex = Math.max(0, Math.min(3, prefs.getInt("aspect", 2)));
        layout.offsetX = prefs.getFloat("x", 0.66f);
        layout.offsetY = prefs.getFloat("y", 0.03f);
        // The picture-in-picture scale is kept between 0.16 and 0.60; a stored 0.9 becomes 0.60.
        layout.pipScale = DualCameraLayout.clamp(prefs.getFloat("width", 0.30f), 0.16f, 0.60f);
        layout.dragLocked = prefs.getBoolean("frontIsMain", false);
        layout.autoShrink = prefs.getBoolean("border", false);
        // Only 1 and 2 are valid here: a stored 2 stays 2 and any other value, including 0,
        // becomes 1.
        layout.shapeIndex = prefs.getInt("taps", 1) == 2 ? 2 : 1;
        countdownEnabled = prefs.getBoolean("countdown", true);
        flashOn = prefs.getBoolean("flash", false);
        liveMode = prefs.getBoolean("live", false);
    }

    /**
     * Writes the same keys that loadPrefs reads; apply commits in the background without blocking
     * the UI thread.
     */
    public final void saveSettings() {
        prefs.edit()
                .putInt("arrangement", layout.layoutMode)
                .putInt("shape", layout.ratioIndex)
                .putInt("aspect", layout.sizeIndex)
                .putFloat("x", layout.offsetX)
                .putFloat("y", layout.offsetY)
                .putFloat("width", layout.pipScale)
                .putBoolean("frontIsMain", layout.dragLocked)
                .putBoolean("border", layout.autoShrink)
                .putInt("taps", layout.shapeIndex)
                .putBoolean("countdown", countdownEnabled)
                .putBoolean("flash", flashOn)
                .putBoolean("live", liveMode)
                .apply();
    }

    /**
     * Views are added in drawing order, so the preview is at the back and popupContainer, added
     * last, covers everything when visible. None gets layout params that matter, because
     * Stage.onLayout sets each size and position.
     */
    public final void buildViews() {
        stage = new Stage();
        stage.setBackgroundColor(Color.BLACK);
        setContentView(stage);

        textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(this);
        stage.addView(textureView);

        overlay = new Overlay();
        stage.addView(overlay);

        qualityLabel = createText(selectedQualityLabel, 14, Typeface.DEFAULT_BOLD);
        qualityLabel.setGravity(Gravity.CENTER);
        qualityLabel.setBackground(createRingBackground(18));
        qualityLabel.setOnClickListener(view -> showQualityMenu());
        stage.addView(qualityLabel);

        timerView = createText("00:00:00", 13, Typeface.DEFAULT);
        timerView.setGravity(Gravity.CENTER);
        timerView.setBackground(createRoundedBackground(0x7A000000, 14));
        timerView.setContentDescription("\u5f55\u5236\u65f6\u957f");
        stage.addView(timerView);

        // The back arrow has no ring behind it.
        backGlyph = createGlyphAction("back", "\u8fd4\u56de", this::handleBack);
        backGlyph.noBackground = true;
        galleryGlyph = createGlyphAction("gallery", "\u76f8\u518c", this::openGallery);
        thumbView = new ImageView(this);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stays hidden until showThumbnail receives a bitmap.
        thumbView.setVisibility(View.GONE);
        // The outline is a rounded rectangle with a radius of half the width, so a square
        // thumbnail is clipped to a circle over the gallery glyph.
        thumbView.setClipToOutline(true);
        thumbView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        Math.max(0, view.getWidth() / 2f));
            }
        });
        stage.addView(thumbView);
        aspectGlyph = createGlyphAction("aspect", "\u5feb\u901f\u5207\u6362\u753b\u5e45\u6bd4\u4f8b", this::cycleAspect);
        layoutGlyph = createGlyphAction("layout", "\u5feb\u901f\u5207\u6362\u5e03\u5c40", this::cycleArrangement);
        settingsGlyph = createGlyphAction("settings", "\u753b\u9762\u5e03\u5c40", this::onSettingsClicked);

        zoomBar = new ZoomBar();
        stage.addView(zoomBar);

        // Shows unavailableReason; it is hidden whenever that is null.
        hintView = createText("", 13, Typeface.DEFAULT);
        hintView.setGravity(Gravity.CENTER);
        hintView.setMaxLines(3);
        hintView.setBackground(createRoundedBackground(0x7A000000, 14));
        hintView.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        stage.addView(hintView);

        // These two buttons always take the visibility of hintView, set in refreshUiState.
        retryButton = createTextButton("\u91cd\u8bd5", this::onRetryClicked);
        settingsButton = createTextButton("\u7cfb\u7edf\u8bbe\u7f6e", this::openAppSettings);

        countdownView = createText("", 96, Typeface.DEFAULT_BOLD);
        countdownView.setGravity(Gravity.CENTER);
        // A dark shadow keeps the large white digits readable over bright preview frames.
        countdownView.setShadowLayer(dpToPx(6), 0, 0, 0xCC000000);
        stage.addView(countdownView);

        captureButton = new CaptureButton();
        captureButton.setOnClickListener(view -> onCaptureClicked());
        stage.addView(captureButton);

        modeTrack = new ModeTrack();
        stage.addView(modeTrack);

        // A full-screen layer behind the open panel; a tap on it outside the panel closes the
        // panel, while the clickable panel keeps its own taps.
        popupContainer = new FrameLayout(this);
        popupContainer.setOnClickListener(view -> dismissPanel());
        popupContainer.setVisibility(View.GONE);
        stage.addView(popupContainer);
    }

    /**
     * Creates a drawn icon, gives it a spoken description and click action, and adds it to the
     * stage.
     */
    public final Glyph createGlyphAction(String kind, String description, Runnable action) {
        Glyph view = new Glyph(kind);
        view.setContentDescription(description);
        view.setOnClickListener(clicked -> action.run());
        stage.addView(view);
        return view;
    }

    public final TextView createText(String text, int sizeSp, Typeface typeface) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setTypeface(typeface);
        // Tabular figures give every digit the same width, so the timer text does not shift as it
        // counts.
        view.setFontFeatureSettings("tnum");
        // Without font padding the text sits centered in the fixed heights Stage gives it.
        view.setIncludeFontPadding(false);
        return view;
    }

    public final TextView createTextButton(String text, Runnable action) {
        TextView view = createText(text, 15, Typeface.DEFAULT);
        view.setGravity(Gravity.CENTER);
        view.setBackground(createRoundedBackground(0xFF1F1F1F, 20));
        view.setOnClickListener(clicked -> action.run());
        stage.addView(view);
        return view;
    }

    /**
     * Radius is given in dp and converted to pixels here.
     */
    public final GradientDrawable createRoundedBackground(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }

    public final GradientDrawable createRingBackground(float radiusDp) {
        GradientDrawable drawable = createRoundedBackground(0x9E1F1F1F, radiusDp);
        drawable.setStroke(Math.max(1, dpToPx(0.7f)), 0x38FFFFFF);
        return drawable;
    }

    /**
     * Returns null when not selected, which removes any background from the view it is set on.
     */
    public final GradientDrawable createSelectedBackground(boolean selected) {
        if (!selected) {
            return null;
        }
        GradientDrawable drawable = createRoundedBackground(0x59000000, 15);
        drawable.setStroke(Math.max(1, dpToPx(0.7f)), 0x40FFFFFF);
        return drawable;
    }

    /**
     * White mask with a translucent white ripple, for the rows in the quality sheet.
     */
    public final Drawable createRippleBackground() {
        return new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), null, new ColorDrawable(Color.WHITE));
    }

    /**
     * Rounds half up; 0.5dp at density 0.75 gives 0.375 + 0.5 = 0.875, which becomes 0, which is
     * why hairline callers wrap this in Math.max(1, ...).
     */
    public final int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Shows a saved toast that arrived while the screen was paused.
        if (pendingSuccessToast) {
            showSavedToast();
        }
        // The gallery may have changed while the screen was away, so the thumbnail is reloaded.
        requestCover();
        // Asks again about an unsaved capture each time the screen comes back, unless a save is
        // already running; a photo gets the default message and a video a specific one.
        if (pendingFile != null && !saving) {
            showSaveFailureDialog(pendingIsJpg ? null : "\u8bf7\u91cd\u8bd5\u4fdd\u5b58\u672c\u6b21\u5f55\u50cf");
        }
        // Posted so the stage has been laid out and the texture can be available before the start
        // is tried.
        stage.post(this::tryStartPreview);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        cancelCountdown();
        dismissPanel();
        overlay.stopHint();
        removeSavedToast();
        cameraReady = false;
        startingPreview = false;
        cameraService.stopPreview();
        refreshUiState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPanel();
        stage.requestLayout();
    }

    @Override
    public void onDestroy() {
        // Removes every pending tick, hint timeout, toast timeout and thumbnail result before the
        // service is released.
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thermalListener != null) {
            powerManager.removeThermalStatusListener(thermalListener);
        }
        cameraService.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // The system can clear the immersive flags, for example while a dialog has focus, so they
        // are set again when focus returns.
        if (focused) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Handles back in priority order: ignore while saving, close an open panel, cancel a countdown
     * and leave, retry a pending save, confirm stopping a recording, ignore while capturing or
     * starting, otherwise finish.
     */
    public final void handleBack() {
        if (saving) {
            return;
        }
        if (popupContainer.getVisibility() == View.VISIBLE) {
            dismissPanel();
            return;
        }
        // A running countdown is cancelled and the activity closes at once.
        if (countdownValue > 0) {
            cancelCountdown();
            finish();
            return;
        }
        // Leaving is blocked while a capture is unsaved: a video is saved again directly, a photo
        // gets the dialog with retry and settings.
        if (pendingFile != null) {
            if (pendingIsJpg) {
                showSaveFailureDialog(null);
            } else {
                saveCapture();
            }
            return;
        }
        // Stopping a recording needs confirmation; the positive button calls onSaveConfirmed.
        if (recording) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("\u7ed3\u675f\u672c\u6b21\u5f55\u50cf\uff1f")
                    .setMessage("\u7ed3\u675f\u540e\u5c06\u4fdd\u5b58\u5df2\u5f55\u5236\u7684\u89c6\u9891\u3002")
                    .setNegativeButton("\u7ee7\u7eed\u5f55\u50cf", null)
                    .setPositiveButton("\u7ed3\u675f\u5e76\u4fdd\u5b58", this::onSaveConfirmed)
                    .show();
            return;
        }
        if (capturing || startingPreview) {
            return;
        }
        finish();
    }

    /**
     * Single gate for opening the camera; it can be posted many times and returns early unless the
     * screen is resumed, no picker is open, the texture exists and nothing is starting or running.
     */
    public final void tryStartPreview() {
        if (!resumed || pickingMedia || !textureView.isAvailable() || startingPreview || cameraReady) {
            return;
        }
        // Only camera and microphone (plus storage on old versions) block the preview; gallery
        // access is only added to the same request.
        if (!hasAllPermissions()) {
            if (permissionRequested) {
                // The camera message comes first, so it is the one shown when both camera and
                // microphone are missing.
                unavailable(!hasPermission(Manifest.permission.CAMERA)
                        ? "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8\u76f8\u673a\u8bbf\u95ee"
                        : "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8\u9ea6\u514b\u98ce\u8bbf\u95ee\u540e\u5f55\u5236\u6709\u58f0\u89c6\u9891");
                return;
            }
            permissionRequested = true;
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(getRequiredPermissions()));
            if (!hasGalleryPermission()) {
                permissions.addAll(Arrays.asList(getGalleryPermissions()));
            }
            requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            return;
        }
        // Set before the service call so posted calls that arrive meanwhile return early; ready,
        // unavailable or failed clears it.
        startingPreview = true;
        unavailableReason = null;
        // Live capture is on only in photo mode with live turned on.
        cameraService.setLiveCapture(photoMode && liveMode);
        // The preview surface wraps the TextureView's current SurfaceTexture, sized to the view
        // and given the display rotation.
        cameraService.startPreview(new Surface(textureView.getSurfaceTexture()),
                textureView.getWidth(), textureView.getHeight(), getRotationDegrees(), layout);
        refreshUiState();
    }

    public final String[] getRequiredPermissions() {
        // On API 28 and lower, writing to shared storage also needs WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
    }

    public final String[] getGalleryPermissions() {
        // API 33 splits media reading into image and video permissions; older versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * True only if every required permission is granted; gallery permissions are not part of it.
     */
    public final boolean hasAllPermissions() {
        for (String permission : getRequiredPermissions()) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasGalleryPermission() {
        // On API 34 and later, access to only the media the user picked also counts as gallery
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && hasPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return true;
        }
        // Any one of the gallery permissions is enough.
        for (String permission : getGalleryPermissions()) {
            if (hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // The thumbnail is reloaded because gallery access may have just been granted.
        requestCover();
        if (hasAllPermissions()) {
            // The flag is cleared so a later loss of permission prompts again rather than showing
            // the message at once.
            permissionRequested = false;
            stage.post(this::tryStartPreview);
        } else {
            unavailable(!hasPermission(Manifest.permission.CAMERA)
                    ? "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8\u76f8\u673a\u8bbf\u95ee"
                    : "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8\u9ea6\u514b\u98ce\u8bbf\u95ee\u540e\u5f55\u5236\u6709\u58f0\u89c6\u9891");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Posted rather than called directly so the texture's size is known when the camera
        // starts.
        stage.post(this::tryStartPreview);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Forwards the new size with the current display rotation to the service.
        cameraService.resizeSurface(width, height, getRotationDegrees());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the state is
        // cleared so the next available texture starts the camera again.
        cameraReady = false;
        startingPreview = false;
        cameraService.stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public final int getRotationDegrees() {
        // Display rotation constants run 0 to 3, so multiplying by 90 gives degrees; ROTATION_270
        // (3) gives 270.
        return getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    @Override
    public void unavailable(String error) {
        Log.e("ABCDualCamera", error);
        cancelCountdown();
        overlay.stopHint();
        cameraReady = false;
        startingPreview = false;
        recording = false;
        capturing = false;
        saving = false;
        handler.removeCallbacks(timerTick);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        unavailableReason = error;
        refreshUiState();
    }

    @Override
    public void notice(String message) {
        showErrorDialog(message);
    }

    @Override
    public void ready(List<DualCameraService.Quality> items, DualCameraService.Quality quality, float[] zoomRanges) {
        if (!resumed) {
            return;
        }
        cameraReady = true;
        startingPreview = false;
        unavailableReason = null;
        qualities = items;
        selectedQualityLabel = quality.label();
        qualityLabel.setText(selectedQualityLabel);
        // The array holds main minimum, main maximum, sub minimum and sub maximum in that order.
        minZoomMain = zoomRanges[0];
        maxZoomMain = zoomRanges[1];
        minZoomSub = zoomRanges[2];
        maxZoomSub = zoomRanges[3];
        // Kept zooms are pulled into the new ranges; a main zoom of 3 with a range of 0.5 to 2
        // becomes 2.
        zoomMain = DualCameraLayout.clamp(zoomMain, minZoomMain, maxZoomMain);
        zoomSub = DualCameraLayout.clamp(zoomSub, minZoomSub, maxZoomSub);
        refreshUiState();
        // Started after refreshUiState so the hint sees the final ready state.
        overlay.startHint();
    }

    @Override
    public void recording(boolean recording) {
        this.recording = recording;
        startingPreview = false;
        if (recording) {
            recordStartTime = SystemClock.elapsedRealtime();
            timerView.setText("00:00:00");
            overlay.stopHint();
            // Posted right away so the first tick shows 00:00:00 and then repeats each second.
            handler.post(timerTick);
        } else {
            // After recording stops, the file is still being written; saving stays true until
            // saved or saveFailed arrives.
            saving = true;
            handler.removeCallbacks(timerTick);
        }
        refreshUiState();
    }

    @Override
    public void capturing(boolean capturing) {
        this.capturing = capturing;
        if (capturing) {
            overlay.stopHint();
        }
        refreshUiState();
    }

    @Override
    public void saved(Uri uri, boolean isJpg) {
        Log.i("ABCDualCamera", "saved " + uri);
        saving = false;
        capturing = false;
        pendingFile = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        showSavedToast();
        generateCover(uri);
        refreshUiState();
    }

    @Override
    public void saveFailed(File file, boolean isJpg, String message) {
        pendingFile = file;
        pendingIsJpg = isJpg;
        saving = false;
        capturing = false;
        startingPreview = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        refreshUiState();
        // Without a file there is nothing to retry, so only the message is shown.
        if (file == null) {
            showErrorDialog(message);
        } else {
            showSaveFailureDialog(message);
        }
    }

    @Override
    public void failed(String error) {
        cancelCountdown();
        startingPreview = false;
        recording = false;
        capturing = false;
        saving = false;
        handler.removeCallbacks(timerTick);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        refreshUiState();
        showErrorDialog(error);
    }

    public final void showErrorDialog(String message) {
        // Shown only while resumed, so a message that arrives while paused is not shown.
        if (!isFinishing() && resumed) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("\u5206\u5c4f\u5f55\u50cf")
                    .setMessage(message)
                    .setPositiveButton("\u77e5\u9053\u4e86", null)
                    .show();
        }
    }

    /**
     * Offers to save the pending capture again; a photo gets retry, settings and later buttons, a
     * video gets one retry button and an extra line.
     */
    public final void showSaveFailureDialog(String message) {
        if (isFinishing() || !resumed || pendingFile == null) {
            return;
        }
        // Both retry buttons lead to saveCapture, which sends the pending file to the service.
        if (pendingIsJpg) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("\u7167\u7247\u5c1a\u672a\u4fdd\u5b58")
                    .setMessage(message == null
                            ? "\u8bf7\u91cd\u8bd5\u4fdd\u5b58\u672c\u6b21\u62cd\u6444\u7684\u7167\u7247\u3002" : message)
                    .setPositiveButton("\u91cd\u8bd5\u4fdd\u5b58", this::onRetrySaveClicked)
                    .setNeutralButton("\u7cfb\u7edf\u8bbe\u7f6e", this::onOpenSettingsClicked)
                    .setNegativeButton("\u7a0d\u540e", null)
                    .show();
        } else {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("\u4fdd\u5b58\u5230\u76f8\u518c\u5931\u8d25")
                    .setMessage((message == null
                            ? "\u76f8\u518c\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" : message)
                            + "\n\u539f\u59cb\u89c6\u9891\u4ecd\u4fdd\u7559\u5728\u672c\u673a\u3002")
                    .setPositiveButton("\u91cd\u8bd5\u4fdd\u5b58", this::onRetryGalleryClicked)
                    .show();
        }
    }

    /**
     * Below moderate no call is made; moderate and serious call the service with false, severe and
     * worse with true.
     */
    public final void onThermalStatus(int status) {
        if (status >= PowerManager.THERMAL_STATUS_MODERATE) {
            cameraService.setThermalThrottle(status >= PowerManager.THERMAL_STATUS_SEVERE);
        }
    }

    /**
     * Derives every control's enabled state, alpha, visibility and spoken text from the state
     * fields; call it after any of them changes.
     */
    public final void refreshUiState() {
        if (stage == null) {
            return;
        }
        // Same test as isBusyState.
        boolean busy = startingPreview || recording || capturing || saving || countdownValue > 0;
        // While recording, busy is true but the button stays enabled so it can stop the recording;
        // saving or an unsaved capture always disables it.
        captureButton.setEnabled(cameraReady && (!busy || recording) && !saving && pendingFile == null);
        captureButton.setAlpha(captureButton.isEnabled() ? 1f : 0.45f);
        captureButton.setContentDescription(saving ? "\u6b63\u5728\u4fdd\u5b58"
                : recording ? "\u505c\u6b62\u5f55\u50cf" : photoMode ? "\u62cd\u7167" : "\u5f00\u59cb\u5f55\u50cf");
        for (View view : new View[]{galleryGlyph, thumbView, qualityLabel, modeTrack}) {
            view.setEnabled(!busy);
            view.setAlpha(busy ? 0.4f : 1f);
        }
        // Settings stay usable during recording; only saving or a countdown blocks them.
        settingsGlyph.setEnabled(!saving && countdownValue == 0);
        settingsGlyph.setAlpha(saving ? 0.4f : 1f);
        // Aspect changes need a ready camera and nothing running, so the frame shape cannot change
        // mid-recording.
        aspectGlyph.setEnabled(cameraReady && !busy);
        aspectGlyph.setAlpha(aspectGlyph.isEnabled() ? 1f : 0.4f);
        // ratioNames is indexed by sizeIndex and layoutNames by layoutMode; loadPrefs and the
        // modulo in the cycle methods keep both in range.
        aspectGlyph.setContentDescription("\u753b\u5e45" + DualCameraLayout.ratioNames[layout.sizeIndex]
                + "\uff0c\u70b9\u51fb\u5207\u6362\u5230\u4e0b\u4e00\u6bd4\u4f8b");
        layoutGlyph.setEnabled(cameraReady && !saving && countdownValue == 0);
        layoutGlyph.setAlpha(layoutGlyph.isEnabled() ? 1f : 0.4f);
        layoutGlyph.setContentDescription("\u5e03\u5c40" + DualCameraLayout.layoutNames[layout.layoutMode]
                + "\uff0c\u70b9\u51fb\u5207\u6362\u5230\u4e0b\u4e00\u5e03\u5c40");
        // The quality label is removed while busy so it cannot be tapped and does not cover the
        // preview.
        qualityLabel.setVisibility(busy ? View.GONE : View.VISIBLE);
        backGlyph.setEnabled(!saving);
        boolean liveCapturing = isLiveCapturingState();
        // The timer view shows either the recording time or, during a live photo capture, a fixed
        // label on an accent badge.
        timerView.setVisibility(recording || liveCapturing ? View.VISIBLE : View.GONE);
        if (liveCapturing) {
            timerView.setText("\u5b9e\u51b5\u62cd\u6444\u4e2d");
        }
        timerView.setBackground(createRoundedBackground(liveCapturing ? ACCENT_COLOR : 0x7A000000,
                liveCapturing ? 4 : 14));
        timerView.setTextColor(liveCapturing ? 0xFF262626 : Color.WHITE);
        timerView.setContentDescription(liveCapturing ? "\u5b9e\u51b5\u62cd\u6444" : "\u5f55\u5236\u65f6\u957f");
        // The message shows only with a reason and nothing running.
        hintView.setVisibility(unavailableReason == null || busy || recording ? View.GONE : View.VISIBLE);
        if (unavailableReason != null) {
            hintView.setText(unavailableReason);
        }
        retryButton.setVisibility(hintView.getVisibility());
        settingsButton.setVisibility(hintView.getVisibility());
        countdownView.setVisibility(countdownValue > 0 ? View.VISIBLE : View.GONE);
        zoomBar.setEnabled(cameraReady && !saving && countdownValue == 0);
        captureButton.invalidate();
        modeTrack.invalidate();
        layoutGlyph.invalidate();
        zoomBar.invalidate();
        overlay.invalidate();
        // Layout runs again because Stage sizes the timer badge by its text during live capture.
        stage.requestLayout();
    }

    /**
     * True while starting, recording, capturing, saving or counting down.
     */
    public final boolean isBusyState() {
        return startingPreview || recording || capturing || saving || countdownValue > 0;
    }

    /**
     * True only while a live photo is being captured, after any countdown.
     */
    public final boolean isLiveCapturingState() {
        return photoMode && liveMode && capturing && countdownValue == 0;
    }

    // Picks the oldest capture that still has to be saved to the gallery.
    public final void findPendingFile() {
        // Files in this app-private folder are captures that were never saved to the gallery.
        File dir = new File(getFilesDir(), "dual_camera_pending");
        // Accepts "a.jpg" and "a.mp4" but not "a.live.mp4"; a null result means the folder does
        // not exist.
        File[] pending = dir.listFiles((file, name) ->
                name.endsWith(".jpg")
                        || name.endsWith(".mp4") && !name.endsWith(".live.mp4"));
        if (pending == null || pending.length == 0) {
            return;
        }
        // Sorted by modification time ascending, so index 0 is the oldest; the others stay on disk
        // until a later call.
        Arrays.sort(pending, Comparator.comparingLong(File::lastModified));
        pendingFile = pending[0];
        pendingIsJpg = pendingFile.getName().endsWith(".jpg");
    }

    /**
     * Loads the newest gallery item's thumbnail on a worker thread; without gallery access nothing
     * is requested and the current thumbnail stays.
     */
    public final void requestCover() {
        if (!hasGalleryPermission()) {
            return;
        }
        // The id is taken on the main thread before the worker starts, so a later request always
        // gets a larger one.
        final int requestId = ++coverRequestId;
        new Thread(() -> {
            Bitmap thumbnail = latestThumbnail();
            // A null bitmap is applied too, which hides the thumbnail when the gallery is empty.
            handler.post(() -> applyThumbnail(requestId, thumbnail));
        }, "DualCameraCover").start();
    }

    /**
     * Loads the thumbnail of a just-saved item; no permission check, as it reads the uri returned
     * by the service.
     */
    public final void generateCover(Uri uri) {
        // Taking a new id also makes an older requestCover result, if it arrives later, get
        // dropped.
        final int requestId = ++coverRequestId;
        new Thread(() -> {
            Bitmap thumbnail = thumbnail(uri);
            handler.post(() -> {
                // A failed load keeps the current thumbnail.
                if (thumbnail != null) {
                    applyThumbnail(requestId, thumbnail);
                }
            });
        }, "DualCameraCover").start();
    }

    /**
     * Requests can finish out of order: if requestCover gets id 4 and generateCover id 5, a result
     * for 4 arriving later fails the id check and is dropped.
     */
    public final void applyThumbnail(int requestId, Bitmap bitmap) {
        if (requestId != coverRequestId || isFinishing()) {
            return;
        }
        showThumbnail(bitmap);
    }

    /**
     * Asks MediaStore for the single newest image or video by date added, builds a typed content
     * uri for it and loads its thumbnail; runs on a worker thread.
     */
    public final Bitmap latestThumbnail() {
        Uri uri = null;
        try {
            Bundle query = new Bundle();
            query.putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")");
            query.putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            // The Bundle query with a row limit sorts and limits in the provider, so only one row
            // comes back.
            query.putInt(android.content.ContentResolver.QUERY_ARG_LIMIT, 1);
            try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE}, query, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    // Images and videos have different content uris, so the media type column
                    // picks which one the id is appended to.
                    uri = ContentUris.withAppendedId(cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
            }
        } catch (Exception error) {
            Log.w("ABCDualCamera", "gallery query " + error);
        }
        return uri == null ? null : thumbnail(uri);
    }

    /**
     * API 29 and later load an 80dp square thumbnail directly; older versions parse the id and use
     * the micro thumbnails of the matching media table.
     */
    public final Bitmap thumbnail(Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getContentResolver().loadThumbnail(uri, new Size(dpToPx(80), dpToPx(80)), null);
            }
            long id = ContentUris.parseId(uri);
            // On older versions a uri containing "/video/" is treated as a video, anything else as
            // an image.
            return uri.toString().contains("/video/")
                    ? MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null)
                    : MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } catch (Exception error) {
            Log.w("ABCDualCamera", "thumbnail " + error);
            return null;
        }
    }

    /**
     * With a thumbnail the gallery glyph draws only its ring and the round image sits on top;
     * without one the icon comes back.
     */
    public final void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            thumbView.setVisibility(View.GONE);
            galleryGlyph.hasThumbnail = false;
            galleryGlyph.setContentDescription("\u76f8\u518c");
        } else {
            thumbView.setImageBitmap(bitmap);
            thumbView.setVisibility(View.VISIBLE);
            galleryGlyph.hasThumbnail = true;
            galleryGlyph.setContentDescription("\u76f8\u518c\uff0c\u6700\u65b0\u4f5c\u54c1\u7f29\u7565\u56fe");
        }
        galleryGlyph.invalidate();
    }

    /**
     * Removes the current saved toast at once, if there is one.
     */
    public final void removeSavedToast() {
        if (toastView != null) {
            stage.removeView(toastView);
            toastView = null;
        }
    }

    /**
     * Sets the pending flag first; if the screen is paused, finishing or not laid out yet (width
     * 0), the flag stays set and onResume shows the toast.
     */
    public final void showSavedToast() {
        pendingSuccessToast = true;
        if (!resumed || isFinishing() || stage.getWidth() == 0) {
            return;
        }
        pendingSuccessToast = false;
        removeSavedToast();
        TextView toast = createText("\u4fdd\u5b58\u6210\u529f", 15, Typeface.DEFAULT_BOLD);
        toast.setGravity(Gravity.CENTER);
        toast.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        toast.setBackground(createRoundedBackground(0xD9262626, 12));
        toast.setAlpha(0f);
        stage.addView(toast);
        toastView = toast;
        toast.animate().alpha(1f).setDuration(150).start();
        stage.requestLayout();
        // After 1.5 seconds it fades out over 200 ms and is removed; the identity check stops an
        // old timer from fading a newer toast.
        handler.postDelayed(() -> {
            if (toastView == toast) {
                toast.animate().alpha(0f).setDuration(200)
                        .withEndAction(() -> removeToastView(toast))
                        .start();
            }
        }, 1500);
    }

    /**
     * Removes only if this toast is still current, so a late end action cannot remove a newer
     * toast.
     */
    public final void removeToastView(TextView toast) {
        if (toastView == toast) {
            stage.removeView(toast);
            toastView = null;
        }
    }

    /**
     * Shows 3 at once and schedules the first tick one second later.
     */
    public final void startCountdown() {
        overlay.stopHint();
        countdownValue = 3;
        countdownView.setText("3");
        countdownView.announceForAccessibility("3");
        handler.postDelayed(countdownTick, 1000);
    }

    /**
     * Always removes a pending tick; when no countdown is running it stops there, so the
     * orientation lock of a recording is left alone.
     */
    public final void cancelCountdown() {
        handler.removeCallbacks(countdownTick);
        if (countdownValue == 0) {
            return;
        }
        countdownValue = 0;
        // Undoes the orientation lock set when the capture was tapped.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        refreshUiState();
    }

    /**
     * Called when the countdown ends or right after the tap when countdown is off.
     */
    public final void startCaptureAction() {
        // The orientation is unlocked here as well because, coming from countdownTick,
        // countdownValue is already 0 and cancelCountdown returns early.
        if (!resumed || !cameraReady) {
            cancelCountdown();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            return;
        }
        if (photoMode) {
            // Set before the call so the UI is busy right away; the service's capturing and saved
            // callbacks clear it.
            capturing = true;
            cameraService.takePhoto(flashOn);
        } else {
            // Here startingPreview means a recording is starting; the recording callback clears
            // it.
            startingPreview = true;
            cameraService.startRecording();
        }
        refreshUiState();
    }

    /**
     * Opens the system picker for images and videos and stops the camera until the picker or
     * viewer returns.
     */
    public final void openGallery() {
        if (startingPreview || recording || capturing || saving || countdownValue > 0) {
            return;
        }
        Intent intent;
        // API 33 and later use the photo picker; older versions use the document picker limited to
        // image and video types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        try {
            // Set before starting so tryStartPreview stays blocked until onActivityResult clears
            // it.
            pickingMedia = true;
            cameraReady = false;
            cameraService.stopPreview();
            refreshUiState();
            startActivityForResult(intent, PICK_REQUEST_CODE);
        } catch (ActivityNotFoundException error) {
            // Without a picker the camera is started again and a message shown.
            pickingMedia = false;
            stage.post(this::tryStartPreview);
            showErrorDialog("\u672a\u627e\u5230\u7cfb\u7edf\u76f8\u518c");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, type == null ? "*/*" : type)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, VIEW_REQUEST_CODE);
                // Returns early so pickingMedia stays set while the viewer is open.
                return;
            } catch (ActivityNotFoundException error) {
                showErrorDialog("\u6ca1\u6709\u53ef\u7528\u7684\u5a92\u4f53\u67e5\u770b\u5668");
            }
        }
        // Any result from the picker or viewer, including a cancel, ends picking and restarts the
        // preview.
        if (requestCode == PICK_REQUEST_CODE || requestCode == VIEW_REQUEST_CODE) {
            pickingMedia = false;
            requestCover();
            stage.post(this::tryStartPreview);
        }
    }

    /**
     * Opens this app's settings page, or the main settings if that page cannot be opened.
     */
    public final void openAppSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        } catch (ActivityNotFoundException error) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Shows a bottom sheet of the qualities from the last ready callback; only while ready and not
     * busy.
     */
    public final void showQualityMenu() {
        if (!cameraReady || isBusyState() || qualities.isEmpty()) {
            return;
        }
        dismissPanel();
        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Dialog_NoActionBar);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is 8dp plus the larger of the bottom inset and 12dp, so the cancel row
        // clears the navigation bar.
        root.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8) + Math.max(stage.insetBottom, dpToPx(12)));

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackground(createRoundedBackground(0xF21C1C1E, 14));
        TextView title = createText("\u5206\u8fa8\u7387\u4e0e\u5e27\u7387", 13, Typeface.DEFAULT);
        title.setTextColor(0xFF8E8E93);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dpToPx(14), 0, dpToPx(14));
        menu.addView(title);
        for (DualCameraService.Quality quality : qualities) {
            // The selected row is found by label, not by object identity.
            boolean selected = quality.label().equals(selectedQualityLabel);
            menu.addView(createDivider());
            LinearLayout option = new LinearLayout(this);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setPadding(dpToPx(20), dpToPx(14), dpToPx(20), dpToPx(14));
            option.setBackground(createRippleBackground());
            option.setClickable(true);

            LinearLayout textBox = new LinearLayout(this);
            textBox.setOrientation(LinearLayout.VERTICAL);
            TextView main = createText(quality.label(), 17, Typeface.DEFAULT_BOLD);
            main.setTextColor(selected ? ACCENT_COLOR : Color.WHITE);
            textBox.addView(main);
            // The second line assumes 16:9, computing height as width * 9 / 16 with integer
            // division: 1920 gives 1080, 854 gives 7686 / 16 = 480.
            TextView detail = createText(quality.width + " \u00d7 " + quality.width * 9 / 16, 12, Typeface.DEFAULT);
            detail.setTextColor(0xFF8E8E93);
            detail.setPadding(0, dpToPx(3), 0, 0);
            textBox.addView(detail);
            option.addView(textBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            option.addView(new RadioMark(selected), new LinearLayout.LayoutParams(dpToPx(22), dpToPx(22)));
            option.setContentDescription(quality.label() + (selected ? "\uff0c\u5df2\u9009\u4e2d" : ""));
            // The sheet always closes; only a different quality restarts the camera.
            option.setOnClickListener(clicked -> {
                dialog.dismiss();
                if (!selected) {
                    // The camera is treated as not ready and starting until the service sends
                    // ready again for the new quality.
                    cameraReady = false;
                    startingPreview = true;
                    cameraService.selectQuality(quality);
                    refreshUiState();
                }
            });
            menu.addView(option);
        }
        root.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = createText("\u53d6\u6d88", 17, Typeface.DEFAULT_BOLD);
        cancel.setTextColor(ACCENT_COLOR);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dpToPx(15), 0, dpToPx(15));
        cancel.setBackground(createRoundedBackground(0xF21C1C1E, 14));
        cancel.setOnClickListener(clicked -> dialog.dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = dpToPx(8);
        root.addView(cancel, cancelParams);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A full-width sheet of natural height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            window.setDimAmount(0.45f);
            // The sheet's window gets the same flags so the navigation bar does not reappear while
            // it is open.
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
        }
        dialog.show();
    }

    /**
     * Hairline row divider at least 1 px tall.
     */
    public final View createDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(0x1FFFFFFF);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(0.5f))));
        return divider;
    }

    /**
     * Steps through the four size indices and wraps 3 to 0; blocked while busy, including while
     * recording.
     */
    public final void cycleAspect() {
        if (cameraReady && !isBusyState()) {
            layout.sizeIndex = (layout.sizeIndex + 1) % 4;
            applyLayoutChange();
        }
    }

    /**
     * Steps through the four arrangements and wraps 3 to 0; unlike the aspect, this is allowed
     * while recording.
     */
    public final void cycleArrangement() {
        if (cameraReady && !saving && countdownValue <= 0) {
            layout.layoutMode = (layout.layoutMode + 1) % 4;
            applyLayoutChange();
        }
    }

    /**
     * Flipping dragLocked also switches which zoom pair the zoom bar and pinch use.
     */
    public final void swapMainCamera() {
        if (cameraReady && !saving) {
            layout.dragLocked = !layout.dragLocked;
            applyLayoutChange();
        }
    }

    /**
     * Saves, sends the layout to the service, refreshes the controls and gives a short tick; every
     * layout setter ends here.
     */
    public final void applyLayoutChange() {
        saveSettings();
        cameraService.updateLayout(layout);
        refreshUiState();
        overlay.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    public final float currentMinZoom() {
        return layout.dragLocked ? minZoomSub : minZoomMain;
    }

    public final float currentMaxZoom() {
        return layout.dragLocked ? maxZoomSub : maxZoomMain;
    }

    public final float currentZoom() {
        return layout.dragLocked ? zoomSub : zoomMain;
    }

    /**
     * Clamps into the active camera's range and stores it for that camera; a pinch to 2.6 with a
     * maximum of 2 stores and sends 2.
     */
    public final void applyZoom(float zoom) {
        boolean sub = layout.dragLocked;
        float range = DualCameraLayout.clamp(zoom, currentMinZoom(), currentMaxZoom());
        if (sub) {
            zoomSub = range;
        } else {
            zoomMain = range;
        }
        cameraService.setZoom(sub, range);
        zoomBar.invalidate();
    }

    /**
     * Rebuilds the chosen panel from scratch from the current state; option handlers call it again
     * so the panel shows their change.
     */
    public final void showPanel(int type) {
        if (saving) {
            return;
        }
        dismissPanel();
        panelType = type;
        panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        GradientDrawable background = createRoundedBackground(0xE6141414, 17);
        background.setStroke(Math.max(1, dpToPx(0.7f)), 0x26FFFFFF);
        panel.setBackground(background);
        panel.setClickable(true);

        // The settings grid has six cells in two rows of three; cell index is row * 3 + column, so
        // the second row's first cell is 3.
        if (type == 0) {
            String[] labels = {DualCameraLayout.ratioNames[layout.sizeIndex],
                    "\u5e03\u5c40",
                    countdownEnabled ? "\u8ba1\u65f6\u5668 \u00b7 3\u79d2" : "\u8ba1\u65f6\u5668",
                    "\u53c2\u8003\u7ebf",
                    photoMode ? "\u95ea\u5149\u706f" : "",
                    photoMode ? "\u5b9e\u51b5" : ""};
            String[] keys = {"aspect", "pip", "timer", "grid", flashOn ? "flash" : "flashOff",
                    liveMode ? "live" : "liveOff"};
            for (int row = 0; row < 2; row++) {
                LinearLayout line = new LinearLayout(this);
                for (int column = 0; column < 3; column++) {
                    int index = row * 3 + column;
                    // The first two cells, which open sub-panels, are always highlighted; the rest
                    // follow their toggles.
                    boolean selected = index < 2 || index == 2 && countdownEnabled
                            || index == 3 && gridOn || index == 4 && flashOn || index == 5 && liveMode;
                    // index is fixed per iteration, so each lambda calls onPanelOption for its own
                    // cell.
                    line.addView(createLabeledGlyph(labels[index], keys[index], selected,
                            () -> onPanelOption(index)), new LinearLayout.LayoutParams(0, dpToPx(74), 1));
                }
                panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(74)));
                if (row == 0) {
                    panel.addView(new View(this), new LinearLayout.LayoutParams(1, dpToPx(8)));
                }
            }
        } else if (type == 1) {
            // Aspect panel: one tab per size index, highlighted for the current one.
            LinearLayout line = new LinearLayout(this);
            for (int i = 0; i < 4; i++) {
                String label = DualCameraLayout.ratioNames[i];
                boolean selected = layout.sizeIndex == i;
                int index = i;
                line.addView(createModeTab(label, selected, () -> setAspect(index)),
                        new LinearLayout.LayoutParams(0, dpToPx(50), 1));
            }
            panel.addView(line);
        } else {
            // Layout panel: arrangement, shape, tap gesture and border rows.
            LinearLayout arrangementLine = addSettingRow("\u5e03\u5c40", 54);
            for (int i = 0; i < 4; i++) {
                int index = i;
                View glyph = createGlyphButton("arrangement" + i, layout.layoutMode == i, () -> setArrangement(index));
                glyph.setContentDescription(DualCameraLayout.layoutNames[i]);
                arrangementLine.addView(glyph, new LinearLayout.LayoutParams(0, dpToPx(40), 1));
            }
            LinearLayout shapeLine = addSettingRow("\u753b\u4e2d\u753b\u5f62\u72b6", 54);
            for (int i = 0; i < 5; i++) {
                int index = i;
                View glyph = createGlyphButton("shape" + i, layout.ratioIndex == i, () -> setShape(index));
                glyph.setContentDescription(DualCameraLayout.shapeNames[i]);
                // Shapes apply only to arrangement 0, so in other arrangements they are dimmed and
                // disabled.
                glyph.setEnabled(layout.layoutMode == 0);
                glyph.setAlpha(layout.layoutMode == 0 ? 1f : 0.3f);
                shapeLine.addView(glyph, new LinearLayout.LayoutParams(0, dpToPx(40), 1));
            }
            LinearLayout tapLine = addSettingRow("\u5207\u6362\u524d\u540e\u624b\u52bf", 54);
            // The tab shows the current gesture and opens a menu to change it.
            View tapButton = createModeTab(layout.shapeIndex == 1 ? "\u5355\u51fb\u753b\u4e2d\u753b \u2304" : "\u53cc\u51fb\u753b\u4e2d\u753b \u2304", false, null);
            tapButton.setOnClickListener(v -> showTapModeMenu(v));
            tapLine.addView(tapButton, new LinearLayout.LayoutParams(0, dpToPx(40), 1));

            LinearLayout borderLine = addSettingRow("\u8fb9\u6846", 54);
            borderLine.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
            Switch switchView = new Switch(this);
            switchView.setChecked(layout.autoShrink);
            switchView.setEnabled(layout.layoutMode == 0);
            // The border switch applies at once and does not rebuild the panel.
            switchView.setOnCheckedChangeListener((button, checked) -> {
                layout.autoShrink = checked;
                applyLayoutChange();
            });
            borderLine.addView(switchView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Added at its natural size; Stage.onLayout then measures and places it with its own width
        // and height.
        popupContainer.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupContainer.setVisibility(View.VISIBLE);
        // Starts transparent and fades in over 150 ms.
        popupContainer.setAlpha(0f);
        popupContainer.animate().alpha(1f).setDuration(150).start();
        stage.requestLayout();
    }

    /**
     * Empties and hides the popup layer; clearing panel also stops Stage from placing it. The null
     * check covers calls before buildViews.
     */
    public final void dismissPanel() {
        if (popupContainer != null) {
            popupContainer.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            panel = null;
        }
    }

    /**
     * Icon over a label for the settings grid; an empty label makes the cell transparent, disabled
     * and without a click action.
     */
    public final View createLabeledGlyph(String label, String key, boolean selected, Runnable action) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        Glyph glyph = new Glyph(key);
        glyph.noBackground = true;
        glyph.selected = selected;
        // The icon is not clickable so taps go to the surrounding cell.
        glyph.setClickable(false);
        content.addView(glyph, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));
        TextView text = createText(label, 12, Typeface.DEFAULT);
        text.setTextColor(selected ? ACCENT_COLOR : Color.WHITE);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dpToPx(7);
        content.addView(text, textParams);
        content.setEnabled(!label.isEmpty());
        content.setAlpha(label.isEmpty() ? 0f : 1f);
        if (!label.isEmpty()) {
            content.setOnClickListener(view -> action.run());
        }
        return content;
    }

    /**
     * Icon in a frame whose background shows the selected state, for the arrangement and shape
     * rows.
     */
    public final View createGlyphButton(String key, boolean selected, Runnable action) {
        FrameLayout content = new FrameLayout(this);
        content.setBackground(createSelectedBackground(selected));
        Glyph glyph = new Glyph(key);
        glyph.noBackground = true;
        glyph.selected = selected;
        glyph.setClickable(false);
        content.addView(glyph, new FrameLayout.LayoutParams(dpToPx(28), dpToPx(28), Gravity.CENTER));
        content.setOnClickListener(view -> action.run());
        return content;
    }

    /**
     * A null action leaves the tab without a click listener, so a caller can attach its own.
     */
    public final TextView createModeTab(String label, boolean selected, Runnable action) {
        TextView tab = createText(label, 13, Typeface.DEFAULT_BOLD);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(selected ? ACCENT_COLOR : Color.WHITE);
        tab.setBackground(createSelectedBackground(selected));
        if (action != null) {
            tab.setOnClickListener(view -> action.run());
        }
        return tab;
    }

    /**
     * Adds a row with a 116dp label column to the current panel and returns the flexible area for
     * that row's controls; only valid while showPanel is building a panel.
     */
    public final LinearLayout addSettingRow(String text, int heightDp) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = createText(text, 15, Typeface.DEFAULT);
        label.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label, new LinearLayout.LayoutParams(dpToPx(116), ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(line, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(heightDp)));
        return line;
    }

    /**
     * Handles a settings grid cell by its index.
     */
    public final void onPanelOption(int index) {
        if (index == 0) {
            // The aspect sub-panel is refused with a message while busy, matching cycleAspect.
            if (isBusyState()) {
                showErrorDialog("\u5f55\u50cf\u4e2d\u753b\u5e45\u5df2\u9501\u5b9a\uff0c\u8bf7\u7ed3\u675f\u5f55\u50cf\u540e\u8c03\u6574\u6bd4\u4f8b\u3002");
            } else {
                showPanel(1);
            }
        } else if (index == 1) {
            showPanel(2);
        } else if (index == 2) {
            // Countdown, flash and live toggles are saved; the grid toggle is not saved and resets
            // with each new activity.
            countdownEnabled = !countdownEnabled;
            saveSettings();
            showPanel(0);
        } else if (index == 3) {
            gridOn = !gridOn;
            overlay.invalidate();
            showPanel(0);
        } else if (index == 4) {
            flashOn = !flashOn;
            saveSettings();
            showPanel(0);
        } else if (index == 5) {
            liveMode = !liveMode;
            saveSettings();
            // Changing live mode is sent to the service at once.
            cameraService.setLiveCapture(photoMode && liveMode);
            showPanel(0);
        }
    }

    /**
     * Sets the size index directly; ignored while busy.
     */
    public final void setAspect(int index) {
        if (isBusyState()) {
            return;
        }
        layout.sizeIndex = index;
        // For size indices 0 and 3, offsetY is raised so the pip starts 16dp below the quality
        // label: label bottom 200 px, 16dp at density 3 is 48 px, preview top 0 and height 2400
        // give 248 / 2400 ≈ 0.103. The positions used are those from the last layout pass.
        if (index == 0 || index == 3) {
            layout.offsetY = Math.max(0.03f,
                    (float) (qualityLabel.getBottom() + dpToPx(16) - textureView.getTop())
                            / Math.max(1, textureView.getHeight()));
        }
        applyLayoutChange();
        showPanel(1);
    }

    public final void setArrangement(int index) {
        layout.layoutMode = index;
        applyLayoutChange();
        showPanel(2);
    }

    /**
     * Shapes change only in arrangement 0, matching the disabled buttons in the panel.
     */
    public final void setShape(int index) {
        if (layout.layoutMode != 0) {
            return;
        }
        layout.ratioIndex = index;
        applyLayoutChange();
        showPanel(2);
    }

    /**
     * Menu ids 1 and 2 are the shapeIndex values themselves, so the chosen id is stored directly;
     * the current one gets a check mark.
     */
    public final void showTapModeMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 1, 0, (layout.shapeIndex == 1 ? "\u2713 " : "") + "\u5355\u51fb\u753b\u4e2d\u753b");
        popup.getMenu().add(0, 2, 1, (layout.shapeIndex == 2 ? "\u2713 " : "") + "\u53cc\u51fb\u753b\u4e2d\u753b");
        popup.setOnMenuItemClickListener(item -> {
            layout.shapeIndex = item.getItemId();
            applyLayoutChange();
            showPanel(2);
            return true;
        });
        popup.show();
    }

    /**
     * Clearing permissionRequested lets tryStartPreview ask for permissions again instead of
     * repeating the message.
     */
    public final void onRetryClicked() {
        unavailableReason = null;
        permissionRequested = false;
        refreshUiState();
        stage.post(this::tryStartPreview);
    }

    public final void onSettingsClicked() {
        showPanel(0);
    }

    /**
     * A tap during recording stops it; otherwise it starts a capture, after a countdown if
     * enabled.
     */
    public final void onCaptureClicked() {
        dismissPanel();
        if (recording) {
            // saving set before the stop call means a second tap cannot stop twice.
            if (!saving) {
                saving = true;
                cameraService.stopRecording();
            }
            refreshUiState();
            return;
        }
        // A new capture needs a ready camera, nothing running and no unsaved capture.
        if (!cameraReady || isBusyState() || pendingFile != null) {
            return;
        }
        // The orientation is locked for the whole capture; saved, saveFailed, failed, unavailable
        // and cancelCountdown unlock it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (countdownEnabled) {
            startCountdown();
        } else {
            startCaptureAction();
        }
        refreshUiState();
    }

    /**
     * Switches between photo and video; ignored while busy or when nothing changes.
     */
    public final void setPhotoModeState(boolean nextPhotoMode) {
        if (isBusyState() || photoMode == nextPhotoMode) {
            return;
        }
        photoMode = nextPhotoMode;
        cameraService.setLiveCapture(photoMode && liveMode);
        modeTrack.animateSlide();
        modeTrack.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        refreshUiState();
    }

    /**
     * Sends the pending file to the service for saving once; saved or saveFailed clears saving.
     */
    public final void saveCapture() {
        if (pendingFile != null && !saving) {
            saving = true;
            cameraService.savePending(pendingFile, pendingIsJpg);
            refreshUiState();
        }
    }

    /**
     * Checked again because the recording may have stopped while the dialog was open.
     */
    public final void onSaveConfirmed(DialogInterface dialog, int which) {
        if (recording && !saving) {
            saving = true;
            cameraService.stopRecording();
            refreshUiState();
        }
    }

    public final void onRetrySaveClicked(DialogInterface dialog, int which) {
        saveCapture();
    }

    public final void onOpenSettingsClicked(DialogInterface dialog, int which) {
        openAppSettings();
    }

    public final void onRetryGalleryClicked(DialogInterface dialog, int which) {
        saveCapture();
    }

    /**
     * Draws one of several line icons chosen by key in a small coordinate space centered on the
     * view and scaled by density, with an optional filled ring behind it.
     */
    public final class Glyph extends View {
        public final String key;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public boolean noBackground;
        public boolean selected;
        public boolean hasThumbnail;

        public Glyph(String key) {
            super(DualCameraActivity.this);
            this.key = key;
        }

        @Override
        public void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(density, density);
            if (!noBackground) {
                // The ring radius is in dp units because the canvas is already scaled by density.
                float radius = Math.min(getWidth(), getHeight()) / (2f * density);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x9E1F1F1F);
                canvas.drawCircle(0, 0, radius - 0.5f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0x38FFFFFF);
                paint.setStrokeWidth(0.7f);
                canvas.drawCircle(0, 0, radius - 0.5f, paint);
            }
            // The thumbnail image covers the icon.
            if (hasThumbnail) {
                canvas.restore();
                return;
            }
            // Icons are shrunk to 84% of their drawn coordinates.
            canvas.scale(0.84f, 0.84f);
            paint.setColor(selected ? ACCENT_COLOR : Color.WHITE);
            paint.setStrokeWidth(1.55f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            switch (key) {
                case "back":
                    canvas.drawLine(5, -10, -5, 0, paint);
                    canvas.drawLine(-5, 0, 5, 10, paint);
                    break;
                case "gallery": {
                    canvas.drawRoundRect(-11, -9, 11, 9, 2, 2, paint);
                    canvas.drawCircle(-5, -3, 2, paint);
                    Path mountain = new Path();
                    mountain.moveTo(-10, 7);
                    mountain.lineTo(-2, 0);
                    mountain.lineTo(2, 4);
                    mountain.lineTo(6, -1);
                    mountain.lineTo(10, 5);
                    canvas.drawPath(mountain, paint);
                    break;
                }
                case "aspect":
                    canvas.drawRoundRect(-12, -8, 12, 8, 2, 2, paint);
                    canvas.drawLine(-8, -4, -3, -4, paint);
                    canvas.drawLine(-8, -4, -8, 1, paint);
                    canvas.drawLine(8, 4, 3, 4, paint);
                    canvas.drawLine(8, 4, 8, -1, paint);
                    break;
                case "layout":
                    drawIndicator(canvas, layout.layoutMode);
                    break;
                case "settings": {
                    for (int x = -1; x <= 1; x++) {
                        for (int y = -1; y <= 1; y++) {
                            float cx = x * 8f;
                            float cy = y * 8f;
                            canvas.drawRoundRect(cx - 2.5f, cy - 2.5f, cx + 2.5f, cy + 2.5f, 1, 1, paint);
                        }
                    }
                    break;
                }
                case "shape0":
                case "shape1":
                case "shape2":
                case "shape3":
                case "shape4": {
                    // The shape number is the sixth character of the key, so "shape3" gives 3.
                    int shape = key.charAt(5) - '0';
                    float ratio = new float[]{1f, 3f / 4f, 4f / 3f, 9f / 16f, 1f}[shape];
                    // Height is capped at 18 and width follows the ratio: shape 0 gives 14 by 14,
                    // shape 2 (4/3) gives height 10.5 and width 14, shape 3 (9/16) gives height 18
                    // and width 10.125.
                    float height = Math.min(18f, 14f / ratio);
                    float width = height * ratio;
                    paint.setStrokeWidth(1.25f);
                    canvas.drawRoundRect(-width / 2f, -height / 2f, width / 2f, height / 2f,
                            shape == 4 ? width / 2f : 3f, shape == 4 ? width / 2f : 3f, paint);
                    break;
                }
                case "arrangement0":
                case "arrangement1":
                case "arrangement2":
                case "arrangement3":
                    // The last character of the key is the arrangement number.
                    drawIndicator(canvas, key.charAt(key.length() - 1) - '0');
                    break;
                case "pip":
                    drawIndicator(canvas, 0);
                    break;
                case "timer":
                    canvas.drawCircle(0, 1, 9, paint);
                    canvas.drawLine(0, 1, 0, -4, paint);
                    canvas.drawLine(0, 1, 4, 1, paint);
                    canvas.drawLine(-3, -11, 3, -11, paint);
                    break;
                case "grid":
                    canvas.drawRoundRect(-10, -10, 10, 10, 2, 2, paint);
                    canvas.drawLine(-3.3f, -10, -3.3f, 10, paint);
                    canvas.drawLine(3.3f, -10, 3.3f, 10, paint);
                    canvas.drawLine(-10, -3.3f, 10, -3.3f, paint);
                    canvas.drawLine(-10, 3.3f, 10, 3.3f, paint);
                    break;
                case "flash":
                case "flashOff": {
                    Path bolt = new Path();
                    bolt.moveTo(3, -12);
                    bolt.lineTo(-7, 1);
                    bolt.lineTo(0, 1);
                    bolt.lineTo(-3, 12);
                    bolt.lineTo(7, -1);
                    bolt.lineTo(0, -1);
                    bolt.close();
                    // The on state fills the bolt; the off state draws its outline with a slash.
                    if (key.equals("flash")) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(bolt, paint);
                    } else {
                        canvas.drawPath(bolt, paint);
                        canvas.drawLine(-11, -11, 11, 11, paint);
                    }
                    break;
                }
                case "live":
                case "liveOff":
                    canvas.drawCircle(0, 0, 10, paint);
                    canvas.drawCircle(0, 0, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(0, 0, 2.5f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    if (key.equals("liveOff")) {
                        canvas.drawLine(-11, -11, 11, 11, paint);
                    }
                    break;
            }
            canvas.restore();
        }

        /**
         * Draws a frame and marks the arrangement inside it: a small filled box for 0, a vertical
         * divider for 1, a horizontal divider for 2, and the bare frame for any other value.
         */
        public final void drawIndicator(Canvas canvas, int mode) {
            canvas.drawRoundRect(-12, -9, 12, 9, 2, 2, paint);
            if (mode == 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(2, -6, 9, 0, 1, 1, paint);
                paint.setStyle(Paint.Style.STROKE);
            } else if (mode == 1) {
                canvas.drawLine(0, -9, 0, 9, paint);
            } else if (mode == 2) {
                canvas.drawLine(-12, 0, 12, 0, paint);
            }
        }
    }

    /**
     * Draws the shutter from the activity's recording and photoMode fields; refreshUiState
     * invalidates it after they change.
     */
    public final class CaptureButton extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CaptureButton() {
            super(DualCameraActivity.this);
        }

        @Override
        public void onDraw(Canvas canvas) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float radius = Math.min(centerX, centerY) - dpToPx(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x9E1F1F1F);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            // While recording the ring turns into a thicker white stroke, moved inward by half its
            // width.
            paint.setStrokeWidth(recording ? dpToPx(3) : Math.max(1, dpToPx(0.7f)));
            paint.setColor(recording ? 0xFFFFFFFF : 0x38FFFFFF);
            canvas.drawCircle(centerX, centerY, radius - (recording ? dpToPx(1.5f) : 0), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(photoMode ? Color.WHITE : RECORD_RED_COLOR);
            // The inner shape is a circle 78% of the width when idle and a rounded square 46% of
            // the width while recording; at 76dp that is 59.28dp and 34.96dp.
            float drawRadius = getWidth() * (recording ? 0.46f : 0.78f) / 2f;
            if (recording) {
                canvas.drawRoundRect(centerX - drawRadius, centerY - drawRadius,
                        centerX + drawRadius, centerY + drawRadius, dpToPx(8), dpToPx(8), paint);
            } else {
                canvas.drawCircle(centerX, centerY, drawRadius, paint);
            }
        }
    }

    /**
     * Two labels that slide sideways under a fixed pill in the middle, so the selected mode sits
     * inside it.
     */
    public final class ModeTrack extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public ValueAnimator slideAnimator;
        /**
         * NaN until the first draw or animation sets it; 0 puts the photo label in the pill, one
         * segment width puts the video label there.
         */
        public float slideX = Float.NaN;

        public ModeTrack() {
            super(DualCameraActivity.this);
            setContentDescription("\u62cd\u7167 / \u89c6\u9891");
        }

        public final float getSegmentWidth() {
            // One segment is a third of the width, at most 96dp; a 288dp track gives 96dp.
            return Math.min(dpToPx(96), getWidth() / 3f);
        }

        public final float getTargetSlide() {
            return photoMode ? 0f : getSegmentWidth();
        }

        public void animateSlide() {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }
            // Starts from the current position, so a switch made mid-animation continues from
            // where the labels are.
            slideAnimator = ValueAnimator.ofFloat(Float.isNaN(slideX) ? getTargetSlide() : slideX, getTargetSlide());
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(animation -> {
                slideX = (float) animation.getAnimatedValue();
                invalidate();
            });
            slideAnimator.start();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // When not animating, the labels snap to the target, which also follows width changes
            // after layout.
            if (Float.isNaN(slideX) || slideAnimator == null || !slideAnimator.isRunning()) {
                slideX = getTargetSlide();
            }
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float half = (getSegmentWidth() - dpToPx(8)) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99141414);
            canvas.drawRoundRect(centerX - half, centerY - dpToPx(18), centerX + half, centerY + dpToPx(18),
                    dpToPx(18), dpToPx(18), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1, dpToPx(0.7f)));
            paint.setColor(0x29FFFFFF);
            canvas.drawRoundRect(centerX - half, centerY - dpToPx(18), centerX + half, centerY + dpToPx(18),
                    dpToPx(18), dpToPx(18), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dpToPx(15));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Offsets the baseline by half of ascent plus descent so the text is centered
            // vertically.
            float textY = centerY - (paint.ascent() + paint.descent()) / 2f;
            paint.setColor(photoMode ? ACCENT_COLOR : Color.WHITE);
            canvas.drawText("\u62cd\u7167", centerX - slideX, textY, paint);
            paint.setColor(photoMode ? Color.WHITE : ACCENT_COLOR);
            canvas.drawText("\u89c6\u9891", centerX + getSegmentWidth() - slideX, textY, paint);
        }

        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // On release the label nearer the touch wins: in photo mode on a 288dp track the photo
            // label is at 144dp and video at 240dp, so a tap at 230dp picks video.
            if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
                float centerX = getWidth() / 2f;
                float photoX = centerX - slideX;
                float videoX = centerX + getSegmentWidth() - slideX;
                setPhotoModeState(Math.abs(event.getX() - photoX) < Math.abs(event.getX() - videoX));
                performClick();
            }
            // Every event is consumed so the view receives the release that follows its down
            // event.
            return true;
        }
    }

    /**
     * Radio circle for the quality sheet: filled accent with a dark center when checked, a thin
     * outline otherwise.
     */
    public final class RadioMark extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final boolean checked;

        public RadioMark(boolean checked) {
            super(DualCameraActivity.this);
            this.checked = checked;
        }

        @Override
        public void onDraw(Canvas canvas) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float radius = Math.min(centerX, centerY) - dpToPx(1);
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ACCENT_COLOR);
                canvas.drawCircle(centerX, centerY, radius, paint);
                paint.setColor(0xFF1C1C1E);
                canvas.drawCircle(centerX, centerY, radius * 0.42f, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dpToPx(1.5f));
                paint.setColor(0x80FFFFFF);
                canvas.drawCircle(centerX, centerY, radius - dpToPx(0.75f), paint);
            }
        }
    }

    /**
     * Shows preset zoom levels that fit the active camera's range and jumps to one when tapped.
     */
    public final class ZoomBar extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final float[] zoomLevels = new float[]{0.5f, 1f, 2f};

        public ZoomBar() {
            super(DualCameraActivity.this);
            setBackground(createRoundedBackground(0x40808080, 19.5f));
        }

        /**
         * Ties keep the earlier level because the comparison is strict; at zoom 1.5 between 1 and
         * 2 the index of 1 is returned.
         */
        public final int nearestLevelIndex(float[] levels) {
            float zoom = currentZoom();
            int nearest = 0;
            for (int i = 1; i < levels.length; i++) {
                if (Math.abs(levels[i] - zoom) < Math.abs(levels[nearest] - zoom)) {
                    nearest = i;
                }
            }
            return nearest;
        }

        public float[] getVisibleLevels() {
            List<Float> values = new ArrayList<>();
            for (float level : zoomLevels) {
                // A tolerance of 0.001 keeps presets that sit on a range edge despite rounding; a
                // range of 1 to 10 gives 1 and 2.
                if (level >= currentMinZoom() - 0.001f && level <= currentMaxZoom() + 0.001f) {
                    values.add(level);
                }
            }
            // If no preset fits, 1 is shown so the bar is never empty.
            if (values.isEmpty()) {
                values.add(1f);
            }
            float[] result = new float[values.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = values.get(i);
            }
            return result;
        }

        /**
         * Stage uses this count to size the bar at 40dp per level.
         */
        public int getVisibleCount() {
            return getVisibleLevels().length;
        }

        @Override
        public void onDraw(Canvas canvas) {
            float[] levels = getVisibleLevels();
            float zoom = currentZoom();
            int selected = nearestLevelIndex(levels);
            int count = levels.length;
            StringBuilder description = new StringBuilder("\u5feb\u6377\u53d8\u7126\uff1a");
            for (int i = 0; i < count; i++) {
                float x = getWidth() * (i + 0.5f) / count;
                float y = getHeight() / 2f;
                if (i == selected) {
                    paint.setColor(0x99000000);
                    canvas.drawRoundRect(x - dpToPx(20), 0, x + dpToPx(20), getHeight(),
                            dpToPx(19.5f), dpToPx(19.5f), paint);
                }
                paint.setColor(isEnabled() ? Color.WHITE : 0x59FFFFFF);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(dpToPx(13));
                paint.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                String label = levels[i] == Math.floor(levels[i])
                        ? String.format(Locale.CHINA, "%.0f", levels[i])
                        : String.format(Locale.CHINA, "%.1f", levels[i]);
                // The selected slot shows the actual zoom, not the preset: 1.37 reads 1.4 and an
                // exact 2 reads 2, each with a times sign.
                String current = i == selected
                        ? String.format(Locale.CHINA, zoom == Math.floor(zoom) ? "%.0f\u00d7" : "%.1f\u00d7", zoom)
                        : label;
                canvas.drawText(current, x, y - (paint.ascent() + paint.descent()) / 2f, paint);
                // The spoken description lists the presets and is rebuilt on every draw.
                description.append(label).append("\u500d").append(i < count - 1 ? "\u3001" : "");
            }
            setContentDescription(description.toString());
        }

        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }

        /**
         * A disabled bar returns false so touches pass to the views below.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float[] levels = getVisibleLevels();
                // The touched slot is x * count / width, clamped to the last slot; on a 120 px bar
                // with three levels, x = 85 gives 2.125, so slot 2.
                int index = Math.max(0, Math.min(levels.length - 1,
                        (int) (event.getX() * levels.length / getWidth())));
                // Zoom and haptic feedback happen only if the tapped level differs from the
                // current zoom.
                if (Math.abs(currentZoom() - levels[index]) > 0.001f) {
                    applyZoom(levels[index]);
                    performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                performClick();
            }
            return true;
        }
    }

    /**
     * Places its children itself in onLayout, using the window insets it records so controls stay
     * out of bars and cutouts.
     */
    public final class Stage extends FrameLayout {
        public int insetTop;
        public int insetBottom;
        public int insetLeft;
        public int insetRight;

        public Stage() {
            super(DualCameraActivity.this);
        }

        /**
         * Measures the child to exactly the given size, with negative sizes treated as 0, and then
         * places it.
         */
        public final void layoutChild(View child, int left, int top, int width, int height) {
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            child.layout(left, top, left + width, top + height);
        }

        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets insets) {
            // On API 30 and later the insets ignore visibility, so hidden immersive bars still
            // reserve space and controls do not jump when the bars briefly appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets top = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.displayCutout());
                Insets bottom = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                        | WindowInsets.Type.displayCutout());
                insetTop = top.top;
                insetLeft = top.left;
                insetRight = top.right;
                insetBottom = bottom.bottom;
            } else {
                // Older versions use the stable insets and, on API 28 and later, widen them for a
                // cutout.
                insetTop = insets.getStableInsetTop();
                insetBottom = insets.getStableInsetBottom();
                insetLeft = 0;
                insetRight = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    insetTop = Math.max(insetTop, cutout.getSafeInsetTop());
                    insetBottom = Math.max(insetBottom, cutout.getSafeInsetBottom());
                    insetLeft = cutout.getSafeInsetLeft();
                    insetRight = cutout.getSafeInsetRight();
                }
            }
            // New insets change the safe area, so layout runs again.
            requestLayout();
            return insets;
        }

        /**
         * Picks the preview size from the aspect setting and orientation, then places every
         * control relative to the safe area and the preview.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            boolean landscape = width > height;
            int safeLeft = insetLeft;
            int safeRight = width - insetRight;
            int safeTop = insetTop;
            // At least 20dp is kept at the bottom even without a navigation bar.
            int safeBottom = height - Math.max(insetBottom, dpToPx(20));
            int safeWidth = safeRight - safeLeft;
            int safeHeight = safeBottom - safeTop;
            int topBottom = Math.max(safeTop, dpToPx(24));
            // Screen short side over long side; a 1080 by 2400 screen gives 0.45.
            layout.pipAspect = (float) Math.min(width, height) / Math.max(width, height);
            float ratio = layout.getAspect(landscape);
            int previewLeft;
            int previewTop;
            int previewWidth;
            int previewHeight;
            int previewBottom;

            if (landscape) {
                // Preview on the left, controls in a column on the right.
                int controlsWidth = dpToPx(208);
                int previewMaxWidth = safeWidth - controlsWidth;
                // In landscape the preview height is limited by both the safe height minus 42dp
                // and the width left after the 208dp control column.
                previewHeight = (int) Math.min(safeHeight - dpToPx(42), previewMaxWidth / ratio);
                int centerY = safeTop + safeHeight / 2;
                // Size index 0 fills the whole window in either orientation, under the controls.
                if (layout.sizeIndex == 0) {
                    previewLeft = 0;
                    previewTop = 0;
                    previewWidth = width;
                    previewHeight = height;
                } else {
                    previewWidth = (int) (previewHeight * ratio);
                    previewLeft = safeLeft + dpToPx(4) + ((previewMaxWidth - previewWidth) / 2);
                    previewTop = centerY - previewHeight / 2 + dpToPx(12);
                }

                int controlLeft = safeLeft + previewMaxWidth + dpToPx(16);
                int controlWidth = safeRight - controlLeft;
                int buttonY = safeTop + safeHeight / 2;
                layoutChild(qualityLabel, safeRight - dpToPx(142), topBottom + dpToPx(4), dpToPx(130), dpToPx(36));
                layoutChild(timerView, width / 2 - dpToPx(55), safeTop + dpToPx(39), dpToPx(110), dpToPx(28));
                layoutChild(captureButton, controlLeft + controlWidth / 2 - dpToPx(34), buttonY - dpToPx(34), dpToPx(68), dpToPx(68));
                layoutChild(galleryGlyph, controlLeft + dpToPx(4), buttonY - dpToPx(22), dpToPx(44), dpToPx(44));
                layoutChild(settingsGlyph, safeRight - dpToPx(48), buttonY - dpToPx(22), dpToPx(44), dpToPx(44));
                layoutChild(aspectGlyph, controlLeft + controlWidth / 2 - dpToPx(58), buttonY + dpToPx(48), dpToPx(44), dpToPx(44));
                layoutChild(layoutGlyph, controlLeft + controlWidth / 2 + dpToPx(14), buttonY + dpToPx(48), dpToPx(44), dpToPx(44));
                layoutChild(modeTrack, controlLeft, safeBottom - dpToPx(44), controlWidth, dpToPx(44));
                previewBottom = safeBottom;
            } else {
                layoutChild(qualityLabel, safeRight - dpToPx(145), topBottom + dpToPx(4), dpToPx(129), dpToPx(36));
                layoutChild(timerView, width / 2 - dpToPx(55), topBottom + dpToPx(4) + dpToPx(4), dpToPx(110), dpToPx(28));
                // Portrait preview starts 55dp below the top inset, leaves 172dp below for
                // controls (at least 120dp of preview), and is at most 4:3 of the safe width.
                previewTop = safeTop + dpToPx(55);
                int maxPreviewHeight = Math.max(dpToPx(120), safeBottom - previewTop - dpToPx(172));
                int previewMaxHeight = (int) Math.min(safeWidth * 4f / 3f, maxPreviewHeight);
                previewBottom = previewTop + previewMaxHeight;
                if (layout.sizeIndex == 0) {
                    previewLeft = 0;
                    previewTop = 0;
                    previewWidth = width;
                    previewHeight = height;
                } else if (ratio < 0.65f) {
                    // Tall frames span the full safe width starting at the top inset.
                    previewLeft = safeLeft;
                    previewTop = topBottom;
                    previewWidth = safeWidth;
                    previewHeight = (int) (safeWidth / ratio);
                } else {
                    previewWidth = (int) Math.min(safeWidth, previewMaxHeight * ratio);
                    previewHeight = (int) (previewWidth / ratio);
                    previewLeft = safeLeft + (safeWidth - previewWidth) / 2;
                    previewTop += (previewMaxHeight - previewHeight) / 2;
                }

                int lowerTop = previewBottom;
                int lowerHeight = safeBottom - lowerTop;
                // The shutter row sits 39% down the area under the preview; in the example above
                // that is 1695 + 645 * 0.39 ≈ 1946.
                int buttonY = (int) (lowerTop + lowerHeight * 0.39f);
                int captureSize = (int) Math.min(dpToPx(76), safeWidth * 0.19f);
                int ringSize = (int) Math.min(dpToPx(52), safeWidth * 0.13f);
                layoutChild(captureButton, width / 2 - captureSize / 2, buttonY - captureSize / 2, captureSize, captureSize);
                Glyph[] buttons = {galleryGlyph, aspectGlyph, layoutGlyph, settingsGlyph};
                // Gallery, aspect, layout and settings are centered at these fractions of the safe
                // width, two on each side of the shutter.
                float[] ratios = {0.113f, 0.306f, 0.694f, 0.887f};
                for (int i = 0; i < buttons.length; i++) {
                    int centerX = safeLeft + (int) (safeWidth * ratios[i]);
                    layoutChild(buttons[i], centerX - ringSize / 2, buttonY - ringSize / 2, ringSize, ringSize);
                }
                // The mode track sits 82% down the lower area but never closer than 44dp to the
                // safe bottom.
                int modeTop = (int) Math.min(lowerTop + lowerHeight * 0.82f - dpToPx(22), safeBottom - dpToPx(44));
                layoutChild(modeTrack, width / 2 - dpToPx(144), modeTop, dpToPx(288), dpToPx(44));
            }

            // The overlay gets exactly the preview's bounds, so its touch coordinates and
            // layoutBox match the preview.
            layoutChild(textureView, previewLeft, previewTop, previewWidth, previewHeight);
            layoutChild(overlay, previewLeft, previewTop, previewWidth, previewHeight);
            // Uses the quality label's position from earlier in this pass to center the back arrow
            // on the same row.
            layoutChild(backGlyph, safeLeft + dpToPx(12), qualityLabel.getTop() + qualityLabel.getHeight() / 2 - dpToPx(22), dpToPx(44), dpToPx(44));
            // The thumbnail sits 3dp inside the gallery ring, placed in this pass, so it follows
            // the glyph in both orientations.
            layoutChild(thumbView, galleryGlyph.getLeft() + dpToPx(3), galleryGlyph.getTop() + dpToPx(3),
                    galleryGlyph.getWidth() - dpToPx(6), galleryGlyph.getHeight() - dpToPx(6));
            // During live capture the timer becomes a 24dp badge as wide as its text plus 20dp,
            // kept centered where it was.
            if (isLiveCapturingState()) {
                timerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int liveWidth = timerView.getMeasuredWidth() + dpToPx(20);
                int centerX = timerView.getLeft() + timerView.getWidth() / 2;
                int centerY = timerView.getTop() + timerView.getHeight() / 2;
                layoutChild(timerView, centerX - liveWidth / 2, centerY - dpToPx(12), liveWidth, dpToPx(24));
            }

            int previewEnd = previewTop + previewHeight;
            // The zoom bar sits 49dp above the preview bottom; in portrait it also stays above the
            // reserved preview area, so a full-window preview still gets it in reach.
            int zoomTop = landscape ? previewEnd - dpToPx(49) : Math.min(previewEnd - dpToPx(49), previewBottom - dpToPx(49));
            int zoomWidth = dpToPx(40) * zoomBar.getVisibleCount();
            layoutChild(zoomBar, previewLeft + previewWidth / 2 - zoomWidth / 2, zoomTop, zoomWidth, dpToPx(39));
            layoutChild(hintView, previewLeft + dpToPx(12), previewTop + previewHeight / 2 - dpToPx(55), previewWidth - dpToPx(24), dpToPx(90));
            layoutChild(retryButton, previewLeft + previewWidth / 2 - dpToPx(125), previewTop + previewHeight / 2 + dpToPx(46), dpToPx(120), dpToPx(44));
            layoutChild(settingsButton, previewLeft + previewWidth / 2 + dpToPx(5), previewTop + previewHeight / 2 + dpToPx(46), dpToPx(120), dpToPx(44));
            layoutChild(countdownView, width / 2 - dpToPx(80), height / 2 - dpToPx(80), dpToPx(160), dpToPx(160));
            if (toastView != null) {
                // Measured with unspecified specs so the toast takes its natural size and is
                // centered on the screen.
                toastView.measure(0, 0);
                layoutChild(toastView, width / 2 - toastView.getMeasuredWidth() / 2, height / 2 - toastView.getMeasuredHeight() / 2,
                        toastView.getMeasuredWidth(), toastView.getMeasuredHeight());
            }
            layoutChild(popupContainer, 0, 0, width, height);

            if (panel != null) {
                // Panel width is at most 440dp and keeps 16dp from each safe edge; height comes
                // from a fixed table indexed by panelType.
                int panelWidth = Math.min(dpToPx(440), safeWidth - dpToPx(32));
                int panelHeight = dpToPx(new int[]{180, 74, 264}[panelType]);
                int panelY;
                // The settings grid sits above the bottom controls; the sub-panels sit near the
                // top of the preview.
                if (panelType == 0) {
                    panelY = safeBottom - panelHeight - dpToPx(12);
                } else {
                    panelY = Math.max(safeTop + dpToPx(52), previewTop + dpToPx(24));
                }
                int panelX = safeLeft + safeWidth / 2 - panelWidth / 2;
                // The result is then clamped to stay 8dp inside the safe area.
                panelY = Math.max(safeTop + dpToPx(8), Math.min(panelY, safeBottom - panelHeight - dpToPx(8)));
                panel.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.min(panelHeight, safeHeight - dpToPx(16)), MeasureSpec.EXACTLY));
                panel.layout(panelX, panelY, panelX + panelWidth, panelY + panel.getMeasuredHeight());
            }
        }
    }

    /**
     * Handles gestures on the preview: dragging or pinching the picture-in-picture box, pinch
     * zoom, and taps that swap cameras; it also draws the grid and the resize hint.
     */
    public final class Overlay extends View {
        public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final GestureDetector tapDetector;
        public final ScaleGestureDetector scaleDetector;
        public final Runnable hideHintTask = this::stopHint;
        public ValueAnimator hintAnimator;
        public boolean hintRunning;
        public float hintProgress;
        public float startX;
        public float startY;
        public float downX;
        public float downY;
        public float baseScale;
        public float baseZoom;
        public boolean touchOnLayout;
        public boolean scaling;
        public boolean zoomTarget;
        public boolean dragging;

        public Overlay() {
            super(DualCameraActivity.this);
            setContentDescription("\u526f\u753b\u9762\uff0c\u70b9\u51fb\u5207\u6362\u4e3b\u526f\uff0c\u53ef\u62d6\u52a8\u4f4d\u7f6e\uff0c\u53cc\u6307\u7f29\u653e\u8c03\u6574\u5927\u5c0f");
            // The pinch detector resizes the box when the touch began on it in arrangement 0, and
            // zooms otherwise.
            scaleDetector = new ScaleGestureDetector(DualCameraActivity.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    scaling = true;
                    baseScale = layout.pipScale;
                    baseZoom = currentZoom();
                    // Records which camera the pinch started on, so zooming stops if the cameras
                    // are swapped mid-gesture.
                    zoomTarget = layout.dragLocked;
                    stopHint();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (touchOnLayout && layout.layoutMode == 0) {
                        DualCameraLayout.Box box = layout.layoutBox(getWidth(), getHeight());
                        // The scale factor is relative to the previous event, so multiplying the
                        // current scale adds up over the pinch; the box's current center is passed
                        // as the anchor.
                        layout.applyDrag(layout.pipScale * detector.getScaleFactor(),
                                box.left + box.width / 2f, box.top + box.height / 2f, getWidth(), getHeight());
                        cameraService.updateLayout(layout);
                        invalidate();
                    } else if (zoomTarget == layout.dragLocked) {
                        applyZoom(currentZoom() * detector.getScaleFactor());
                    }
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Only a resize is saved; zoom levels are not stored.
                    if (touchOnLayout) {
                        saveSettings();
                    }
                }
            });
            tapDetector = new GestureDetector(DualCameraActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    // Returning true from onDown lets the detector go on to report taps.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // A confirmed single tap fires only after the double-tap timeout; it swaps
                    // when the tap is inside the box and the gesture setting is 1, and never in
                    // arrangement 3.
                    if (!scaling && !dragging && layout.layoutMode != 3) {
                        DualCameraLayout.Box box = layout.layoutBox(getWidth(), getHeight());
                        if (box.contains(event.getX(), event.getY()) && layout.shapeIndex == 1) {
                            swapMainCamera();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    // In arrangement 3 a double tap anywhere swaps; otherwise it must land in the
                    // box with the gesture setting 2.
                    if (layout.layoutMode == 3) {
                        swapMainCamera();
                    } else {
                        DualCameraLayout.Box box = layout.layoutBox(getWidth(), getHeight());
                        if (box.contains(event.getX(), event.getY()) && layout.shapeIndex == 2) {
                            swapMainCamera();
                        }
                    }
                    return true;
                }
            });
        }

        // Pulses the resize hint on the picture-in-picture box once per process.
        public void startHint() {
            // Besides the once-per-process check, it needs a ready, idle camera in arrangement 0
            // and a measured overlay.
            if (hintShown || !cameraReady || isBusyState() || layout.layoutMode != 0 || getWidth() == 0) {
                return;
            }
            hintShown = true;
            hintRunning = true;
            hintAnimator = ValueAnimator.ofFloat(0f, 1f);
            hintAnimator.setDuration(800);
            // Runs back and forth every 800 ms without end; the task posted below stops it after
            // five seconds.
            hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
            hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
            hintAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hintAnimator.addUpdateListener(animation -> {
                hintProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            hintAnimator.start();
            handler.postDelayed(hideHintTask, 5000);
        }

        /**
         * Cancels both the timeout and the animation, and redraws only if the hint was visible.
         */
        public void stopHint() {
            handler.removeCallbacks(hideHintTask);
            if (hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator = null;
            }
            if (hintRunning) {
                hintRunning = false;
                invalidate();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The grid splits the preview into thirds with two vertical and two horizontal lines.
            if (gridOn) {
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(0x73FFFFFF);
                linePaint.setStrokeWidth(Math.max(1, dpToPx(0.5f)));
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), linePaint);
                    canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, linePaint);
                }
            }
            if (!hintRunning || layout.layoutMode != 0) {
                return;
            }
            DualCameraLayout.Box box = layout.layoutBox(getWidth(), getHeight());
            // The corners move outward by up to the smaller of 18dp and 18% of the box's shorter
            // side: for a 300 by 400 px box at density 3 that is 54 px, so 27 px at half progress.
            float shrink = Math.min(dpToPx(18), Math.min(box.width, box.height) * 0.18f) * hintProgress;
            float centerX = box.left + box.width / 2f;
            float centerY = box.top + box.height / 2f;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dpToPx(2.2f));
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setColor(Color.WHITE);
            linePaint.setShadowLayer(dpToPx(3), 0, 0, 0xCC000000);
            float half = dpToPx(8);
            // Two diagonal arrows mark opposite corners, up-left and down-right, around the box's
            // center.
            drawCorner(canvas, centerX - half - shrink, centerY - half - shrink, -1);
            drawCorner(canvas, centerX + half + shrink, centerY + half + shrink, 1);
            linePaint.clearShadowLayer();
        }

        /**
         * Draws a diagonal line with a small right-angle arrowhead at its outer end; direction -1
         * points up-left and 1 down-right.
         */
        public final void drawCorner(Canvas canvas, float cornerX, float cornerY, int direction) {
            float armX = dpToPx(7) * direction;
            float armY = dpToPx(7) * direction;
            float barLength = dpToPx(6) * direction;
            canvas.drawLine(cornerX - armX, cornerY - armY, cornerX + armX, cornerY + armY, linePaint);
            canvas.drawLine(cornerX + armX, cornerY + armY, cornerX + armX - barLength, cornerY + armY, linePaint);
            canvas.drawLine(cornerX + armX, cornerY + armY, cornerX + armX, cornerY + armY - barLength, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While the camera is not ready or a capture, save or countdown is running, touches
            // are consumed and ignored.
            if (!cameraReady || saving || countdownValue > 0 || capturing) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragging = false;
                scaling = false;
                startX = event.getX();
                startY = event.getY();
                downX = startX;
                downY = startY;
                // A drag or resize applies only when the first finger lands inside the box in
                // arrangement 0.
                touchOnLayout = layout.layoutMode == 0
                        && layout.layoutBox(getWidth(), getHeight()).contains(startX, startY);
            }
            // Both detectors see every event, so pinch, tap and drag can be recognized from the
            // same stream.
            scaleDetector.onTouchEvent(event);
            tapDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                    && !scaling && event.getPointerCount() == 1 && touchOnLayout) {
                // A drag begins once the finger is more than 5dp from where it went down.
                if (Math.hypot(event.getX() - startX, event.getY() - startY) > dpToPx(5)) {
                    dragging = true;
                    stopHint();
                }
                if (dragging) {
                    // The offset moves by the change since the last event as a fraction of the
                    // view; 30 px on a 1080 px wide view adds about 0.028, and clampOffset keeps
                    // the box in bounds.
                    layout.clampOffset(layout.offsetX + (event.getX() - downX) / getWidth(),
                            layout.offsetY + (event.getY() - downY) / getHeight(), getWidth(), getHeight());
                    cameraService.updateLayout(layout);
                }
                // Updated on every move, including before the drag starts, so the first 5dp of
                // travel does not make the box jump.
                downX = event.getX();
                downY = event.getY();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // The new position is saved once, when the drag ends or is cancelled.
                if (dragging) {
                    saveSettings();
                }
            }
            return true;
        }
    }
}
