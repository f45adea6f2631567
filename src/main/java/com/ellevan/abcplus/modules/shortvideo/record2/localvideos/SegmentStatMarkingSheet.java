/*
 * Builds a bottom-sheet dialog for tagging stats on one match segment: the user picks a metric,
 * then taps a roster player, and each tap is written at once as a manual tag through
 * PlayerScoreEventStore. Every change of state calls refresh(). It rebuilds the metric highlight,
 * the per-player cards with counts for the selected metric, and the grouped list of tags with
 * minus and plus controls. The shared state is selectedMetric, lastEventId and lastClickTime. The
 * constructor shows the dialog itself. copy() dismisses a showing sheet and rebuilds it with the
 * same selection, undo target and status text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.BasketballPlayerVoiceCommands;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore.RosterPlayer;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Manual stat marking sheet for local playback segments. */
final class SegmentStatMarkingSheet {
  private static final int colorDark = 0xff20242c;
  private static final int colorGray = 0xff929ba9;
  private static final int colorAccent = 0xffff9500;

  private final Activity activity;
  private final String matchId;
  private final String segmentId;
  private final String segmentName;
  private final String sportType;
  private final String homeTeamName;
  private final String awayTeamName;
  private final BottomSheetDialog dialog;
  private final List<RosterPlayer> players;
  /**
   * Holds the metrics in display order and stays parallel to metricViews. refresh() pairs the two
   * lists by index, so a button's position must match its metric's position.
   */
  private final List<Metric> metrics = new ArrayList<>();
  private final List<TextView> metricViews = new ArrayList<>();
  private final LinearLayout playerListLayout;
  private final LinearLayout eventListLayout;
  private final TextView promptView;
  private final TextView statusView;
  private final TextView undoButton;
  /**
   * Always one of the objects in metrics. refresh() compares by identity, so a Metric that is
   * equal but separate would highlight nothing.
   */
  private Metric selectedMetric;
  /**
   * Holds the id of the most recent tag recorded here, which the status-bar undo button removes.
   * It is null when there is nothing to undo.
   */
  private String lastEventId;
  /**
   * Holds the elapsedRealtime of the last accepted player-card tap, which onPlayerTap uses to
   * debounce taps.
   */
  private long lastClickTime;

  /**
   * Returns null when the dialog is not showing. Otherwise it dismisses this sheet and builds a
   * new one, which shows itself from its constructor. It then carries over the selected metric,
   * matched by label, the undo target and the status text. The extra refresh() is needed because
   * the constructor already refreshed before these fields were copied.
   */
  public SegmentStatMarkingSheet copy() {
    if (!dialog.isShowing()) return null;
    dialog.dismiss();
    SegmentStatMarkingSheet next = new SegmentStatMarkingSheet(activity, matchId, segmentId, sportType, segmentName, homeTeamName, awayTeamName);
    for (Metric metric : next.metrics) if (metric.label.equals(selectedMetric.label)) next.selectedMetric = metric;
    next.lastEventId = lastEventId;
    next.statusView.setText(statusView.getText());
    next.refresh();
    return next;
  }

