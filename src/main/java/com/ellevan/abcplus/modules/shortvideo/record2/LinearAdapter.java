/*
 * Keeps an insertion-ordered map of scoreboard devices, keyed by MAC or by the placeholder ids
 * "p1"/"p2", and renders each entry as one RecyclerView row showing a name, a score and a head
 * image or initial letter. The constructor runs updateData, which merges BleDeviceManager's known
 * devices into the map and pulls saved round stats in through loadRecordStats. addDevice,
 * addP1Device and addP2Device add rows by hand. Scoring calls change the MyBleDevice objects in
 * place and then call notifyDataSetChanged, so every row redraws from the map. Row position is the
 * map's iteration order, and both binding and recordRound index a snapshot of it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleSettingActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LinearAdapter extends RecyclerView.Adapter<LinearViewHolder> {
    public static final String logTag = "BlePanelTrace";
    public Context context;
    public LayoutInflater inflater;
    /**
     * Keyed by MAC. Re-putting an existing key keeps its place in a LinkedHashMap, so the put
     * calls after each counter change never reorder rows.
     */
    public LinkedHashMap<String, MyBleDevice> list;
    public int mode = 0;
    /**
     * Set by recordRound to the row position of the device that just scored; stays -1 until then.
     */
    public int selectedIndex = -1;

    /**
     * Created lazily by getInstance with the first context passed in. Later calls return this same
     * adapter whatever context they pass, and the call is not synchronized.
     */
    public static LinearAdapter instance;

    /**
     * While false, tapping a row opens BleSettingActivity for that device; while true, taps do
     * nothing.
     */
    public boolean enabled = false;

    public static LinearAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new LinearAdapter(context);
        }
        return instance;
    }


    public LinearAdapter(Context context) {
        this.list = new LinkedHashMap<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Must come after list is created, because updateData and its logging read and write the
        // map.
        updateData();
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearViewHolder linearViewHolder = new LinearViewHolder(inflater
                .inflate(R.layout.item_bledevice, parent, false));
        return linearViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LinearViewHolder holder, int position) {
        // Copies the values in insertion order so that position can index them; this costs O(n) on
        // every bind.
        ArrayList<MyBleDevice> bleDevices = new ArrayList<>(list.values());
        MyBleDevice bleDevice = bleDevices.get(position);
        if (bleDevice != null) {
            // True only for the basketball scene in basketball mode 1. It hides both the initial
            // letter and the head image, and it shrinks the row height.
            boolean basketballRound = isBasketballRound(SportSceneUtil.getSportScene(context),
                    RecordTimeHelper.getBasketballMode(context));
            String mac = bleDevice.getMac();
            // A name saved under "ble_name_<mac>" wins over the device's own name; addDevice
            // writes this key.
            String customName = (String) SPUtils.get(context, "ble_name_" + mac, "");
            String displayName = TextUtils.isEmpty(customName) ? bleDevice.getName() : customName;
            // Under a match rule the tap count, clamped at 0, is appended: name "p1" with tapCount
            // 3 shows "p1（3）".
            if (RecordTimeHelper.hasMatchRule(context)) {
                int tapCount = Math.max(0, bleDevice.tapCount);
                displayName = displayName + "（" + tapCount + "）";
            }

            holder.nameText.setText(displayName);
            if (list.containsKey(bleDevice.getMac())) {
                // Once any attempt is recorded, the row shows made/attempted, so okCount 3 and
                // totalCount 5 show "3/5". Otherwise it shows the plain score, so count 4 shows
                // "+4".
                if (list.get(bleDevice.getMac()).totalCount > 0) {
                    holder.countText.setText(list.get(bleDevice.getMac()).okCount + "/" + list.get(bleDevice.getMac()).totalCount);
                } else {
                    holder.countText.setText("+" + list.get(bleDevice.getMac()).count);
                }
            } else {
                holder.countText.setText("+0");
            }
            // Views are recycled, so any pending Glide load and old image are cleared first.
            // Without this a previous row's head could appear here. The image then stays hidden
            // unless a saved file exists.
            Glide.with(context).clear(holder.headImage);
            holder.headImage.setImageDrawable(null);
            holder.headImage.setVisibility(View.GONE);
            holder.initialText.setText(firstLetter(displayName));
            holder.initialText.setVisibility(basketballRound ? View.GONE : View.VISIBLE);
            String path = (String) SPUtils.get(context, "ble_head_" + mac, "");

            // The head path saved under "ble_head_<mac>" is used only if the file still exists; it
            // is decoded at 50dp.
            if (!basketballRound && !TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    holder.headImage.setVisibility(View.VISIBLE);
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                    Glide.with(context).load(f).override(px).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.headImage);
                }
            }

            // Set again on each bind, so a recycled view always opens settings for the device it
            // currently shows.
            holder.bleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!enabled) {
                        Intent intent = new Intent(v.getContext(), BleSettingActivity.class);
                        intent.putExtra("mac", bleDevice.getMac());
                        v.getContext().startActivity(intent);
                    }
                }
            });
            // Width is 120dp in mode one and 90dp otherwise. Height equals width, except in a
            // basketball round where it is 52dp; in mode one that gives a row 120dp wide and 52dp
            // tall.
            int baseSize = RecordTimeHelper.isModeOne(context) ? 120 : 90;
            int cenBaseSize = basketballRound ? 52 : baseSize;

            ViewGroup.LayoutParams params = holder.bleItem.getLayoutParams();
            int pxPanelItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    baseSize, context.getResources().getDisplayMetrics());
            int pxPanelItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    cenBaseSize, context.getResources().getDisplayMetrics());

            // Mutates the item's existing LayoutParams object in place.
            params.width = pxPanelItemWidth;
            params.height = pxPanelItemHeight;

            // Resets rotation to 0 so a recycled view carries no rotation from rotateView.
            rotateView(holder.bleItem, 0f);
            Log.i(logTag, "linear_adapter bind position=" + position
                    + ", mac=" + bleDevice.getMac()
                    + ", displayName=" + displayName
                    + ", count=" + bleDevice.count
                    + ", ok=" + bleDevice.okCount
                    + ", total=" + bleDevice.totalCount
                    + ", map=" + describeDevices());
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * An unknown MAC changes nothing; only the two log lines run.
     */
    public void removeDevice(String mac) {
        Log.i(logTag, "linear_adapter removeData request mac=" + mac + ", before=" + describeDevices());
        if (list.containsKey(mac)) {
            list.remove(mac);
            notifyDataSetChanged();
        }
        Log.i(logTag, "linear_adapter removeData done mac=" + mac + ", after=" + describeDevices());
    }

    /** Removes every device row. */
    public void clearDevices() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Returns 0 for a MAC not in the map.
     */
    public int getDeviceCount(String mac) {
        if (list.containsKey(mac)) {
            return list.get(mac).count;
        } else {
            return 0;
        }
    }

    /**
     * In basketball mode 1, each call adds one attempt and, when madeShot is true, one make.
     * Otherwise count grows by goals with a minimum of 1, so goals 0 adds 1 and goals 3 adds 3. An
     * unknown MAC does nothing.
     */
    public void recordRound(String mac, long round, int goals, boolean madeShot) {
        if (list.containsKey(mac)) {
            selectedIndex = new ArrayList<>(list.keySet()).indexOf(mac);

            MyBleDevice myBleDevice = list.get(mac);
            if (RecordTimeHelper.toBasketballMode(round) == 1) {
                if (madeShot) {
                    myBleDevice.totalCount += 1;
                    myBleDevice.okCount += 1;
                } else {
                    myBleDevice.totalCount += 1;
                }
            } else {
                myBleDevice.count += Math.max(1, goals);
            }
            list.put(mac, myBleDevice);
            notifyDataSetChanged();
        }
    }

    /**
     * Overwrites only count; the attempt, make and tap counters keep their values.
     */
    public void setDeviceCount(String mac, int count) {
        if (list.containsKey(mac)) {
            MyBleDevice myBleDevice = list.get(mac);
            myBleDevice.count = count;
            list.put(mac, myBleDevice);
            notifyDataSetChanged();
        }
    }

    /**
     * Zeroes count, totalCount, okCount and tapCount but keeps every row; setWins is left as is.
     * resetCounts zeroes only count.
     */
    public void clearAll() {
        Log.i(logTag, "linear_adapter clearAll before=" + describeDevices());
        // Putting to an existing key does not change the map's structure, so the loop over keySet
        // is not disturbed.
        for (String mac : list.keySet()) {
            MyBleDevice d = list.get(mac);
            d.count = 0;
            d.totalCount = 0;
            d.okCount = 0;
            d.tapCount = 0;
            list.put(mac, d);
        }
        notifyDataSetChanged();
        Log.i(logTag, "linear_adapter clearAll after=" + describeDevices());
    }

    /**
     * Zeroes only count, leaving attempts, makes and taps; null entries are skipped.
     */
    public void resetCounts() {
        for (String mac : list.keySet()) {
            MyBleDevice d = list.get(mac);
            if (d == null) continue;
            d.count = 0;;
            list.put(mac, d);
        }
        notifyDataSetChanged();
    }

    /**
     * Empty or unknown MACs are ignored.
     */
    public void incrementTapCount(String mac) {
        if (TextUtils.isEmpty(mac) || !list.containsKey(mac)) {
            return;
        }
        MyBleDevice device = list.get(mac);
        if (device == null) {
            return;
        }
        device.tapCount += 1;
        list.put(mac, device);
        notifyDataSetChanged();
    }

    public void decrementTapCount(String mac) {
        if (TextUtils.isEmpty(mac) || !list.containsKey(mac)) {
            return;
        }
        MyBleDevice device = list.get(mac);
        if (device == null) {
            return;
        }
        // Clamped, so decrementing from 0 stays at 0.
        device.tapCount = Math.max(0, device.tapCount - 1);
        list.put(mac, device);
        notifyDataSetChanged();
    }

    /**
     * Only a new MAC gets a row and a saved name. For a MAC already present, both the row and its
     * stored "ble_name_" value stay unchanged.
     */
    public void addDevice(String mac, String name) {
        if (!list.containsKey(mac)) {
            MyBleDevice d = new MyBleDevice(mac, name);
            list.put(mac, d);
            SPUtils.put(context, "ble_name_" + mac, name);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the "p1" placeholder row once, with name "p1" saved as its display name; addP2Device
     * does the same for "p2".
     */
    public void addP1Device() {
        if (!list.containsKey("p1")) {
            MyBleDevice d = new MyBleDevice("p1", "p1");
            list.put("p1", d);
            SPUtils.put(context, "ble_name_" + "p1", "p1");
            notifyDataSetChanged();
        }
    }

    public void addP2Device() {
        if (!list.containsKey("p2")) {
            MyBleDevice d = new MyBleDevice("p2", "p2");
            list.put("p2", d);
            SPUtils.put(context, "ble_name_" + "p2", "p2");
            notifyDataSetChanged();
        }
    }

    /**
     * Merges known devices without removing any row. A new MAC gets a row with stats loaded. A row
     * with no BleDevice, for example one added by addDevice, gets the device attached. A row that
     * already has one only refreshes its stats. Null devices and empty MACs are skipped, and the
     * list redraws even when nothing is known.
     */
    public void updateData() {
        Log.i(logTag, "linear_adapter updateData start before=" + describeDevices()
                + ", connectedCache=" + BleDeviceManager.getInstance().describeKnownDevices());
        List<BleDevice> bleDevices = BleDeviceManager.getInstance().getKnownDevices();
        if (bleDevices != null && bleDevices.size() > 0) {
            Iterator<BleDevice> iterator = bleDevices.iterator();
            while (iterator.hasNext()) {
                BleDevice device = iterator.next();
                if (device == null || TextUtils.isEmpty(device.getMac())) {
                    continue;
                }

                MyBleDevice myBleDevice = list.get(device.getMac());
                if (myBleDevice == null) {
                    myBleDevice = new MyBleDevice(device.getMac(), device);
                    loadRecordStats(myBleDevice);
                    list.put(device.getMac(), myBleDevice);
                    Log.i(logTag, "linear_adapter add connected mac=" + device.getMac()
                            + ", device=" + describeDevice(device)
                            + ", stats=count:" + myBleDevice.count
                            + ", ok:" + myBleDevice.okCount
                            + ", total:" + myBleDevice.totalCount);
                } else if (myBleDevice.bleDevice == null) {
                    myBleDevice.bleDevice = device;
                    loadRecordStats(myBleDevice);
                    list.put(device.getMac(), myBleDevice);
                    Log.i(logTag, "linear_adapter restore device mac=" + device.getMac()
                            + ", device=" + describeDevice(device)
                            + ", stats=count:" + myBleDevice.count
                            + ", ok:" + myBleDevice.okCount
                            + ", total:" + myBleDevice.totalCount);
                } else {
                    loadRecordStats(myBleDevice);
                    Log.i(logTag, "linear_adapter keep connected mac=" + device.getMac()
                            + ", stats=count:" + myBleDevice.count
                            + ", ok:" + myBleDevice.okCount
                            + ", total:" + myBleDevice.totalCount);
                }
            }

        }

        notifyDataSetChanged();
        Log.i(logTag, "linear_adapter updateData done after=" + describeDevices());
    }

    /**
     * Reads stats from RecordTimeHelper. The score-map entry for the MAC sets count, then the last
     * RecordBean can change count and raise totalCount and okCount. Attempts and makes only grow,
     * through max, so reloading never lowers them.
     */
    public final void loadRecordStats(@Nullable MyBleDevice device) {
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            return;
        }

        // Applied before the records check, so a device with a score but no records still gets
        // that score.
        Integer scoreFromLatestRound = RecordTimeHelper.getInstance().getScoreMap().get(device.getMac());
        if (scoreFromLatestRound != null) {
            device.count = Math.max(0, scoreFromLatestRound);
        }

        ArrayList<RecordBean> records = RecordTimeHelper.getInstance().getRecordsFor(device.getMac());
        if (records == null || records.isEmpty()) {
            return;
        }

        RecordBean latestRecord = records.get(records.size() - 1);
        if (latestRecord == null) {
            return;
        }

        // If there is no latest-round score, count 2 and record count 5 give 5. A latest-round
        // score of 3 gives 3, even when the record says 5.
        device.count = resolveCount(scoreFromLatestRound, device.count, latestRecord.count);
        device.totalCount = Math.max(device.totalCount, latestRecord.totalBall);
        device.okCount = Math.max(device.okCount, latestRecord.okBall);
    }

    /**
     * 有最新局分时以其为准，否则取当前计数与记录计数中较大的非负值。
     */
    public static int resolveCount(@Nullable Integer latestRoundCount, int currentCount, int latestRecordCount) {
        // (null, -1, 4) gives 4, and (-2, 9, 9) gives 0.
        if (latestRoundCount != null) {
            return Math.max(0, latestRoundCount);
        }
        return Math.max(Math.max(0, currentCount), Math.max(0, latestRecordCount));
    }

    /**
     * 篮球场景且当前为投篮局时返回 true。
     */
    public static boolean isBasketballRound(@Nullable String sportScene, long round) {
        return "basketball".equals(SportSceneUtil.normalizeSportScene(sportScene))
                && RecordTimeHelper.toBasketballMode(round) == 1;
    }

    @NonNull
    public static String firstLetter(@Nullable String text) {
        // Trims first, so "  bob" gives "b"; null or blank gives "A".
        String cleaned = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(cleaned)) {
            return "A";
        }
        return cleaned.substring(0, 1);
    }

    /**
     * Formats a BleDevice for log lines as {mac=..., rssi=...}, or "null".
     */
    public static String describeDevice(BleDevice device) {
        if (device == null) {
            return "null";
        }
        return "{mac=" + device.getMac() + ", rssi=" + device.getRssi() + "}";
    }

    /**
     * Builds a one-line log summary, for example "count=1[p1/count=3/ok=0/total=0/hasBle=false]".
     */
    public final String describeDevices() {
        StringBuilder sb = new StringBuilder();
        sb.append("count=").append(list.size()).append("[");
        boolean first = true;
        for (MyBleDevice device : list.values()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            if (device == null) {
                sb.append("null");
                continue;
            }
            sb.append(device.getMac())
                    .append("/count=").append(device.count)
                    .append("/ok=").append(device.okCount)
                    .append("/total=").append(device.totalCount)
                    .append("/hasBle=").append(device.bleDevice != null);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Sets an absolute angle, not one relative to the current rotation.
     */
    public final void rotateView(View view, float to) {
        view.setRotation(to);
    }
}
