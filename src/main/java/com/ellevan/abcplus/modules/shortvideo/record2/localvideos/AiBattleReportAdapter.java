/*
 * Keeps a filtered, newest-first copy of battle report items and binds each one to a row of three
 * text views. setReports clears the list, skips null items and items whose title, content and
 * report id are all blank, sorts the rest with compareByTimeDesc, then asks for a full refresh.
 * onBindViewHolder puts the report id in the time view and uses the title as the summary, falling
 * back to the content when the title is blank. It hides the raw-content view when there is no
 * content.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BattleReportItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiBattleReportAdapter extends RecyclerView.Adapter<AiBattleReportAdapter.ReportViewHolder> {

    public final ArrayList<BattleReportItem> reports = new ArrayList<>();
    public final LayoutInflater inflater;

    public AiBattleReportAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    // Newest first; null items count as timestamp 0
    public static int compareByTimeDesc(BattleReportItem first, BattleReportItem second) {
        // The arguments are swapped, so larger timestamps sort first: for timestamps 100 and 200,
        // Long.compare(200, 100) is positive, so 200 goes first. A null item counts as 0, so it
        // sorts after any item with a positive timestamp.
        return Long.compare(
                second == null ? 0L : second.getTimestamp(),
                first != null ? first.getTimestamp() : 0L);
    }

    public void setReports(List<BattleReportItem> newItems) {
        reports.clear();
        if (newItems != null) {
            for (BattleReportItem it : newItems) {
                if (it == null) continue;
                String title = it.getTitle();
                String content = it.getContent();
                String reportId = it.getReportId();
                boolean emptyTitle = title == null || title.trim().isEmpty();
                boolean emptyContent = content == null || content.trim().isEmpty();
                boolean emptyId = reportId == null || reportId.trim().isEmpty();
                // An item is kept when any one of the three fields has non-whitespace text; for
                // example, title "  " with null content but id "r1" stays.
                if (emptyTitle && emptyContent && emptyId) continue;
                reports.add(it);
            }
        }
        // Collections.sort is stable, so items with equal timestamps keep their input order.
        Collections.sort(reports, (a, b) -> compareByTimeDesc(a, b));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ai_battle_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        BattleReportItem report = reports.get(position);
        // The time view is filled with the report id, not with a formatted timestamp.
        holder.timeView.setText(report.getReportId());
        String summary = report.getTitle();
        String rawContent = report.getContent();
        // The fallback happens even if the content is blank too, so the fixed label shows only
        // when the title is blank and the content is null; an empty content string is shown as is.
        if (summary == null || summary.trim().isEmpty()) {
            summary = rawContent;
        }
        holder.summaryView.setText(summary == null ? "现场事件" : summary);

        holder.rawView.setText(rawContent);
        // Here the content is not trimmed, unlike the filter in setReports, so whitespace-only
        // content keeps the view visible.
        holder.rawView.setVisibility((rawContent == null || rawContent.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeView;
        public final TextView summaryView;
        public final TextView rawView;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_report_time);
            summaryView = itemView.findViewById(R.id.tv_report_summary);
            rawView = itemView.findViewById(R.id.tv_report_raw);
        }
    }
}