  public SegmentStatMarkingSheet(Activity activity, String matchId, String segmentId, String sportType, String segmentName, String homeTeamName, String awayTeamName) {
    this.activity = activity;
    this.matchId = matchId;
    this.segmentId = segmentId;
    this.homeTeamName = homeTeamName;
    this.awayTeamName = awayTeamName;
    this.sportType = sportType;
    this.segmentName = segmentName;
    // If the match has no stored roster yet, the roster is seeded from the players PlayerManager
    // loads for the activity. That roster is then read back into this list.
    this.players = PlayerScoreEventStore.loadRoster(matchId);
    if (players.isEmpty()) {
      PlayerScoreEventStore.saveRoster(matchId, PlayerManager.loadPlayers(activity));
      players.addAll(PlayerScoreEventStore.loadRoster(matchId));
    }
    // The one-point metric is added for every sport, so index 0 always exists and is the default
    // selection outside basketball.
    metrics.add(new Metric("1分", "score", 1));

    boolean basketball = "basketball".equals(sportType);
    boolean football = "football".equals(sportType);

    if (basketball) {
      metrics.add(new Metric("2分", "score", 2));
      metrics.add(new Metric("3分", "score", 3));

      metrics.add(new Metric("篮板", "rebound", 0));
      metrics.add(new Metric("盖帽", "block", 0));
      metrics.add(new Metric("抢断", "steal", 0));
      metrics.add(new Metric("犯规", "foul", 0));
      metrics.add(new Metric("失误", "turnover", 0));
      metrics.add(new Metric("投篮未进", "miss", 0));
      metrics.add(new Metric("三分未进", "three_miss", 0));
    } else if (football) {
      // 足球场景：使用 BasketballPlayerVoiceCommands 的足球命令
      Map<String, String> footballCommands = BasketballPlayerVoiceCommands.getCommandsForScene(sportType);
      // Each command entry becomes a metric: the key is the label, the value is the stored type,
      // and points are 0. Their order follows the map's iteration order.
      for (Map.Entry<String, String> entry : footballCommands.entrySet()) {
        metrics.add(new Metric(entry.getKey(), entry.getValue(), 0));
      }
    }
    // Basketball starts on index 3, the rebound metric that follows the 1, 2 and 3 point entries.
    // Every other sport starts on the one-point metric.
    selectedMetric = metrics.get(basketball ? 3 : 0);
    boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    dialog = new BottomSheetDialog(activity);
    LinearLayout root = column();
    root.setPadding(dp(20), dp(14), dp(20), dp(16));
    root.setBackground(background(Color.WHITE, 24, 0));

    LinearLayout header = row();
    header.addView(
        text("标记片段数据", 20, colorDark, true),
        new LinearLayout.LayoutParams(0, dp(38), 1));
    TextView close = text("×", 25, colorGray, false);
    close.setGravity(Gravity.CENTER);
    close.setContentDescription("关闭标记");
    header.addView(close, new LinearLayout.LayoutParams(dp(38), dp(38)));
    close.setOnClickListener(this::onCloseClick);
    root.addView(header);

    TextView segment = text(segmentName, 12, colorGray, false);
    segment.setPadding(dp(10), dp(10), dp(10), dp(10));
    segment.setBackground(background(0xfff6f7fa, 10, 0));
    root.addView(segment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    ScrollView scrollView = new ScrollView(activity);
    scrollView.setFillViewport(false);
    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    content.setPadding(0, dp(16), 0, dp(10));
    scrollView.addView(content);

    LinearLayout metricSection = column();
    metricSection.addView(text("①  选择统计维度", 13, colorDark, true));
    GridLayout metricGrid = new GridLayout(activity);
    int metricColumns = landscape ? 3 : 4;
    metricGrid.setColumnCount(metricColumns);
    for (int index = 0; index < metrics.size(); index++) {
      Metric metric = metrics.get(index);
      TextView button = text(metric.label, 12, colorDark, true);
      button.setGravity(Gravity.CENTER);
      // Places item i at row i / columns and column i % columns, with column weight 1. Together
      // with width 0, this spreads the columns evenly. For example, in portrait with 4 columns,
      // index 5 lands at row 1, column 1.
      GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(index / metricColumns), GridLayout.spec(index % metricColumns, 1));
      params.width = 0;
      params.height = dp(40);
      params.setMargins(dp(3), dp(5), dp(3), dp(3));
      metricGrid.addView(button, params);
      metricViews.add(button);
      // Selecting a metric only changes selectedMetric and redraws. Nothing is written to the
      // store.
      button.setOnClickListener(view -> onMetricClick(metric, view));
    }
    metricSection.addView(metricGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    LinearLayout playerSection = column();
    promptView = text("", 13, colorDark, true);
    playerSection.addView(promptView);
    playerListLayout = column();
    playerSection.addView(playerListLayout);
    TextView hint = text("点击球员立即记一次，可连续标记", 11, colorGray, false);
    hint.setPadding(0, dp(10), 0, dp(12));
    hint.setGravity(Gravity.CENTER);
    playerSection.addView(hint);
    eventListLayout = column();
    playerSection.addView(eventListLayout);

    if (landscape) {
      content.addView(metricSection, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
      playerParams.setMarginStart(dp(18));
      content.addView(playerSection, playerParams);
    } else {
      content.addView(metricSection);
      playerSection.setPadding(0, dp(16), 0, 0);
      content.addView(playerSection);
    }
    root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    LinearLayout status = row();
    status.setPadding(dp(12), dp(5), dp(8), dp(5));
    status.setBackground(background(0xfff6f7fa, 10, 0));
    statusView = text("标记会自动保存", 11, colorGray, false);
    undoButton = text("撤回", 12, 0xffde8200, true);
    undoButton.setGravity(Gravity.CENTER);
    status.addView(statusView, new LinearLayout.LayoutParams(0, dp(34), 1));
    status.addView(undoButton, new LinearLayout.LayoutParams(dp(50), dp(34)));
    undoButton.setOnClickListener(this::onUndoClick);
    root.addView(status);

    TextView done = text("完成", 15, Color.WHITE, true);
    done.setGravity(Gravity.CENTER);
    done.setBackground(background(colorAccent, 12, 0));
    LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
    doneParams.topMargin = dp(10);
    root.addView(done, doneParams);
    done.setOnClickListener(this::onDoneClick);

    // The sheet height is capped at 760 dp in portrait or 380 dp in landscape, and at 90% of the
    // screen height. For example, on a 2000 px screen at density 3, dp(760) is 2280, 90% of the
    // screen is 1800, so 1800 wins.
    int maxHeight = Math.min(dp(landscape ? 380 : 760), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90F));
    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
    dialog.setContentView(root);
    dialog.setOnShowListener(dialogInterface -> onDialogShow(landscape, activity, dialogInterface));
    // Fills in the metric highlight, prompt, player cards and event list before the first show.
    refresh();
    dialog.show();
  }

  public static SegmentStatMarkingSheet create(Activity activity, String matchId, String segmentId, String sportType, String segmentName, String homeTeamName, String awayTeamName) {
    return new SegmentStatMarkingSheet(activity, matchId, segmentId, sportType, segmentName, homeTeamName, awayTeamName);
  }

  /** Hides the sheet without clearing manual tags. */
  public void hide() {
    dialog.dismiss();
  }

  /**
   * Converts dp to pixels and rounds to the nearest pixel. For example, at density 2.75, dp(14) =
   * 38.5, which rounds to 39.
   */
  private int dp(int value) {
    return Math.round(value * activity.getResources().getDisplayMetrics().density);
  }

  /**
   * The stroke is always 1 dp wide. Callers pass 0 as the stroke color, which is fully transparent
   * ARGB, to get no visible border.
   */
  private GradientDrawable background(int color, int radius, int stroke) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(dp(radius));
    drawable.setStroke(dp(1), stroke);
    return drawable;
  }

