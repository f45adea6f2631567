/*
 * Fills the view fields of a RecordFragment2 from an inflated view hierarchy and later clears
 * them, following ButterKnife's Unbinder contract. The constructor makes one lookup per field
 * against the source view by resource id. It fails fast if a required view is absent or has the
 * wrong type. unbind then drops the fragment reference and sets each of those fields back to null,
 * in the same order. The two methods share only the target field, which also works as the "still
 * bound" flag, so the order of calls must be construct, then unbind exactly once.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

/**
 * Implementing Unbinder lets the owner hold this object as an Unbinder and release every view
 * reference with one call, without knowing the field list.
 */
public class RecordFragment2_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind reads it to detect a repeated call.
   */
  public RecordFragment2 target;

  /**
   * Must run on the main thread because it touches views. On a normal return, each listed field of
   * target holds a view from source. A missing id or type mismatch throws before later fields are
   * filled, leaving the earlier ones already assigned.
   */
  @UiThread
  public RecordFragment2_ViewBinding(RecordFragment2 target, View source) {
    this.target = target;

    // findRequiredViewAsType looks the id up under source and casts the result to the given class.
    // The "field '...'" text only feeds the exception message that names the field that could not
    // be bound, so it should follow the field name when fields are renamed.
    target.btn_record = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btn_record'", RecordButton.class);
    target.ble_btn = Utils.findRequiredViewAsType(source, R.id.ble_btn, "field 'ble_btn'", Button.class);
    target.flBleScanCapsule = Utils.findRequiredViewAsType(source, R.id.fl_ble_scan_capsule, "field 'flBleScanCapsule'", FrameLayout.class);
    target.ivBleScanRefresh = Utils.findRequiredViewAsType(source, R.id.iv_ble_scan_refresh, "field 'ivBleScanRefresh'", ImageView.class);
    // sv_record is typed as CameraX's PreviewView, so the layout entry with this id must be that
    // class or a subclass, or the type check throws.
    target.sv_record = Utils.findRequiredViewAsType(source, R.id.sv_record, "field 'sv_record'", PreviewView.class);
    target.iv_reset = Utils.findRequiredViewAsType(source, R.id.iv_reset, "field 'iv_reset'", ImageView.class);
    target.iv_finish = Utils.findRequiredViewAsType(source, R.id.iv_finish, "field 'iv_finish'", ImageView.class);
    target.iv_preview = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'iv_preview'", ImageView.class);
    target.iv_change = Utils.findRequiredViewAsType(source, R.id.iv_change, "field 'iv_change'", ImageView.class);
    target.iv_record_back = Utils.findRequiredViewAsType(source, R.id.iv_record_back, "field 'iv_record_back'", ImageView.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    target.tv_tips_time_short = Utils.findRequiredViewAsType(source, R.id.tv_tips_time_short, "field 'tv_tips_time_short'", TextView.class);
    target.tv_record_time = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tv_record_time'", TextView.class);
    target.tvMaxTime = Utils.findRequiredViewAsType(source, R.id.tv_max_time, "field 'tvMaxTime'", TextView.class);
    // findRequiredView skips the type check and returns a plain View. This id comes from
    // cn.goodball.cut.R rather than the app's own R class, and it still has to resolve to a view
    // inside source.
    target.v_line = Utils.findRequiredView(source, cn.goodball.cut.R.id.v_line, "field 'v_line'");
    target.rl_choose = Utils.findRequiredViewAsType(source, R.id.rl_choose, "field 'rl_choose'", RelativeLayout.class);
    target.rl_record = Utils.findRequiredViewAsType(source, R.id.rl_record, "field 'rl_record'", RelativeLayout.class);
    target.rl_cover = Utils.findRequiredViewAsType(source, R.id.rl_cover, "field 'rl_cover'", RelativeLayout.class);
    target.rl_record_time = Utils.findRequiredViewAsType(source, R.id.rl_record_time, "field 'rl_record_time'", RelativeLayout.class);
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
    target.ivPreviewWatermark = Utils.findRequiredViewAsType(source, R.id.iv_preview_watermark, "field 'ivPreviewWatermark'", ImageView.class);
    target.tvCurrentSportScene = Utils.findRequiredViewAsType(source, R.id.tv_current_sport_scene, "field 'tvCurrentSportScene'", TextView.class);
    target.llRecordTopControls = Utils.findRequiredViewAsType(source, R.id.ll_record_top_controls, "field 'llRecordTopControls'", LinearLayout.class);
    target.llPreviewCameraSwitch = Utils.findRequiredViewAsType(source, R.id.ll_preview_camera_switch, "field 'llPreviewCameraSwitch'", LinearLayout.class);
    target.llRecordSettingsToggle = Utils.findRequiredViewAsType(source, R.id.ll_record_settings_toggle, "field 'llRecordSettingsToggle'", LinearLayout.class);
    target.llRecordSettingsDrawer = Utils.findRequiredViewAsType(source, R.id.ll_record_settings_drawer, "field 'llRecordSettingsDrawer'", LinearLayout.class);
    target.llRecordMenuConfig = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_config, "field 'llRecordMenuConfig'", LinearLayout.class);
    target.llRecordMenuCalibration = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_calibration, "field 'llRecordMenuCalibration'", LinearLayout.class);
    target.tvRecordCameraRoleSelector = Utils.findRequiredViewAsType(source, R.id.tv_record_camera_role_selector, "field 'tvRecordCameraRoleSelector'", TextView.class);
    target.llRecordMenuCamera = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_camera, "field 'llRecordMenuCamera'", LinearLayout.class);
    target.llRecordMenuBasketballAi = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_basketball_ai, "field 'llRecordMenuBasketballAi'", LinearLayout.class);
    target.ivRecordMenuBasketballAiSwitch = Utils.findRequiredViewAsType(source, R.id.iv_record_menu_basketball_ai_switch, "field 'ivRecordMenuBasketballAiSwitch'", ImageView.class);
    target.llRecordMenuPowerSaving = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_power_saving, "field 'llRecordMenuPowerSaving'", LinearLayout.class);
    target.ivRecordMenuPowerSavingSwitch = Utils.findRequiredViewAsType(source, R.id.iv_record_menu_power_saving_switch, "field 'ivRecordMenuPowerSavingSwitch'", ImageView.class);
    target.llRecordMenuManualMarker = Utils.findRequiredViewAsType(source, R.id.ll_record_menu_manual_marker, "field 'llRecordMenuManualMarker'", LinearLayout.class);
    target.ivRecordMenuManualMarkerSwitch = Utils.findRequiredViewAsType(source, R.id.iv_record_menu_manual_marker_switch, "field 'ivRecordMenuManualMarkerSwitch'", ImageView.class);
    // Like the other findRequiredView calls below (scrims, status dots, focus indicator, body
    // frame, cover view), this binds an untyped View, so the layout may use any View class for it.
    target.svRecordSettingsDrawer = Utils.findRequiredView(source, R.id.sv_record_settings_drawer, "field 'svRecordSettingsDrawer'");
    target.llRecordSettingsDrawerContent = Utils.findRequiredViewAsType(source, R.id.ll_record_settings_drawer_content, "field 'llRecordSettingsDrawerContent'", LinearLayout.class);
    target.flManualMarkerButton = Utils.findRequiredViewAsType(source, R.id.fl_manual_marker_button, "field 'flManualMarkerButton'", FrameLayout.class);
    target.tvManualMarkerBadge = Utils.findRequiredViewAsType(source, R.id.tv_manual_marker_badge, "field 'tvManualMarkerBadge'", TextView.class);
    target.flRecordVolumeButton = Utils.findRequiredViewAsType(source, R.id.fl_record_volume_button, "field 'flRecordVolumeButton'", FrameLayout.class);
    target.llRecordVolumePanel = Utils.findRequiredViewAsType(source, R.id.ll_record_volume_panel, "field 'llRecordVolumePanel'", LinearLayout.class);
    target.seekRecordVolume = Utils.findRequiredViewAsType(source, R.id.seek_record_volume, "field 'seekRecordVolume'", SeekBar.class);
    target.tvRecordVolumeValue = Utils.findRequiredViewAsType(source, R.id.tv_record_volume_value, "field 'tvRecordVolumeValue'", TextView.class);
    target.vRecordSettingsScrim = Utils.findRequiredView(source, R.id.v_record_settings_scrim, "field 'vRecordSettingsScrim'");
    target.vRecordSettingsControlsScrim = Utils.findRequiredView(source, R.id.v_record_settings_controls_scrim, "field 'vRecordSettingsControlsScrim'");
    target.llPoseGameStatus = Utils.findRequiredViewAsType(source, R.id.ll_pose_game_status, "field 'llPoseGameStatus'", LinearLayout.class);
    target.vPoseGameStatusDot = Utils.findRequiredView(source, R.id.v_pose_game_status_dot, "field 'vPoseGameStatusDot'");
    target.tvPoseGameStatus = Utils.findRequiredViewAsType(source, R.id.tv_pose_game_status, "field 'tvPoseGameStatus'", TextView.class);
    target.tvPreviewSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_preview_subtitle, "field 'tvPreviewSubtitle'", TextView.class);
    target.tvVoiceRecognitionStatus = Utils.findRequiredViewAsType(source, R.id.tv_voice_recognition_status, "field 'tvVoiceRecognitionStatus'", TextView.class);
    // Several fields from here on use the package's own custom view classes; the required-type
    // check means a layout entry of any other class under these ids throws at bind time.
    target.poseSkeletonOverlayView = Utils.findRequiredViewAsType(source, R.id.v_pose_skeleton_overlay, "field 'poseSkeletonOverlayView'", PoseSkeletonOverlayView.class);
    target.basketballShotOverlayView = Utils.findRequiredViewAsType(source, R.id.v_basketball_shot_overlay, "field 'basketballShotOverlayView'", BasketballShotOverlayView.class);
    target.tvBasketballAiDebugInfo = Utils.findRequiredViewAsType(source, R.id.tv_basketball_ai_debug_info, "field 'tvBasketballAiDebugInfo'", TextView.class);
    target.basketballCourtCalibrationOverlayView = Utils.findRequiredViewAsType(source, R.id.v_basketball_court_calibration_overlay, "field 'basketballCourtCalibrationOverlayView'", BasketballCourtManualCalibrationOverlayView.class);
    target.vTapFocusIndicator = Utils.findRequiredView(source, R.id.v_tap_focus_indicator, "field 'vTapFocusIndicator'");
    target.bleScoreboardOverlayView = Utils.findRequiredViewAsType(source, R.id.v_ble_scoreboard_overlay, "field 'bleScoreboardOverlayView'", BleScoreboardOverlayView.class);
    target.bleScorePulseOverlayView = Utils.findRequiredViewAsType(source, R.id.v_ble_score_pulse_overlay, "field 'bleScorePulseOverlayView'", BleScorePulseOverlayView.class);
    target.llPreviewRecordInfo = Utils.findRequiredViewAsType(source, R.id.ll_preview_record_info, "field 'llPreviewRecordInfo'", LinearLayout.class);
    target.tvPreviewRecordTimer = Utils.findRequiredViewAsType(source, R.id.tv_preview_record_timer, "field 'tvPreviewRecordTimer'", TextView.class);
    target.tvPreviewRecordSize = Utils.findRequiredViewAsType(source, R.id.tv_preview_record_size, "field 'tvPreviewRecordSize'", TextView.class);
    target.tvPreviewRecordStorage = Utils.findRequiredViewAsType(source, R.id.tv_preview_record_storage, "field 'tvPreviewRecordStorage'", TextView.class);
    target.llMultiCameraStatus = Utils.findRequiredViewAsType(source, R.id.ll_multi_camera_status, "field 'llMultiCameraStatus'", LinearLayout.class);
    target.vMultiCameraStatusDot = Utils.findRequiredView(source, R.id.v_multi_camera_status_dot, "field 'vMultiCameraStatusDot'");
    target.tvMultiCameraStatus = Utils.findRequiredViewAsType(source, R.id.tv_multi_camera_status, "field 'tvMultiCameraStatus'", TextView.class);
    target.rlJumpRopeOverlay = Utils.findRequiredViewAsType(source, R.id.rl_jump_rope_overlay, "field 'rlJumpRopeOverlay'", RelativeLayout.class);
    target.vJumpRopeBodyFrame = Utils.findRequiredView(source, R.id.v_jump_rope_body_frame, "field 'vJumpRopeBodyFrame'");
    target.tvJumpRopeTitle = Utils.findRequiredViewAsType(source, R.id.tv_jump_rope_title, "field 'tvJumpRopeTitle'", TextView.class);
    target.tvJumpRopeStatus = Utils.findRequiredViewAsType(source, R.id.tv_jump_rope_status, "field 'tvJumpRopeStatus'", TextView.class);
    target.tvJumpRopeCount = Utils.findRequiredViewAsType(source, R.id.tv_jump_rope_count, "field 'tvJumpRopeCount'", TextView.class);
    target.tvJumpRopeTimer = Utils.findRequiredViewAsType(source, R.id.tv_jump_rope_timer, "field 'tvJumpRopeTimer'", TextView.class);
    target.tvJumpRopeCountdown = Utils.findRequiredViewAsType(source, R.id.tv_jump_rope_countdown, "field 'tvJumpRopeCountdown'", TextView.class);
    target.ll_change = Utils.findRequiredViewAsType(source, R.id.ll_change, "field 'll_change'", LinearLayout.class);
    target.llRightContainer = Utils.findRequiredViewAsType(source, R.id.ll_right_container, "field 'llRightContainer'", LinearLayout.class);
    target.ll_mine = Utils.findRequiredViewAsType(source, R.id.ll_mine, "field 'll_mine'", LinearLayout.class);
    target.ll_setting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'll_setting'", LinearLayout.class);
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    // The field name and the resource id differ here: rv_record is bound from R.id.myrecycleview,
    // so renaming the id must be mirrored on this line even though the field name does not mention
    // it.
    target.rv_record = Utils.findRequiredViewAsType(source, R.id.myrecycleview, "field 'rv_record'", RecyclerView.class);
    // Last lookup; once it succeeds, every field that unbind clears has been assigned.
    target.coverView = Utils.findRequiredView(source, R.id.cover_view, "field 'coverView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so the fields can still be cleared after this.target is nulled two lines
    // below.
    RecordFragment2 target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before the fields are cleared is what makes the check above reject a
    // repeat call, and it also drops this binder's own hold on the fragment.
    this.target = null;

    // Each field set in the constructor is reset here in the same order. A field added to the
    // constructor needs a matching line in this list, or the fragment keeps that view alive after
    // unbinding.
    target.btn_record = null;
    target.ble_btn = null;
    target.flBleScanCapsule = null;
    target.ivBleScanRefresh = null;
    target.sv_record = null;
    target.iv_reset = null;
    target.iv_finish = null;
    target.iv_preview = null;
    target.iv_change = null;
    target.iv_record_back = null;
    target.tv_tips = null;
    target.tv_tips_time_short = null;
    target.tv_record_time = null;
    target.tvMaxTime = null;
    target.v_line = null;
    target.rl_choose = null;
    target.rl_record = null;
    target.rl_cover = null;
    target.rl_record_time = null;
    target.rl_root = null;
    target.ivPreviewWatermark = null;
    target.tvCurrentSportScene = null;
    target.llRecordTopControls = null;
    target.llPreviewCameraSwitch = null;
    target.llRecordSettingsToggle = null;
    target.llRecordSettingsDrawer = null;
    target.llRecordMenuConfig = null;
    target.llRecordMenuCalibration = null;
    target.tvRecordCameraRoleSelector = null;
    target.llRecordMenuCamera = null;
    target.llRecordMenuBasketballAi = null;
    target.ivRecordMenuBasketballAiSwitch = null;
    target.llRecordMenuPowerSaving = null;
    target.ivRecordMenuPowerSavingSwitch = null;
    target.llRecordMenuManualMarker = null;
    target.ivRecordMenuManualMarkerSwitch = null;
    target.svRecordSettingsDrawer = null;
    target.llRecordSettingsDrawerContent = null;
    target.flManualMarkerButton = null;
    target.tvManualMarkerBadge = null;
    target.flRecordVolumeButton = null;
    target.llRecordVolumePanel = null;
    target.seekRecordVolume = null;
    target.tvRecordVolumeValue = null;
    target.vRecordSettingsScrim = null;
    target.vRecordSettingsControlsScrim = null;
    target.llPoseGameStatus = null;
    target.vPoseGameStatusDot = null;
    target.tvPoseGameStatus = null;
    target.tvPreviewSubtitle = null;
    target.tvVoiceRecognitionStatus = null;
    target.poseSkeletonOverlayView = null;
    target.basketballShotOverlayView = null;
    target.tvBasketballAiDebugInfo = null;
    target.basketballCourtCalibrationOverlayView = null;
    target.vTapFocusIndicator = null;
    target.bleScoreboardOverlayView = null;
    target.bleScorePulseOverlayView = null;
    target.llPreviewRecordInfo = null;
    target.tvPreviewRecordTimer = null;
    target.tvPreviewRecordSize = null;
    target.tvPreviewRecordStorage = null;
    target.llMultiCameraStatus = null;
    target.vMultiCameraStatusDot = null;
    target.tvMultiCameraStatus = null;
    target.rlJumpRopeOverlay = null;
    target.vJumpRopeBodyFrame = null;
    target.tvJumpRopeTitle = null;
    target.tvJumpRopeStatus = null;
    target.tvJumpRopeCount = null;
    target.tvJumpRopeTimer = null;
    target.tvJumpRopeCountdown = null;
    target.ll_change = null;
    target.llRightContainer = null;
    target.ll_mine = null;
    target.ll_setting = null;
    target.ll_video = null;
    target.rv_record = null;
    // After this last assignment the fragment holds no view bound by this class, so its code that
    // can run after unbind must null-check these fields.
    target.coverView = null;
  }
}
