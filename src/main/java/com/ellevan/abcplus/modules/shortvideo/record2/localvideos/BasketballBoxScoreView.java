/*
 * Builds a box-score table from a list of player stats: players are split by rosterGroup into
 * home, away and ungrouped sections, and each section is a white rounded card with a fixed
 * player-name column beside a horizontally scrolling grid of stat columns. The stat columns come
 * from SportStatsSchema for the sport, and an optional score header on top sums player scores
 * unless overrides are set. Every section's scroll view is kept in scrollViews, and scrolling one
 * table moves the others to the same horizontal offset. setPlayerStats rebuilds the whole view,
 * setCompact re-runs it with smaller rows and restores the offset, and createPoster passes the
 * same data to BasketballStatsPoster.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.PlayerStatColumn;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SportStatsSchema;

import java.util.ArrayList;
import java.util.List;

public final class BasketballBoxScoreView extends LinearLayout {

    /**
     * Heights in dp used when compact is false; in compact mode getHeaderHeight and getRowHeight
     * return 36 and 42 instead.
     */
    public static final int ROW_HEIGHT_DP = 56;
    public static final int HEADER_HEIGHT_DP = 48;
    public static final int PLAYER_COLUMN_WIDTH_DP = 96;

    public final String sport;
    /**
     * Resolved once in the constructor, so header labels, cell values and cell widths in
     * addTeamSection and buildRow all index this same array.
     */
    public final PlayerStatColumn[] columns;
    /**
     * Holds one scroll view per section built by the latest setPlayerStats; it is cleared on each
     * rebuild so syncing only reaches views that are still attached.
     */
    public final List<HorizontalScrollView> scrollViews = new ArrayList<>();
    /**
     * Copy of the last list given to setPlayerStats; setCompact and createPoster read it.
     */
    public final List<BasketballPlayerStats> players = new ArrayList<>();

    public String homeTeamName;
    public String awayTeamName;
    public String posterTitle = "篮球技术统计";
    /**
     * A null override means the header uses the summed player scores; setScoreOverride sets both
     * overrides at once.
     */
    public Integer homeScoreOverride;
    public Integer awayScoreOverride;
    public boolean compact;

    public BasketballBoxScoreView(Context context) {
        this(context, "basketball");
    }

    public BasketballBoxScoreView(Context context, String sport) {
        super(context);
        this.sport = sport;
        // The sport is final and its columns are fixed here, so showing another sport needs a new
        // view.
        this.columns = SportStatsSchema.getColumnsForSport(sport);
        setOrientation(VERTICAL);
    }

    public void setPlayerStats(List<BasketballPlayerStats> list, String homeTeam, String awayTeam) {
        // Every call rebuilds from scratch, and the score header must be added before any section
        // so that it becomes the first child.
        removeAllViews();
        scrollViews.clear();
        players.clear();
        players.addAll(list);

        this.homeTeamName = homeTeam;
        this.awayTeamName = awayTeam;

        List<BasketballPlayerStats> homePlayers = new ArrayList<>();
        List<BasketballPlayerStats> awayPlayers = new ArrayList<>();
        List<BasketballPlayerStats> unknownPlayers = new ArrayList<>();

        // Group 1 goes to home, 2 to away, and any other value ends up ungrouped.
        for (BasketballPlayerStats player : list) {
            if (player.rosterGroup == 1) {
                homePlayers.add(player);
            } else if (player.rosterGroup == 2) {
                awayPlayers.add(player);
            } else {
                unknownPlayers.add(player);
            }
        }

        // Because the header becomes the first child, the first section card sees getChildCount()
        // > 0 and gets a top margin under it.
        addScoreHeader(homePlayers, awayPlayers);

        if (!homePlayers.isEmpty()) {
            addTeamSection(homeTeam, homePlayers, Color.rgb(222, 130, 52));
        }
        if (!awayPlayers.isEmpty()) {
            addTeamSection(awayTeam, awayPlayers, Color.rgb(64, 124, 185));
        }
        if (!unknownPlayers.isEmpty()) {
            // The first title is used when no player is grouped at all; the second is used when
            // ungrouped players appear next to team sections. Both cases use the home accent
            // colour.
            String title = homePlayers.isEmpty() && awayPlayers.isEmpty() ? "球员数据" : "未分组球员";
            addTeamSection(title, unknownPlayers, Color.rgb(222, 130, 52));
        }
    }

    // 顶部比分卡片：「主队 比分:客队」，主队用暖橙，客队用淡蓝。
    public final void addScoreHeader(List<BasketballPlayerStats> homePlayers, List<BasketballPlayerStats> awayPlayers) {
        // No header when there are no grouped players and no home override; only the home override
        // is checked here, and setScoreOverride fills both.
        if (homePlayers.isEmpty() && awayPlayers.isEmpty() && homeScoreOverride == null) return;

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        int headerPadding = toPx(8);
        header.setPadding(0, headerPadding, 0, headerPadding);

        // Both team names take weight 1 with width 0, so they split the space left after the score
        // in the middle.
        TextView homeName = createTextCell(homeTeamName, 14, Color.WHITE, true);
        homeName.setSingleLine(true);
        LinearLayout.LayoutParams homeNameParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        header.addView(homeName, homeNameParams);

        // Example: home players with 12 and 9 points give 21, and an away override of 18 gives the
        // text "21:18".
        int homeScore = homeScoreOverride != null ? homeScoreOverride : sumScores(homePlayers);
        int awayScore = awayScoreOverride != null ? awayScoreOverride : sumScores(awayPlayers);
        String scoreText = String.valueOf(homeScore) + ":" + awayScore;
        SpannableString spannable = new SpannableString(scoreText);
        // For "21:18" the home span covers indexes 0 to 2, and the away span starts at 3 after the
        // colon, so the colon keeps the cell's white base colour.
        spannable.setSpan(
                new ForegroundColorSpan(Color.rgb(222, 130, 52)),
                0,
                String.valueOf(homeScore).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new ForegroundColorSpan(Color.rgb(64, 124, 185)),
                String.valueOf(homeScore).length() + 1,
                scoreText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        TextView score = createTextCell(scoreText, 32, Color.WHITE, true);
        score.setText(spannable);
        score.setSingleLine(true);
        score.setMinWidth(toPx(112));
        score.setMaxWidth(toPx(160));
        // The score shrinks from 32 sp down to 20 sp in 1 sp steps, so large scores fit inside the
        // 112 to 160 dp width range.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                score,
                20,
                32,
                1,
                TypedValue.COMPLEX_UNIT_SP
        );
        header.addView(score, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                toPx(54)
        ));

        TextView awayName = createTextCell(awayTeamName, 14, Color.WHITE, true);
        awayName.setSingleLine(true);
        LinearLayout.LayoutParams awayNameParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        header.addView(awayName, awayNameParams);
        addView(header);
    }

    public final void addTeamSection(String teamName, List<BasketballPlayerStats> teamPlayers, int accentColor) {
        LinearLayout sectionCard = new LinearLayout(getContext());
        sectionCard.setOrientation(VERTICAL);
        sectionCard.setPadding(toPx(10), toPx(6), toPx(10), toPx(10));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.WHITE);
        cardBackground.setCornerRadius(toPx(12));
        sectionCard.setBackground(cardBackground);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The margin is added only when something is already above this card, so the first child
        // has no gap at the top.
        if (getChildCount() > 0) {
            cardParams.topMargin = toPx(12);
        }
        addView(sectionCard, cardParams);

        LinearLayout teamHeader = new LinearLayout(getContext());
        teamHeader.setGravity(Gravity.CENTER_VERTICAL);
        TextView teamTitle = createTextCell(teamName, 16, Color.rgb(31, 43, 62), true);
        teamTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        teamHeader.addView(teamTitle, new LinearLayout.LayoutParams(
                0,
                toPx(44),
                1f
        ));
        // The meta line always shows the summed player scores, even when a score override is set,
        // followed by the player count.
        TextView teamMeta = createTextCell("球员得分 " + sumScores(teamPlayers) + " · " + teamPlayers.size() + "名球员", 11, Color.rgb(122, 135, 155), false);
        teamHeader.addView(teamMeta);
        sectionCard.addView(teamHeader);

        LinearLayout teamBody = new LinearLayout(getContext());
        teamBody.setOrientation(HORIZONTAL);
        teamBody.setGravity(Gravity.TOP);

        // The name column sits outside the scroll view so names stay visible while stats scroll.
        // Its header and rows use the same heights as buildRow so that the rows line up.
        LinearLayout fixedColumn = new LinearLayout(getContext());
        fixedColumn.setOrientation(VERTICAL);
        TextView playerHeader = createTextCell("球员", 12, Color.rgb(31, 43, 62), true);
        playerHeader.setBackgroundColor(Color.rgb(237, 241, 247));
        playerHeader.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        fixedColumn.addView(playerHeader, new LinearLayout.LayoutParams(
                toPx(PLAYER_COLUMN_WIDTH_DP),
                toPx(getHeaderHeight())
        ));

        LinearLayout scrollContent = new LinearLayout(getContext());
        scrollContent.setOrientation(VERTICAL);

        String[] headers = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            headers[i] = columns[i].label();
        }
        LinearLayout headerRow = buildRow(headers, true, 0, accentColor);
        scrollContent.addView(headerRow);

        // The same index i sets the banding of the name cell and of its stat row, so both halves
        // of a row share one background.
        for (int i = 0; i < teamPlayers.size(); i++) {
            BasketballPlayerStats item = teamPlayers.get(i);
            String playerLabel = item.playerName;
            // The shirt number goes on a second line; createTextCell allows at most two lines, so
            // a name that wraps is cut off with an ellipsis.
            if (!TextUtils.isEmpty(item.number)) {
                playerLabel += "\n#" + item.number;
            }
            TextView playerCell = createTextCell(playerLabel, 13, Color.rgb(32, 44, 64), true);
            playerCell.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            playerCell.setBackgroundColor(rowBackground(i));
            fixedColumn.addView(playerCell, new LinearLayout.LayoutParams(
                    toPx(PLAYER_COLUMN_WIDTH_DP),
                    toPx(getRowHeight())
            ));

            String[] values = new String[columns.length];
            for (int j = 0; j < columns.length; j++) {
                values[j] = columns[j].format(item);
            }
            scrollContent.addView(buildRow(values, false, i, accentColor));
        }

        teamBody.addView(fixedColumn, new LinearLayout.LayoutParams(
                toPx(PLAYER_COLUMN_WIDTH_DP),
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.addView(scrollContent);
        // Any scroll of this table is forwarded to syncScrollOthers, which copies the offset to
        // the other sections.
        scrollView.setOnScrollChangeListener((value, scrollX, scrollY, oldScrollX, oldScrollY) -> syncScrollOthers(value, scrollX, scrollY, oldScrollX, oldScrollY));
        scrollViews.add(scrollView);
        teamBody.addView(scrollView, new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        ));

        sectionCard.addView(teamBody, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    public final LinearLayout buildRow(String[] values, boolean isHeader, int rowIndex, int accentColor) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setBackgroundColor(isHeader ? Color.rgb(237, 241, 247) : rowBackground(rowIndex));

        for (int i = 0; i < values.length; i++) {
            // The first stat column is stressed in body rows with 19 sp bold text in the team
            // accent colour; header cells are 11 sp bold.
            int textSizeSp = isHeader ? 11 : (i == 0 ? 19 : 13);
            boolean bold = isHeader || i == 0;
            int textColor = (isHeader || i != 0) ? Color.rgb(31, 43, 62) : accentColor;
            TextView cell = createTextCell(values[i], textSizeSp, textColor, bold);
            // Each cell width comes from its column's widthDp, so columns keep the same width in
            // header and body rows and stay aligned down the table.
            int width = toPx(columns[i].widthDp());
            int height = toPx(isHeader ? getHeaderHeight() : getRowHeight());
            row.addView(cell, new LinearLayout.LayoutParams(width, height));
        }
        return row;
    }

    public final int rowBackground(int index) {
        // Even indexes are white and odd ones light grey, so index 0 is white and index 1 is grey.
        return index % 2 == 0 ? Color.WHITE : Color.rgb(247, 249, 252);
    }

    public final TextView createTextCell(String text, int textSizeSp, int color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // The single-argument setTextSize takes sp units.
        textView.setTextSize(textSizeSp);
        textView.setTextColor(color);
        textView.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(2);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textView.setPadding(toPx(8), 0, toPx(8), 0);
        return textView;
    }

    public final int sumScores(List<BasketballPlayerStats> list) {
        int total = 0;
        for (BasketballPlayerStats item : list) {
            total += item.score;
        }
        return total;
    }

    public final int toPx(int dp) {
        // Example: at density 2.75, 56 dp gives 154 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Only the X offset is copied. A view that already sits at scrollX is skipped, which ends the
     * echo when the views it moves fire this listener in turn.
     */
    public final void syncScrollOthers(View source, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        for (HorizontalScrollView item : scrollViews) {
            if (item != source && item.getScrollX() != scrollX) {
                item.scrollTo(scrollX, 0);
            }
        }
    }

    /**
     * Only the X offset is set; Y is always 0 for these horizontal scrollers.
     */
    public static void setScrollPosition(HorizontalScrollView scrollView, int targetX) {
        scrollView.scrollTo(targetX, 0);
    }

    public void setPosterTitle(String title) {
        this.posterTitle = title;
    }

    public void setScoreOverride(int home, int away) {
        // 替代按球员得分求和的比分。
        this.homeScoreOverride = home;
        this.awayScoreOverride = away;
    }

    public void setCompact(boolean compact) {
        // Nothing happens when the mode is unchanged, which avoids a needless rebuild.
        if (this.compact == compact) {
            return;
        }
        // The offset is read before the rebuild, because the rebuild replaces every scroll view.
        int position = scrollViews.isEmpty() ? 0 : scrollViews.get(0).getScrollX();
        this.compact = compact;
        // A copy is passed because setPlayerStats clears players before addAll; passing players
        // itself would empty the list.
        setPlayerStats(new ArrayList<>(players), homeTeamName, awayTeamName);
        for (HorizontalScrollView scrollView : scrollViews) {
            // The offset is applied in a posted task, after the new scroll views exist and have
            // been laid out.
            scrollView.post(() -> setScrollPosition(scrollView, position));
        }
    }

    public final int getHeaderHeight() {
        // Compact mode shortens header cells from 48 to 36 dp and body rows from 56 to 42 dp.
        return compact ? 36 : HEADER_HEIGHT_DP;
    }

    public final int getRowHeight() {
        return compact ? 42 : ROW_HEIGHT_DP;
    }

    /**
     * The poster gets a copy of players and the raw overrides, which may be null, so the poster
     * can fall back to summed scores as this view does.
     */
    public Bitmap createPoster(String teamLabel, boolean[] teamFilter, boolean includeHeader) {
        return BasketballStatsPoster.renderTeamPosterFull(
                getContext(),
                new ArrayList<>(players),
                homeTeamName,
                awayTeamName,
                teamLabel,
                posterTitle,
                teamFilter,
                includeHeader,
                sport,
                homeScoreOverride,
                awayScoreOverride
        );
    }
}