  private TextView text(String value, int sp, int color, boolean bold) {
    TextView view = new TextView(activity);
    view.setText(value);
    // The one-argument setTextSize interprets the value in sp.
    view.setTextSize(sp);
    view.setTextColor(color);
    view.setGravity(Gravity.CENTER_VERTICAL);
    view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    return view;
  }

  private LinearLayout row() {
    LinearLayout row = new LinearLayout(activity);
    row.setGravity(Gravity.CENTER_VERTICAL);
    return row;
  }

  private LinearLayout column() {
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    return column;
  }

  private void onMetricClick(Metric metric, View view) {
    selectedMetric = metric;
    refresh();
  }

  /**
   * Taps on player cards that arrive within 350 ms of the last accepted tap are ignored, so a
   * double tap records only one tag. The plus buttons in the event list are not debounced.
   */
  private void onPlayerTap(RosterPlayer player, View view) {
    long now = SystemClock.elapsedRealtime();
    if (now - lastClickTime < 350) return;
    lastClickTime = now;
    recordMark(player, selectedMetric);
  }

  private void onUndoEventClick(PlayerScoreEventStore.Event event, View view) {
    undoEvent(event.eventId);
  }

  private void onAddEventClick(RosterPlayer player, Metric metric, View view) {
    recordMark(player, metric);
  }

