/*
 * Switches a video detail screen between its portrait layout and a landscape split, where the
 * player and speed controls take the left half and the other panels take the right half. The
 * constructor keeps copies of the original RelativeLayout params of player-related views and the
 * original text sizes of chosen TextViews, so portrait can be rebuilt from them. updateLayout runs
 * on every root layout change and, forced and posted, whenever the player reports a new display
 * size. It skips the pass unless orientation, root size or aspect ratio changed. After placing
 * views it moves the merge title, resets the grid span count, and finally runs resizeCallback.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.widget.SegmentGSYVideoPlayer;

import java.util.IdentityHashMap;
import java.util.Map;

final class VideoDetailLayoutController {
  public final View rootView;
  public final RecyclerView recyclerView;
  public final Runnable resizeCallback;
  public final View blankCover;
  public final SegmentGSYVideoPlayer player;
  /**
   * The map is keyed by view identity, and its values are copies of the params, so later
   * setLayoutParams calls leave the saved portrait params unchanged.
   */
  public final Map<View, RelativeLayout.LayoutParams> paramsByView = new IdentityHashMap<>();
  public final Map<TextView, Float> textSizeByView = new IdentityHashMap<>();
  /**
   * Only views that exist and have RelativeLayout params are saved; any others are never
   * repositioned by updateLayout.
   */
  public final int[] playerRelatedIds = {
      R.id.detail_player,
      R.id.layout_detail_speed_controls,
      R.id.tab_layout,
      R.id.ll_tab_video,
      R.id.ll_tab_data,
      R.id.ll_tab_ai,
      R.id.fl_go_fine_clip_container,
      R.id.layout_only_marker_detail_loading
  };
  public ViewGroup markerGroupParent;
  public LinearLayout.LayoutParams markerGroupParams;
  public int markerGroupIndex;
  /**
   * Null until the first pass that runs, so that pass always counts as an orientation change.
   */
  public Boolean landscapeCache;
  public int lastWidth;
  public int lastHeight;
  public float lastAspectRatio;

  public VideoDetailLayoutController(View rootView, RecyclerView recyclerView, Runnable resizeCallback) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.resizeCallback = resizeCallback;
    // Added at child index 0 so it is drawn beneath the other children; it stays zero-sized until
    // updateLayout gives it the left half.
    blankCover = new View(rootView.getContext());
    blankCover.setBackgroundColor(0xfff5f7fb);
    blankCover.setVisibility(View.GONE);
    ((ViewGroup) rootView).addView(blankCover, 0, new RelativeLayout.LayoutParams(0, 0));
    player = rootView.findViewById(R.id.detail_player);
    // Posted so the refresh runs after the current layout pass, and forced so the size and aspect
    // cache cannot skip it.
    player.setOnDisplaySizeChanged(() -> postRefresh(rootView));
    for (int id : playerRelatedIds) {
      View view = rootView.findViewById(id);
      if (view != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
        paramsByView.put(view, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams)
            view.getLayoutParams()));
      }
    }
    for (int id : new int[] {
        R.id.btn_go_fine_clip,
        R.id.tv_go_fine_clip_subtitle,
        R.id.tv_marker_record_count,
        R.id.tv_marker_select_action,
        R.id.tv_marker_selection_done
    }) {
      View view = rootView.findViewById(id);
      if (view instanceof TextView) {
        TextView textView = (TextView) view;
        textSizeByView.put(textView, textView.getTextSize());
      }
    }
    // Walks the container recursively; TextViews already recorded by the loop above are simply
    // overwritten with the same size.
    recordTextSizes(rootView.findViewById(R.id.fl_go_fine_clip_container));
    // Fires on every layout change but is not forced, so the cache check in updateLayout keeps
    // repeated passes cheap.
    rootView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) ->
        updateLayout(false));
  }

  public boolean isLandscape() {
    return rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /** In landscape the player sits on the left half and the remaining panels on the right half. */
  public void updateLayout(boolean force) {
    int screenW = rootView.getWidth();
    int screenH = rootView.getHeight();
    // Before the first layout the root has zero size; returning before the cache is written lets
    // the next layout change try again.
    if (screenW == 0 || screenH == 0) return;
    boolean landscape = isLandscape();
    float aspectRatio = player.getDisplayAspectRatio();
    if (!force && landscapeCache != null && landscapeCache == landscape
        && lastWidth == screenW && lastHeight == screenH
        && Math.abs(lastAspectRatio - aspectRatio) < 0.001f) {
      return;
    }
    // Read before landscapeCache is overwritten; it gates the card visibility reset and the grid
    // rebuild below.
    boolean orientationChanged = landscapeCache == null || landscapeCache != landscape;
    landscapeCache = landscape;
    lastWidth = screenW;
    lastHeight = screenH;
    lastAspectRatio = aspectRatio;
    View goFineContainer = rootView.findViewById(R.id.fl_go_fine_clip_container);
    // Example with a 2400 px wide root at density 3: leftWidth 1200, contentPadding 48, playerW
    // 1152 and rightW 1200.
    int leftWidth = screenW / 2;
    int contentPadding = dpToPx(16);
    int playerW = Math.max(1, leftWidth - contentPadding);
    int rightW = screenW - leftWidth;
    int topPadding = dpToPx(48);
    int speedH = dpToPx(34);
    int availableH = Math.max(1, screenH - speedH - topPadding);
    // Continuing with screenH 1080: topPadding 144 and speedH 102 give availableH 834. At a 16:9
    // ratio playerH is 648, and playerTop = 144 + (1080 - 144 - 648 - 102) / 2 = 237. A ratio of 0
    // makes the division infinite, so Math.round yields Integer.MAX_VALUE and availableH is used
    // instead.
    int playerH = Math.min(availableH, Math.round(playerW / aspectRatio));
    int playerTop = topPadding + Math.max(0, (screenH - topPadding - playerH - speedH) / 2);
    // The cover is sized on every pass but shown only in landscape.
    RelativeLayout.LayoutParams blankLp = new RelativeLayout.LayoutParams(leftWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    blankLp.addRule(RelativeLayout.ALIGN_PARENT_START);
    blankCover.setLayoutParams(blankLp);
    blankCover.setVisibility(landscape ? View.VISIBLE : View.GONE);

    for (Map.Entry<View, RelativeLayout.LayoutParams> entry : paramsByView.entrySet()) {
      View view = entry.getKey();
      // In portrait each view gets a fresh copy of its saved params, which restores the original
      // layout.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(entry.getValue());
      if (landscape) {
        // This is the landscape default for the other views, a full-height right column; the
        // player and speed-control branches replace it.
        lp = new RelativeLayout.LayoutParams(rightW, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (view.getId() == R.id.detail_player) {
          lp = new RelativeLayout.LayoutParams(playerW, playerH);
          lp.addRule(RelativeLayout.ALIGN_PARENT_START);
          lp.setMarginStart(contentPadding);
          lp.topMargin = playerTop;
          view.setBackgroundColor(0xfff5f7fb);
        } else if (view.getId() == R.id.layout_detail_speed_controls) {
          lp = new RelativeLayout.LayoutParams(playerW, speedH);
          // Placing the speed controls below the player makes them follow playerTop.
          lp.addRule(RelativeLayout.BELOW, R.id.detail_player);
          lp.addRule(RelativeLayout.ALIGN_PARENT_START);
          lp.setMarginStart(contentPadding);
        } else if (view == goFineContainer) {
          lp.height = dpToPx(62);
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (view.getId() == R.id.tab_layout) {
          lp.height = 0;
        } else if (view.getId() != R.id.layout_only_marker_detail_loading) {
          lp.bottomMargin = goFineContainer != null && goFineContainer.getVisibility() == View.VISIBLE
              ? dpToPx(62)
              : 0;
        }
      }
      view.setLayoutParams(lp);
    }
    if (goFineContainer != null) {
      // Padding is 8/8/8/10 dp in landscape and 16/16/16/18 dp in portrait.
      goFineContainer.setPadding(dpToPx(landscape ? 8 : 16), dpToPx(landscape ? 8 : 16),
          dpToPx(landscape ? 8 : 16), dpToPx(landscape ? 10 : 18));
      if (goFineContainer instanceof LinearLayout) {
        // Each direct child is set to 44 dp in landscape or 54 dp in portrait, but only when the
        // container is a LinearLayout.
        for (int i = 0; i < ((LinearLayout) goFineContainer).getChildCount(); i++) {
          View child = ((LinearLayout) goFineContainer).getChildAt(i);
          ViewGroup.LayoutParams lp = child.getLayoutParams();
          lp.height = dpToPx(landscape ? 44 : 54);
          child.setLayoutParams(lp);
        }
      }
    }
    for (Map.Entry<TextView, Float> entry : textSizeByView.entrySet()) {
      TextView textView = entry.getKey();
      float size = entry.getValue();
      if (landscape) {
        // Landscape only shrinks text: a saved 48 px size with a scaledDensity of 3 is capped at
        // 39 px. Portrait restores the saved size.
        size = Math.min(size, 13f * rootView.getResources().getDisplayMetrics().scaledDensity);
      }
      // Pixel units are used because the saved sizes came from getTextSize, which returns pixels.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    View markerCount = rootView.findViewById(R.id.tv_marker_record_count);
    if (markerCount != null) markerCount.setVisibility(landscape ? View.GONE : View.VISIBLE);
    View selectionBar = rootView.findViewById(R.id.ll_marker_selection_bar);
    boolean rowSelectionBar = selectionBar instanceof LinearLayout;
    if (rowSelectionBar) {
      ((LinearLayout) selectionBar).setGravity(Gravity.CENTER_VERTICAL
          | (landscape ? Gravity.END : Gravity.START));
    }
    View mergeTitle = rootView.findViewById(R.id.tv_marker_group_merge_title);
    View mergePanel = rootView.findViewById(R.id.ll_marker_group_merge_chip_container);
    if (mergeTitle instanceof TextView && mergePanel != null && mergePanel.getParent() instanceof View) {
      View parentCard = (View) mergePanel.getParent();
      // The title's original parent, index and params are captured once, on the first pass where
      // they are available, and are used to restore it in portrait.
      if (markerGroupParent == null && mergeTitle.getParent() instanceof ViewGroup
          && mergeTitle.getLayoutParams() instanceof LinearLayout.LayoutParams) {
        markerGroupParent = (ViewGroup) mergeTitle.getParent();
        markerGroupIndex = markerGroupParent.indexOfChild(mergeTitle);
        markerGroupParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) mergeTitle.getLayoutParams());
      }
      // In landscape the title moves to the front of the selection bar, with weight 1 and a 28 dp
      // height.
      if (landscape && rowSelectionBar && mergeTitle.getParent() != selectionBar) {
        ((ViewGroup) mergeTitle.getParent()).removeView(mergeTitle);
        ((LinearLayout) selectionBar).addView(mergeTitle, 0, new LinearLayout.LayoutParams(
            0, dpToPx(28), 1f));
      } else if (!landscape && markerGroupParent != null && mergeTitle.getParent() != markerGroupParent) {
        ((ViewGroup) mergeTitle.getParent()).removeView(mergeTitle);
        markerGroupParent.addView(mergeTitle,
            Math.min(markerGroupIndex, markerGroupParent.getChildCount()), markerGroupParams);
      }
      // In landscape the title takes on the visibility of its original parent.
      mergeTitle.setVisibility(landscape && markerGroupParent != null
          ? markerGroupParent.getVisibility() : View.VISIBLE);
      // Resetting the card only when the orientation changes keeps a toggle made through the title
      // across passes in the same orientation.
      if (orientationChanged) parentCard.setVisibility(landscape ? View.GONE : View.VISIBLE);
      TextView title = (TextView) mergeTitle;
      // Stripping the marker first stops repeated passes from stacking it.
      String text = title.getText().toString().replace(" ▾", "");
      title.setText(landscape ? text + " ▾" : text);
      mergeTitle.setOnClickListener(landscape ? v -> toggleVisibility(parentCard, v) : null);
      mergeTitle.setMinimumHeight(dpToPx(landscape ? 28 : 0));
    }
    // The span count becomes 1 in landscape and 2 in portrait. The adapter is detached and the
    // pool cleared so item views are recreated for the new span, and the saved scroll state is
    // restored afterwards.
    if (orientationChanged && recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      Parcelable state = layoutManager.onSaveInstanceState();
      layoutManager.setSpanCount(landscape ? 1 : 2);
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      recyclerView.setAdapter(null);
      recyclerView.getRecycledViewPool().clear();
      recyclerView.setAdapter(adapter);
      layoutManager.onRestoreInstanceState(state);
    }
    if (resizeCallback != null) resizeCallback.run();
  }

  /**
   * Recursively records the current pixel text size of every TextView in the subtree.
   */
  public final void recordTextSizes(View view) {
    if (view instanceof TextView) textSizeByView.put((TextView) view, ((TextView) view).getTextSize());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) recordTextSizes(((ViewGroup) view).getChildAt(i));
    }
  }

  /**
   * Rounds to the nearest pixel, e.g. 62 dp at density 2.75 is 170.5, which rounds to 171.
   */
  public final int dpToPx(int dp) {
    return Math.round(dp * rootView.getResources().getDisplayMetrics().density);
  }

  /**
   * Anything that is not VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
   */
  public static void toggleVisibility(View target, View toggle) { target.setVisibility(target.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE); }
  public final void refreshLayout() { updateLayout(true); }
  public final void postRefresh(View root) { root.post(this::refreshLayout); }
}
