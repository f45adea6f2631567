/*
 * Renders match statistics as Android bitmaps by drawing text, rectangles and a watermark image
 * onto a Canvas. The renderTeamPoster overloads fill in defaults and end in renderTeamPosterFull,
 * which filters the sport's columns through a visibility mask, groups players into home, away and
 * other rosters, sizes the canvas from column widths and row counts, then draws a score header and
 * one card per roster through drawTeamCard. renderSnapshotPoster instead fills a caller-sized
 * bitmap from a DataReportSnapshot, splitting columns into stacked chunks in portrait and
 * stretching row height to fill the space. Every text draw builds a fresh Paint through
 * createPaint; drawFittedText shrinks text and then cuts characters until it fits a width.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportSnapshot;
import com.ellevan.abcplus.modules.shortvideo.record2.report.PlayerStatColumn;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SportStatsSchema;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BasketballStatsPoster {
    public static final float baseDpi = 96f;

    /**
     * The background fills the whole canvas; cardColor doubles as the dark text color on white
     * cards, and mutedColor is used for secondary text such as dates, totals and jersey numbers.
     */
    public static final int backgroundColor = Color.rgb(16, 27, 46);
    public static final int cardColor = Color.rgb(31, 43, 62);
    public static final int mutedColor = Color.rgb(122, 135, 155);

    /**
     * Null text is drawn as an empty string. The paint is always bold, and the requested size is
     * only a starting point that the two loops below may reduce.
     */
    public static void drawFittedText(Canvas canvas, String text, float x, float y, float maxSize, int color, float maxWidth, Paint.Align align) {
        String resolvedText = text == null ? "" : text;
        Paint paint = createPaint(maxSize, color, true, align);

        // Shrinks by 8% per step while the text overflows, checking the size before each step, so
        // the smallest result lies a little under 18: for example 19 becomes 17.48 and then stops.
        while (paint.measureText(resolvedText) > maxWidth && paint.getTextSize() > 18f) {
            paint.setTextSize(paint.getTextSize() * 0.92f);
        }

        // If shrinking the font is not enough, trim characters until the text fits.
        while (paint.measureText(resolvedText) > maxWidth && resolvedText.length() > 1) {
            // At least one character is always kept, so a single wide glyph may still overflow
            // maxWidth.
            resolvedText = resolvedText.substring(0, resolvedText.length() - 1);
        }

        canvas.drawText(resolvedText, x, y, paint);
    }

    /**
     * Portrait basketball poster; it delegates with landscape set to false.
     */
    public static Bitmap renderTeamPoster(
            Context context,
            List<BasketballPlayerStats> stats,
            String homeTeam,
            String awayTeam,
            String matchDate,
            String competitionName,
            boolean[] columnVisible) {
        return renderTeamPosterWithFlag(context, stats, homeTeam, awayTeam, matchDate, competitionName, columnVisible, false);
    }

    /**
     * Fixes the sport to "basketball" and passes the landscape flag through.
     */
    public static Bitmap renderTeamPosterWithFlag(
            Context context,
            List<BasketballPlayerStats> stats,
            String homeTeam,
            String awayTeam,
            String matchDate,
            String competitionName,
            boolean[] columnVisible,
            boolean landscape) {
        return renderTeamPosterWithSport(context, stats, homeTeam, awayTeam, matchDate, competitionName, columnVisible, landscape, "basketball");
    }

    /**
     * Passes null preset scores, so the header score is summed from the players' score fields.
     */
    public static Bitmap renderTeamPosterWithSport(
            Context context,
            List<BasketballPlayerStats> stats,
            String homeTeam,
            String awayTeam,
            String matchDate,
            String competitionName,
            boolean[] columnVisible,
            boolean landscape,
            String sportType) {
        return renderTeamPosterFull(context, stats, homeTeam, awayTeam, matchDate, competitionName, columnVisible, landscape, sportType, null, null);
    }

    /**
     * Builds the whole team poster, with layout in unscaled units that are scaled down once at the
     * end to keep the bitmap size bounded.
     */
    public static Bitmap renderTeamPosterFull(
            Context context,
            List<BasketballPlayerStats> stats,
            String homeTeam,
            String awayTeam,
            String matchDate,
            String competitionName,
            boolean[] columnVisible,
            boolean landscape,
            String sportType,
            Integer presetScoreA,
            Integer presetScoreB) {
        List<PlayerStatColumn> columns = new ArrayList<>();
        PlayerStatColumn[] sportColumns = SportStatsSchema.getColumnsForSport(sportType);
        int columnWidthDp = 0;
        for (int i = 0; i < sportColumns.length; i++) {
            PlayerStatColumn column = sportColumns[i];
            // A column is shown when there is no mask, when the mask is shorter than the schema,
            // or when its entry is true, so a short mask leaves the trailing columns visible.
            if (columnVisible == null || i >= columnVisible.length || columnVisible[i]) {
                columns.add(column);
                columnWidthDp += column.widthDp();
            }
        }
        // Throws IllegalArgumentException when the mask hides every column, since the width and
        // per-column layout need at least one column.
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("至少选择一项统计");
        }

        // Rosters are drawn as side-by-side card pairs only in landscape with four or fewer
        // columns; otherwise each card takes the full width.
        boolean inlineRosters = landscape && columns.size() <= 4;

        List<List<BasketballPlayerStats>> rosterRows = new ArrayList<>();
        List<String> teamLabels = new ArrayList<>();
        List<Integer> accentColors = new ArrayList<>();
        int homeRoundScore = 0;
        int awayRoundScore = 0;
        for (BasketballPlayerStats player : stats) {
            // Only groups 1 and 2 count toward the header score; players in other groups add
            // nothing.
            if (player.rosterGroup == 1) homeRoundScore += player.score;
            else if (player.rosterGroup == 2) awayRoundScore += player.score;
        }
        // Preset scores replace the summed ones only when both are given; a single preset is
        // ignored.
        if (presetScoreA != null && presetScoreB != null) {
            homeRoundScore = presetScoreA;
            awayRoundScore = presetScoreB;
        }
        // Group 3 also collects players with group 0, while players with any other group value
        // appear in no card. Empty groups are skipped, so rosterRows, teamLabels and accentColors
        // keep the same indices.
        for (int group = 1; group <= 3; group++) {
            List<BasketballPlayerStats> rows = new ArrayList<>();
            for (BasketballPlayerStats player : stats) {
                if ((group == 3 && player.rosterGroup == 0) || player.rosterGroup == group) {
                    rows.add(player);
                }
            }
            if (rows.isEmpty()) continue;
            rosterRows.add(rows);
            teamLabels.add(group == 1 ? homeTeam : group == 2 ? awayTeam : "球员数据");
            accentColors.add(group == 2 ? Color.rgb(64, 124, 185) : Color.rgb(222, 130, 52));
        }

        // Width is columnWidthDp × 1.9 + 400, clamped to 1000 to 1600; a visible total of 400 dp
        // gives 1160.
        int width = Math.min(1600, Math.max(1000, Math.round(columnWidthDp * 1.9f + 400)));
        // The 450 units reserve the header and footer; each card adds 168 + 96 per row, matching
        // drawTeamCard's height, plus a 28 gap.
        float height = 450f;
        if (inlineRosters) {
            // Two cards side by side need twice the single width plus the 28 gap; each pair's
            // height comes from its longer roster.
            int minWidth = width * 2 + 28;
            for (int index = 0; index < rosterRows.size(); index += 2) {
                int rows = rosterRows.get(index).size();
                if (index + 1 < rosterRows.size()) {
                    rows = Math.max(rows, rosterRows.get(index + 1).size());
                }
                height += 168f + rows * 96f + 28f;
            }
            // Forces at least a 16:9 shape. With width 1000 and one pair of ten rows, minWidth is
            // 2028 and height 450 + 168 + 960 + 28 = 1606, so width becomes ceil(1606 × 16/9) =
            // 2856 and height ceil(2856 × 9/16) = 1607.
            width = Math.max(minWidth, (int) Math.ceil(height * 16f / 9f));
            height = Math.max(height, (float) Math.ceil(width * 9f / 16f));
        } else {
            for (List<BasketballPlayerStats> rows : rosterRows) {
                height += 168f + rows.size() * 96f + 28f;
            }
        }
        // Limit the bitmap to about 18 million pixels and at most 16000 px of height.
        float resolutionScale = Math.min(1f, (float) Math.sqrt(18_000_000d / ((double) width * (double) height)));
        // A 1600 × 20000 layout gives sqrt(18M / 32M) = 0.75 from the pixel cap and 0.8 from the
        // height cap, so 0.75 is used.
        resolutionScale = Math.min(resolutionScale, 16_000f / height);
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(1, Math.round(width * resolutionScale)),
                Math.max(1, Math.round(height * resolutionScale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // After scaling, all coordinates below stay in layout units, so none of the drawing code
        // needs to know the scale.
        canvas.scale(resolutionScale, resolutionScale);
        canvas.drawColor(backgroundColor);

        // The title spans the width between the 48 margins; the two team names get 28% of that
        // width each and the score gets 36%.
        drawFittedText(canvas, competitionName, 48, 105, 58, Color.WHITE, width - 96f, Paint.Align.LEFT);
        drawFittedText(canvas, homeTeam, 48, 207, 38, Color.WHITE, 0.28f * (width - 96f), Paint.Align.LEFT);
        drawFittedText(canvas, homeRoundScore + ":" + awayRoundScore, width / 2f, 214, 70, Color.rgb(247, 162, 73), 0.36f * (width - 96f), Paint.Align.CENTER);
        drawFittedText(canvas, awayTeam, width - 48, 207, 38, Color.WHITE, 0.28f * (width - 96f), Paint.Align.RIGHT);
        drawText(canvas, matchDate, 48, 275, 24, Color.rgb(160, 175, 197), false, Paint.Align.LEFT);

        float y = 310f;
        for (int teamIndex = 0; teamIndex < rosterRows.size(); teamIndex++) {
            // An odd roster left at the end of the inline layout is drawn alone at full width.
            boolean pairCards = inlineRosters && teamIndex + 1 < rosterRows.size();
            // In a pair, the first card ends at (width - 28)/2 and the second starts at (width +
            // 28)/2, which leaves a 28-unit gap between them.
            float firstRight = pairCards ? (width - 28) / 2f : width - 40f;
            float nextY = drawTeamCard(canvas, 40, firstRight, y, teamLabels.get(teamIndex), rosterRows.get(teamIndex), columns, accentColors.get(teamIndex));
            if (pairCards) {
                nextY = Math.max(nextY, drawTeamCard(canvas, (width + 28) / 2f, width - 40f, y, teamLabels.get(teamIndex + 1), rosterRows.get(teamIndex + 1), columns, accentColors.get(teamIndex + 1)));
                // Skips the roster already drawn as the right-hand card of the pair.
                teamIndex++;
            }
            y = nextY + 28f;
        }

        if (inlineRosters) {
            // The 16:9 adjustment can make the canvas taller than its cards, so the watermark is
            // pinned near the bottom instead of following the last card.
            y = height - 140f;
        }

        // The watermark is 320 units wide, keeps its aspect ratio and is centered below the cards.
        // If the asset cannot be opened, a text label is drawn instead; if it decodes to null,
        // nothing is drawn.
        try (InputStream inputStream = context.getAssets().open("water3.png")) {
            Bitmap watermark = BitmapFactory.decodeStream(inputStream);
            if (watermark != null) {
                float watermarkWidth = 320f;
                float watermarkHeight = watermark.getHeight() * watermarkWidth / watermark.getWidth();
                float top = y + 12f;
                canvas.drawBitmap(watermark, null, new RectF((width - watermarkWidth) / 2f, top, (width + watermarkWidth) / 2f, top + watermarkHeight), new Paint(Paint.ANTI_ALIAS_FLAG));
                watermark.recycle();
            }
        } catch (IOException ignored) {
            drawText(canvas, "好球剪辑", width / 2f, y + 72f, 32, Color.WHITE, true, Paint.Align.CENTER);
        }

        return bitmap;
    }

    /**
     * Draws into a bitmap of exactly the given size; portrait is chosen when height exceeds width.
     */
    public static Bitmap renderSnapshotPoster(Context context, DataReportSnapshot report, int width, int height) {
        boolean portrait = height > width;
        PlayerStatColumn[] sportColumns = SportStatsSchema.getColumnsForSport(report.sportType);
        if (sportColumns.length == 0) throw new IllegalArgumentException("该运动暂无统计海报");
        int maxColumns = portrait ? 6 : sportColumns.length;
        // Portrait allows six columns per chunk and spreads columns evenly: ten columns give
        // ceil(10/6) = 2 chunks of ceil(10/2) = 5. Landscape always uses a single chunk.
        int columnChunks = (sportColumns.length + maxColumns - 1) / maxColumns;
        int columnsPerChunk = (sportColumns.length + columnChunks - 1) / columnChunks;
        List<List<BasketballPlayerStats>> rosterRows = new ArrayList<>();
        List<String> teamLabels = new ArrayList<>();
        int homeScore = report.presetScoreA == null ? 0 : report.presetScoreA;
        int awayScore = report.presetScoreB == null ? 0 : report.presetScoreB;
        for (int roster = 1; roster <= 3; roster++) {
            List<BasketballPlayerStats> rows = new ArrayList<>();
            for (BasketballPlayerStats player : report.playerStats) {
                // Unlike renderTeamPosterFull, roster 3 here takes every player whose group is
                // neither 1 nor 2, so every player is drawn.
                if (player.rosterGroup == roster || roster == 3 && player.rosterGroup != 1 && player.rosterGroup != 2) rows.add(player);
                // Scores are added only during the pass for the matching roster, so each player is
                // counted once, and only when no preset exists for that side.
                if (report.presetScoreA == null && roster == 1 && player.rosterGroup == 1) homeScore += player.score;
                if (report.presetScoreB == null && roster == 2 && player.rosterGroup == 2) awayScore += player.score;
            }
            if (!rows.isEmpty()) { rosterRows.add(rows); teamLabels.add(roster == 1 ? report.homeTeam : roster == 2 ? report.awayTeam : "球员数据"); }
        }
        float margin = width * 0.025f;
        float startY = portrait ? 230f : 175f;
        float rosterTitle = portrait ? 58f : 48f;
        float headerHeight = portrait ? 44f : 40f;
        float footer = (portrait ? 0.09f : 0.105f) * height;
        int playerTotal = report.playerStats.size() * columnChunks;
        // Row height is the space left after the header, footer, each roster's title, per-chunk
        // headers, 16 padding and 16 gaps, divided by players × chunks. For portrait 1080 × 1920
        // with two rosters, two chunks and ten players: (1920 - 230 - 172.8 - 2 × 162 - 16) / 20 ≈
        // 58.9. The 12 minimum can push a crowded table past the bottom.
        float rowHeight = Math.max(12f, (height - startY - footer - rosterRows.size() * (rosterTitle + columnChunks * headerHeight + 16f) - Math.max(0, rosterRows.size() - 1) * 16f) / Math.max(1, playerTotal));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); Canvas canvas = new Canvas(bitmap); canvas.drawColor(backgroundColor);
        drawFittedText(canvas, report.competitionName, margin, portrait ? 72f : 58f, portrait ? 50f : 46f, Color.WHITE, width * 0.72f, Paint.Align.LEFT);
        drawFittedText(canvas, report.homeTeam, margin, portrait ? 158f : 120f, 32f, Color.WHITE, width * 0.28f, Paint.Align.LEFT);
        drawFittedText(canvas, homeScore + ":" + awayScore, width / 2f, portrait ? 170f : 130f, portrait ? 72f : 64f, Color.rgb(247, 162, 73), width * 0.36f, Paint.Align.CENTER);
        drawFittedText(canvas, report.awayTeam, width - margin, portrait ? 158f : 120f, 32f, Color.WHITE, width * 0.28f, Paint.Align.RIGHT);
        drawText(canvas, report.matchDate, margin, startY - 20f, 23f, mutedColor, false, Paint.Align.LEFT);
        try (InputStream inputStream = context.getAssets().open("water3.png")) {
            Bitmap watermark = BitmapFactory.decodeStream(inputStream);
            if (watermark != null) {
                float watermarkWidth = width * (portrait ? 0.17f : 0.12f);
                float watermarkHeight = watermark.getHeight() * watermarkWidth / watermark.getWidth();
                // Placed in the top-right corner at 17% (portrait) or 12% of the width; a missing
                // asset is ignored without any fallback.
                canvas.drawBitmap(watermark, null, new RectF(width - margin - watermarkWidth, portrait ? 24 : 14, width - margin, (portrait ? 24 : 14) + watermarkHeight), new Paint(Paint.ANTI_ALIAS_FLAG));
                watermark.recycle();
            }
        } catch (IOException ignored) {}
        // One paint is reused for every fill, so its color is set before each rectangle.
        float y = startY; Paint p = createPaint(1f, Color.WHITE, false, Paint.Align.LEFT);
        for (int teamIndex = 0; teamIndex < rosterRows.size(); teamIndex++) {
            List<BasketballPlayerStats> rows = rosterRows.get(teamIndex); int total = 0; for (BasketballPlayerStats player : rows) total += player.score;
            float rowTop = y + rosterTitle;
            // The card holds one header plus all rows for each chunk, so the chunks stack
            // vertically inside the same card.
            float cardBottom = (headerHeight + rows.size() * rowHeight) * columnChunks + rowTop + 16f;
            p.setColor(Color.WHITE); canvas.drawRoundRect(new RectF(margin, y, width - margin, cardBottom), 18f, 18f, p);
            drawFittedText(canvas, teamLabels.get(teamIndex), margin + 20f, y + rosterTitle * 0.70f, 30f, cardColor, width * 0.50f, Paint.Align.LEFT);
            // The total is always summed from the players and can differ from a preset header
            // score.
            drawText(canvas, "总得分 " + total + " · " + rows.size() + "名球员", width - margin - 20f, y + rosterTitle * 0.68f, 22f, mutedColor, false, Paint.Align.RIGHT);
            // The name column takes 15% of the width in portrait and 10% in landscape; the stat
            // columns share the rest.
            float left = margin + 14f, right = width - margin - 14f, nameWidth = portrait ? width * 0.15f : width * 0.10f;
            for (int chunk = 0; chunk < columnChunks; chunk++) {
                // chunkDp is the sum of this chunk's column widths, used to divide the stat area
                // in proportion.
                int startColumn = chunk * columnsPerChunk, endColumn = Math.min(sportColumns.length, startColumn + columnsPerChunk), chunkDp = 0; for (int column = startColumn; column < endColumn; column++) chunkDp += sportColumns[column].widthDp();
                p.setColor(Color.rgb(237, 241, 247)); canvas.drawRect(left, rowTop, right, rowTop + headerHeight, p);
                float headerBaseline = rowTop + headerHeight * 0.7f;
                drawText(canvas, "球员", left + 10f, headerBaseline, portrait ? 24f : 26f, cardColor, true, Paint.Align.LEFT);
                float x = left + nameWidth;
                for (int column = startColumn; column < endColumn; column++) { float w = (right - left - nameWidth) * sportColumns[column].widthDp() / chunkDp; drawFittedText(canvas, sportColumns[column].label(), x + w / 2f, headerBaseline, portrait ? 25f : 27f, cardColor, w - 10f, Paint.Align.CENTER); x += w; }
                // rowTop moves down past the header and then past each row, so the next chunk
                // starts below the previous one.
                rowTop += headerHeight;
                // The font size is rowHeight × 0.44, clamped between 14 and 40 (portrait) or 43.
                // With a jersey number, the name moves up and "#number" goes below it. The column
                // labelled as score is colored blue when the first row's roster is 2 and orange
                // otherwise.
                for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) { BasketballPlayerStats player = rows.get(rowIndex); p.setColor(rowIndex % 2 == 0 ? Color.WHITE : Color.rgb(247, 249, 252)); canvas.drawRect(left, rowTop, right, rowTop + rowHeight, p); float nameSize = Math.max(14f, Math.min(portrait ? 40f : 43f, rowHeight * .44f)); boolean hasNumber = player.number != null && !player.number.isEmpty(); drawFittedText(canvas, player.playerName, left + 10f, rowTop + rowHeight * (hasNumber ? .43f : .62f), nameSize, cardColor, nameWidth - 18f, Paint.Align.LEFT); if (hasNumber) drawFittedText(canvas, "#" + player.number, left + 10f, rowTop + rowHeight * .83f, Math.min(22f, rowHeight * .25f), mutedColor, nameWidth - 18f, Paint.Align.LEFT); x = left + nameWidth; for (int column = startColumn; column < endColumn; column++) { float w = (right - left - nameWidth) * sportColumns[column].widthDp() / chunkDp; boolean score = "得分".equals(sportColumns[column].label()); drawFittedText(canvas, sportColumns[column].format(player), x + w / 2f, rowTop + rowHeight * .62f, nameSize, score ? (rows.get(0).rosterGroup == 2 ? Color.rgb(64, 124, 185) : Color.rgb(222, 130, 52)) : cardColor, w - 10f, Paint.Align.CENTER); x += w; } rowTop += rowHeight; }
            }
            y = cardBottom + 16f;
        }
        return bitmap;
    }

    /**
     * Draws one roster card with fixed 96-unit rows and returns its bottom edge, which callers use
     * to place the next card. The height is an 88 title band, a 60 header, the rows and 20
     * padding. The name column narrows from 260 to 220 when there are more than five columns, and
     * stat columns share the rest by widthDp. The first column's values are drawn larger and in
     * scoreColor, found by comparing identity with columns.get(0). The total in the title band is
     * summed from the rows and ignores preset scores. The team name is limited to the card width
     * minus 380, which leaves room for that total on the right.
     */
    public static float drawTeamCard(
            Canvas canvas,
            float left,
            float right,
            float top,
            String team,
            List<BasketballPlayerStats> rows,
            List<PlayerStatColumn> columns,
            int scoreColor) {
        float rowHeight = 96f;
        float nameWidth = columns.size() > 5 ? 220f : 260f;
        float headerHeight = 60f;
        float cardHeight = 88f + headerHeight + rows.size() * rowHeight + 20f;

        Paint paint = createPaint(1f, Color.WHITE, false, Paint.Align.LEFT);
        RectF card = new RectF(left, top, right, top + cardHeight);
        canvas.drawRoundRect(card, 20f, 20f, paint);
        drawFittedText(canvas, team, left + 38, top + 56, 34, cardColor, right - left - 380f, Paint.Align.LEFT);

        int totalScore = 0;
        for (BasketballPlayerStats player : rows) totalScore += player.score;
        drawText(canvas, "总得分 " + totalScore + " · " + rows.size() + "名球员", right - 24, top + 54, 23, mutedColor, false, Paint.Align.RIGHT);

        float tableTop = top + 88f;
        float tableLeft = left + 20f;
        float tableRight = right - 20f;
        float statsLeft = tableLeft + nameWidth;
        float statsWidth = tableRight - tableLeft - nameWidth;

        int columnWidthDp = 0;
        for (PlayerStatColumn column : columns) columnWidthDp += column.widthDp();

        paint.setColor(Color.rgb(237, 241, 247));
        canvas.drawRect(tableLeft, tableTop, tableRight, tableTop + headerHeight, paint);
        drawText(canvas, "球员", tableLeft + 18, tableTop + 39, 25, cardColor, true, Paint.Align.LEFT);
        float x = statsLeft;
        for (PlayerStatColumn column : columns) {
            float width = statsWidth * column.widthDp() / columnWidthDp;
            drawFittedText(canvas, column.label(), x + width / 2f, tableTop + 39, 23, cardColor, width - 12f, Paint.Align.CENTER);
            x += width;
        }

        for (int index = 0; index < rows.size(); index++) {
            BasketballPlayerStats player = rows.get(index);
            float rowTop = tableTop + headerHeight + index * rowHeight;
            paint.setColor(index % 2 == 0 ? Color.WHITE : Color.rgb(247, 249, 252));
            canvas.drawRect(tableLeft, rowTop, tableRight, rowTop + rowHeight, paint);

            boolean hasNumber = player.number != null && !player.number.isEmpty();
            drawFittedText(canvas, player.playerName, tableLeft + 18, rowTop + (hasNumber ? 43 : 60), 31, cardColor, nameWidth - 30, Paint.Align.LEFT);
            if (hasNumber) {
                drawText(canvas, "#" + player.number, tableLeft + 18, rowTop + 75, 21, mutedColor, false, Paint.Align.LEFT);
            }

            x = statsLeft;
            for (PlayerStatColumn column : columns) {
                float width = statsWidth * column.widthDp() / columnWidthDp;
                drawFittedText(
                        canvas,
                        column.format(player),
                        x + width / 2f,
                        rowTop + 61,
                        column == columns.get(0) ? 39 : 31,
                        column == columns.get(0) ? scoreColor : cardColor,
                        width - 12f,
                        Paint.Align.CENTER);
                x += width;
            }
        }
        return top + cardHeight;
    }

    /**
     * Unlike drawFittedText, it neither shrinks nor truncates, so long text can overflow.
     */
    public static void drawText(Canvas canvas, String text, float x, float y, float size, int color, boolean bold, Paint.Align align) {
        canvas.drawText(text, x, y, createPaint(size, color, bold, align));
    }

    /**
     * Builds a new anti-aliased Paint with subpixel text on every call; bold selects the default
     * bold typeface.
     */
    public static Paint createPaint(float size, int color, boolean bold, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

}