  /**
   * Only when the store reports that the tag was removed does this clear lastEventId (if it
   * pointed at the removed tag), update the status and redraw.
   */
  private void undoEvent(String eventId) {
    if (PlayerScoreEventStore.undoManualTag(matchId, eventId)) {
      if (Objects.equals(lastEventId, eventId)) lastEventId = null;
      statusView.setText("已撤回这次标记");
      refresh();
    }
  }

  private void recordMark(RosterPlayer player, Metric metric) {
    // Remembers the new tag's id so the status-bar undo button removes exactly this tag.
    lastEventId = PlayerScoreEventStore.addManualTag(matchId, player, segmentId, metric.type, metric.points).eventId;
    statusView.setText("已记录 " + player.name + " · " + metric.label + " ＋1");
    refresh();
  }

  private boolean matches(PlayerScoreEventStore.Event event, RosterPlayer player, Metric metric) {
    // Points are compared as well as type, because the 1, 2 and 3 point metrics all share the type
    // "score".
    return player.id.equals(event.playerId) && metric.type.equals(event.type) && metric.points == event.points;
  }

  /**
   * Tags are stored as they are recorded, so closing only dismisses the dialog.
   */
  private void onCloseClick(View view) {
    dialog.dismiss();
  }

  private void onUndoClick(View view) {
    undoEvent(lastEventId);
  }

  private void onDoneClick(View view) {
    dialog.dismiss();
  }

