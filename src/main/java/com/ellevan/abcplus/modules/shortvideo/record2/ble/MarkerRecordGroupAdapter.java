/*
 * Shows marker record groups in a RecyclerView, one card per group, and passes open, share and
 * delete taps to an optional Callback. The adapter keeps its own list of groups, and setGroups
 * refills that list and redraws every row. Each bind fills the card from the group's times and
 * counts. It then rebuilds the nested device rows from group.getDevices(), labelling each row
 * through describeDevice. With no Callback, taps do nothing and the open hint always shows the
 * first of its two texts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MarkerRecordGroupAdapter extends RecyclerView.Adapter<MarkerRecordGroupAdapter.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList<MarkerRecordGroup> groups;
    /**
     * Both formatters use the device locale and are shared by every bind: dateTimeFormat has
     * minute precision for start times, and timeFormat has second precision for end times.
     */
    public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    @Nullable
    public final Callback callback;

    public MarkerRecordGroupAdapter(@NonNull Context context,
                                    @Nullable List<MarkerRecordGroup> groups,
                                    @Nullable Callback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The adapter copies the caller's list, so later changes to that list don't reach it until
        // setGroups is called; a null list gives an empty adapter.
        this.groups = new ArrayList<>(groups == null ? new ArrayList<>() : groups);
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_marker_record_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MarkerRecordGroup group = groups.get(position);
        // The title uses the primary time and falls back to the fallback time when the primary one
        // is zero or negative.
        long displayTime = group.getPrimaryTimeMs() > 0 ? group.getPrimaryTimeMs() : group.getFallbackTimeMs();
        // The index is one-based and zero-padded to two digits, so position 0 shows 01 and
        // position 11 shows 12; from position 99 on it grows to three digits.
        holder.indexView.setText(String.format(Locale.getDefault(), "%02d", position + 1));
        // Flagged groups get a fixed legacy title with no time in it.
        holder.titleView.setText(group.isFlagged()
                ? context.getString(R.string.marker_record_legacy_group)
                : context.getString(R.string.marker_record_group_title, dateTimeFormat.format(new Date(displayTime))));
        // The range starts at the fallback time, not at displayTime, and its end shows only hours,
        // minutes and seconds, with no date.
        holder.timeRangeView.setText(context.getString(
                R.string.marker_record_time_range,
                dateTimeFormat.format(new Date(group.getFallbackTimeMs())),
                timeFormat.format(new Date(group.getLastTimeMs()))));
        holder.deviceChipView.setText(context.getString(R.string.marker_record_devices_chip, group.getBallCount()));
        holder.clipChipView.setText(context.getString(R.string.marker_record_clips_chip, group.getClipCount()));
        holder.itemView.setClickable(true);
        // The whole card opens the group, while delete and share have their own targets.
        holder.itemView.setOnClickListener(v -> openGroup(group, v));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteGroup(group);
                }
            }
        });
        holder.shareButton.setOnClickListener(v -> shareGroup(group, v));
        // With no callback the hint shows the first text; otherwise hasLinkedVideo picks between
        // the two texts.
        holder.openHintView.setText((callback == null || callback.hasLinkedVideo(group)) ? "查看视频 ›" : "去剪辑");

        // Holders are recycled, so the rows from the previous bind must be removed before this
        // group's rows are added, or the rows would pile up.
        holder.devicesLayout.removeAllViews();
        for (MarkerRecordGroup.DeviceSummary summary : group.getDevices()) {
            View itemView = inflater.inflate(R.layout.item_marker_record_device, holder.devicesLayout, false);
            TextView nameView = itemView.findViewById(R.id.tv_device_name);
            TextView macView = itemView.findViewById(R.id.tv_device_mac);
            TextView countView = itemView.findViewById(R.id.tv_device_clip_count);
            nameView.setText(summary.getName());
            macView.setText(describeDevice(summary));
            countView.setText(context.getString(R.string.marker_record_device_clips, summary.getCount()));
            holder.devicesLayout.addView(itemView);
        }
    }

    /**
     * The anchor view is not used here. When callback is null the tap is ignored.
     */
    public final void openGroup(@NonNull MarkerRecordGroup group, @NonNull View anchorView) {
        if (callback != null) {
            callback.onOpenGroup(group);
        }
    }

    public final void shareGroup(@NonNull MarkerRecordGroup group, @NonNull View anchorView) {
        if (callback != null) {
            callback.onShareGroup(group);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Refills the same list instance and redraws all rows; passing null just empties the list.
     */
    public void setGroups(@Nullable List<MarkerRecordGroup> updatedGroups) {
        groups.clear();
        if (updatedGroups != null) {
            groups.addAll(updatedGroups);
        }
        notifyDataSetChanged();
    }

    // Team keys show the team label, player keys their side, anything else a shortened MAC.
    public final String describeDevice(@NonNull MarkerRecordGroup.DeviceSummary summary) {
        // The team check runs first, so p1, p2 and group keys never reach the player or MAC
        // branches.
        String deviceMac = summary.getId();
        if ("p1".equals(deviceMac)
                || "p2".equals(deviceMac)
                || DuelPlayerScoreboard.isGroupKey(deviceMac)) {
            return context.getString(R.string.marker_record_team);
        }
        if (DuelPlayerScoreboard.isPlayerKey(deviceMac)) {
            // Rank 1 is labelled home, rank 2 away, and any other rank gets a plain player label.
            switch (summary.getRank()) {
                case 1:
                    return context.getString(R.string.marker_record_home_player);
                case 2:
                    return context.getString(R.string.marker_record_away_player);
                default:
                    return context.getString(R.string.marker_record_player);
            }
        }
        String shortMac = deviceMac;
        // Only ids longer than 8 chars are cut to their last 8 and upper-cased, so abcdefghij
        // becomes CDEFGHIJ. Shorter or empty ids pass through unchanged.
        if (!TextUtils.isEmpty(deviceMac) && deviceMac.length() > 8) {
            shortMac = deviceMac.substring(deviceMac.length() - 8).toUpperCase(Locale.getDefault());
        }
        return context.getString(R.string.marker_record_device_mac, shortMac);
    }

    /**
     * Each method gets the bound group, and the adapter checks callback for null before every
     * call.
     */
    public interface Callback {
        void onOpenGroup(@NonNull MarkerRecordGroup group);

        void onShareGroup(@NonNull MarkerRecordGroup group);

        void onDeleteGroup(@NonNull MarkerRecordGroup group);

        boolean hasLinkedVideo(@NonNull MarkerRecordGroup group);
    }

    /**
     * Looks up the card's views once per inflated layout, so repeated binds skip the findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView indexView;
        public final TextView titleView;
        public final TextView deleteView;
        public final TextView timeRangeView;
        public final TextView deviceChipView;
        public final TextView clipChipView;
        public final TextView openHintView;
        public final ImageButton shareButton;
        public final LinearLayout devicesLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_group_index);
            titleView = itemView.findViewById(R.id.tv_group_title);
            deleteView = itemView.findViewById(R.id.tv_delete_group);
            timeRangeView = itemView.findViewById(R.id.tv_time_range);
            deviceChipView = itemView.findViewById(R.id.tv_device_chip);
            clipChipView = itemView.findViewById(R.id.tv_clip_chip);
            openHintView = itemView.findViewById(R.id.tv_open_group_hint);
            shareButton = itemView.findViewById(R.id.btn_share_group);
            devicesLayout = itemView.findViewById(R.id.layout_devices);
        }
    }
}