  private void onDialogShow(boolean landscape, Activity activity, DialogInterface dialog) {
    // Looks up the Material bottom-sheet container. Making it transparent lets the root's rounded
    // white background show. Skipping the collapsed state opens the sheet fully expanded.
    FrameLayout sheet = this.dialog.findViewById(R.id.design_bottom_sheet);
    if (sheet != null) {
      sheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
      BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
      behavior.setSkipCollapsed(true);
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    // In landscape the window is at most 680 dp wide and keeps 32 dp free across the screen width.
    if (landscape && this.dialog.getWindow() != null) {
      // For example, a 2400 px wide screen at density 3 gives min(2040, 2304) = 2040 px.
      this.dialog
          .getWindow()
          .setLayout(Math.min(dp(680), activity.getResources().getDisplayMetrics().widthPixels - dp(32)), ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  private void refresh() {
    for (int index = 0; index < metricViews.size(); index++) {
      // Highlights the selected metric's button with an accent border and text color. The others
      // get a plain fill with a transparent border.
      boolean selected = metrics.get(index) == selectedMetric;
      metricViews
          .get(index)
          .setBackground(background(selected ? 0xfffff3e1 : 0xfff5f6f8, 10, selected ? colorAccent : 0));
      metricViews.get(index).setTextColor(selected ? 0xffd98200 : colorDark);
    }
    promptView.setText("②  给谁记一次“" + selectedMetric.label + "”？");
    List<PlayerScoreEventStore.Event> allEvents = PlayerScoreEventStore.getManualTags(matchId, segmentId);
    playerListLayout.removeAllViews();
    // Lists players in the order team 1, team 2, then 0. A player appears under a heading only
    // when its number field equals that value. Those headings use the home name, the away name and
    // a generic label. Groups with no players are skipped.
    String[] teams = new String[] {"1", "2", "0"};
    for (String team : teams) {
      int teamNumber = team.equals("1") ? 1 : team.equals("2") ? 2 : 0;
      List<RosterPlayer> teamPlayers = new ArrayList<>();
      for (RosterPlayer player : players) {
        if (player.number == teamNumber) teamPlayers.add(player);
      }
      if (teamPlayers.isEmpty()) continue;
      TextView title = text(teamNumber == 1 ? homeTeamName : teamNumber == 2 ? awayTeamName : "球员", 11, colorGray, false);
      title.setPadding(0, dp(12), 0, dp(7));
      playerListLayout.addView(title);
      GridLayout grid = new GridLayout(activity);
      grid.setColumnCount(3);
      for (int index = 0; index < teamPlayers.size(); index++) {
        RosterPlayer player = teamPlayers.get(index);
        int count = 0;
        // The count covers only tags for this player that match the selected metric, so switching
        // metrics changes every card's count.
        for (PlayerScoreEventStore.Event event : allEvents) if (matches(event, player, selectedMetric)) count++;
        TextView card = text(player.name + (count > 0 ? "\n已记 " + count + " 次" : "\n＋"), 13, colorDark, true);
        card.setGravity(Gravity.CENTER);
        card.setBackground(background(count > 0 ? 0xfffffaf3 : Color.WHITE, 12, count > 0 ? 0xffffd79e : 0xffe9edf2));
        card.setContentDescription("给" + player.name + "记录" + selectedMetric.label);
        // Lays out a three-column grid of player cards. For example, the fourth player, at index
        // 3, sits at row 1, column 0.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(index / 3), GridLayout.spec(index % 3, 1));
        params.width = 0;
        params.height = dp(70);
        params.setMargins(dp(3), 0, dp(3), dp(6));
        grid.addView(card, params);
        card.setOnClickListener(view -> onPlayerTap(player, view));
      }
      playerListLayout.addView(grid);
    }
    // This message appears only when the whole roster is empty, not when players merely fall
    // outside the three groups.
    if (players.isEmpty()) playerListLayout.addView(text("暂无球员，请先在录像设置中添加球员", 12, colorGray, false));

    eventListLayout.removeAllViews();
    // The header count includes every manual tag in the segment, even ones whose group is skipped
    // below.
    eventListLayout.addView(text("本片段已标记 · " + allEvents.size() + " 次", 11, colorGray, false));
    Map<String, List<PlayerScoreEventStore.Event>> grouped = new LinkedHashMap<>();
    for (PlayerScoreEventStore.Event event : allEvents) {
      // Groups tags by player, type and points. For example, two 2-point scores for player "p7"
      // share the key "p7|score|2". LinkedHashMap keeps the groups in the order they first appear.
      grouped.computeIfAbsent(event.playerId + "|" + event.type + "|" + event.points, key -> new ArrayList<>()).add(event);
    }
    for (List<PlayerScoreEventStore.Event> events : grouped.values()) {
      // Takes the last tag in the group's list order, despite the variable name. The minus button
      // removes that tag, so repeated taps remove the tags from the end of the list backwards.
      PlayerScoreEventStore.Event first = events.get(events.size() - 1);
      Metric metric = null;
      RosterPlayer player = null;
      for (Metric item : metrics) if (item.type.equals(first.type) && item.points == first.points) metric = item;
      for (RosterPlayer item : players) if (item.id.equals(first.playerId)) player = item;
      // Skips groups whose type and points match no metric on this sheet, or whose player is not
      // in the loaded roster.
      if (metric == null || player == null) continue;
      LinearLayout line = row();
      line.addView(
          text(first.playerName + "  " + metric.label, 12, colorDark, false),
          new LinearLayout.LayoutParams(0, dp(38), 1));
      TextView minus = text("−", 20, colorGray, false);
      TextView count = text(String.valueOf(events.size()), 12, colorDark, true);
      TextView plus = text("＋", 18, 0xffdc8700, false);
      for (TextView button : new TextView[] {minus, count, plus}) {
        button.setGravity(Gravity.CENTER);
        line.addView(button, new LinearLayout.LayoutParams(dp(34), dp(38)));
      }
      minus.setContentDescription("撤回" + player.name + metric.label);
      plus.setContentDescription("增加" + player.name + metric.label);
      // Makes effectively final copies because the lambdas below cannot capture player and metric,
      // which the loops reassign.
      RosterPlayer finalPlayer = player;
      Metric finalMetric = metric;
      minus.setOnClickListener(view -> onUndoEventClick(first, view));
      plus.setOnClickListener(view -> onAddEventClick(finalPlayer, finalMetric, view));
      eventListLayout.addView(line);
    }
    // Disables the undo button and dims it to 35% when there is no last tag to remove.
    undoButton.setEnabled(lastEventId != null);
    undoButton.setAlpha(lastEventId == null ? 0.35F : 1F);
  }

  /**
   * Describes one selectable stat: the label shown on buttons, the type stored with each tag, and
   * the points stored with it, which are 0 for metrics that do not score.
   */
  private static final class Metric {
    final String label;
    final String type;
    final int points;

    Metric(String label, String type, int points) {
      this.label = label;
      this.type = type;
      this.points = points;
    }
  }
}
