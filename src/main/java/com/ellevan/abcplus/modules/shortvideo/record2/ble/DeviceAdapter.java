/*
 * Keeps scanned BLE marker devices behind a list adapter, draws each row in connected or idle
 * style, and briefly highlights a row when its device is reported again. addDevice and the remove
 * methods edit devices, which getView reads by position. activateDevice stamps a MAC in
 * lastSeenTimes and starts fadeRunnable on the main looper. fadeRunnable repaints bound rows
 * through applyAlpha, using viewAddresses to know which MAC each row view shows. Row buttons
 * forward to the listener given to setClickListener.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DeviceAdapter extends BaseAdapter {

    /**
     * A row stays fully highlighted for 200 ms after its last sighting, then fades out over 900
     * ms; at 1100 ms the sighting is dropped.
     */
    public static final long FADE_DELAY_MILLIS = 200L;
    public static final long FADE_DURATION_MILLIS = 900L;

    public final List<BleDevice> devices = new ArrayList<>();
    /**
     * Maps a MAC to the uptime of its last activateDevice call; it is non-empty only while some
     * row is still fading.
     */
    public final Map<String, Long> lastSeenTimes = new HashMap<>();
    /**
     * Maps a row view to the MAC it was last bound to in getView; weak keys let discarded row
     * views drop out without explicit removal.
     */
    public final Map<View, String> viewAddresses = new WeakHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Drops sightings older than 1100 ms, repaints every bound row, then reschedules itself about
     * every 16 ms only while a sighting remains, so the animation stops by itself.
     */
    public final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            Iterator<Map.Entry<String, Long>> iterator = lastSeenTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                if (now - entry.getValue() >= FADE_DELAY_MILLIS + FADE_DURATION_MILLIS) {
                    iterator.remove();
                }
            }
            // Expiry runs before this repaint, so rows whose sighting was just removed get alpha 0
            // and lose their activated state on this last pass.
            for (Map.Entry<View, String> entry : viewAddresses.entrySet()) {
                applyAlpha(entry.getKey(), entry.getValue(), now);
            }

            if (!lastSeenTimes.isEmpty()) {
                handler.postDelayed(this, 16L);
            }
        }
    };
    public OnDeviceClickListener clickListener;
    public final Context context;
    public DeviceAdapter(Context context){
        this.context = context;
    }

    /**
     * Each callback receives the device captured for the tapped row, which is null when that row
     * had no item.
     */
    public interface OnDeviceClickListener {

        void onConnect(BleDevice bleDevice);

        void onDisConnect(BleDevice bleDevice);

        void onDetail(BleDevice bleDevice);

    }

    public void setClickListener(OnDeviceClickListener listener) {
        clickListener = listener;
    }

    /**
     * Devices that BleMarkerScanPolicy rejects are ignored; otherwise any entry with the same MAC
     * is replaced, so a re-seen device moves to the end. Nothing here calls notifyDataSetChanged.
     */
    public void addDevice(BleDevice bleDevice) {
        if (!BleMarkerScanPolicy.isMarkerDevice(bleDevice)) {
            return;
        }
        removeExisting(bleDevice);
        devices.add(bleDevice);
    }

    /**
     * Example: last seen at 1000 and now 1650 gives 1 - (1650 - 1000 - 200) / 900 = 0.5, so alpha
     * 128 after rounding 127.5. Before 1200 the value is above 1 and is clamped to 255; from 2100
     * on it is 0. With no sighting, alpha is 0.
     */
    public final void applyAlpha(View view, String deviceId, long now) {
        Long lastSeen = deviceId == null ? null : lastSeenTimes.get(deviceId);
        int alpha = lastSeen == null ? 0 : Math.round(
                Math.max(0, Math.min(1, 1f - (now - lastSeen - FADE_DELAY_MILLIS)
                        / (float) FADE_DURATION_MILLIS)) * 255);
        // Alpha 0 means not highlighted: the view is deactivated and its background returns to
        // full opacity instead of turning invisible.
        view.setActivated(alpha > 0);
        if (view.getBackground() != null) {
            view.getBackground().setAlpha(alpha > 0 ? alpha : 255);
        }
    }

    /**
     * Walks backwards so a removal does not shift entries not yet visited; TextUtils.equals also
     * matches two null MACs.
     */
    public void removeExisting(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }

        for (int i = devices.size() - 1; i >= 0; i--) {
            BleDevice device = devices.get(i);
            if (device == null) {
                continue;
            }
            if (TextUtils.equals(bleDevice.getMac(), device.getMac())) {
                devices.remove(i);
            }
        }
    }

    /**
     * The two passes split the list by isConnected, so together they empty it; null entries go
     * too, since isConnected(null) is false. Fade state is left untouched.
     */
    public void clearDevices() {
        removeConnectedDevices();
        removeDisconnectedDevices();
    }

    public void removeConnectedDevices() {
        for (int i = devices.size() - 1; i >= 0; i--) {
            BleDevice device = devices.get(i);
            if (isConnected(device)) {
                devices.remove(i);
            }
        }

    }
    /**
     * Forgets every sighting and stops the ticker, then repaints each bound row with no device so
     * it ends deactivated and opaque.
     */
    public void resetFadeState() {
        lastSeenTimes.clear();
        handler.removeCallbacks(fadeRunnable);
        for (View view : viewAddresses.keySet()) {
            applyAlpha(view, null, 0L);
        }
    }

    public void removeDisconnectedDevices() {
        for (int i = devices.size() - 1; i >= 0; i--) {
            BleDevice device = devices.get(i);
            if (!isConnected(device)) {
                devices.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BleDevice getItem(int position) {
        if (position >= devices.size())
            return null;
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only MACs already in devices are stamped, and the method returns that position or -1.
     * Pending callbacks are removed before the ticker runs at once, which keeps a single 16 ms
     * chain.
     */
    public int activateDevice(String address) {
        for (int i = 0; i < devices.size(); i++) {
            if (TextUtils.equals(address, devices.get(i).getMac())) {
                lastSeenTimes.put(address, SystemClock.uptimeMillis());
                handler.removeCallbacks(fadeRunnable);
                fadeRunnable.run();
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.adapter_device, null);
            // Mutating the background lets each row's setAlpha change only that row, not other
            // drawables that share its state.
            view.getBackground().mutate();
            holder = new ViewHolder();
            view.setTag(holder);

            holder.icon = (ImageView) view.findViewById(R.id.img_blue);
            holder.nameText = (TextView) view.findViewById(R.id.txt_name);
            holder.macText = (TextView) view.findViewById(R.id.txt_mac);
            holder.rssiText = (TextView) view.findViewById(R.id.txt_rssi);
            holder.idleLayout = (LinearLayout) view.findViewById(R.id.layout_idle);
            holder.connectedLayout = (LinearLayout) view.findViewById(R.id.layout_connected);
            holder.disconnectButton = (Button) view.findViewById(R.id.btn_disconnect);
            holder.connectButton = (Button) view.findViewById(R.id.btn_connect);
            holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
        }

        BleDevice device = getItem(position);
        String deviceId = device == null ? null : device.getMac();
        // Rebinding a recycled view overwrites its old MAC, so the fade follows the device it now
        // shows.
        viewAddresses.put(view, deviceId);
        applyAlpha(view, deviceId, SystemClock.uptimeMillis());
        if (device != null) {
            boolean isConnected = isConnected(device);
            String name = device.getName();
            String mac = device.getMac();
            int rssi = device.getRssi();
            // 优先显示自定义蓝牙名称，其次 SDK 名称
            String customName = (String) SPUtils.get(context, "ble_name_" + device.getMac(), "");
            holder.nameText.setText(TextUtils.isEmpty(customName) ? name : customName);
            holder.macText.setText(mac);
            holder.rssiText.setText(String.valueOf(rssi));
            // 连接状态图标切换并加载用户头像文件
            if (isConnected) {
                // 优先加载本地头像文件
                String headPath = (String) SPUtils.get(context, "ble_head_" + device.getMac(), "");
                // An empty path, a missing file or an exception while decoding each fall back to
                // the connected icon.
                if (!TextUtils.isEmpty(headPath)) {
                    File file = new File(headPath);
                    if (file.exists()) {
                        try (FileInputStream in = new FileInputStream(file)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            holder.icon.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.icon.setImageResource(R.mipmap.ic_blue_connected);
                        }
                    } else {
                        holder.icon.setImageResource(R.mipmap.ic_blue_connected);
                    }
                } else {
                    holder.icon.setImageResource(R.mipmap.ic_blue_connected);
                }
                holder.nameText.setTextColor(0xFF1DE9B6);
                holder.macText.setTextColor(0xFF1DE9B6);
                holder.idleLayout.setVisibility(View.GONE);
                holder.connectedLayout.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageResource(R.mipmap.ic_blue_remote);
                holder.nameText.setTextColor(0xFF000000);
                holder.macText.setTextColor(0xFF000000);
                holder.idleLayout.setVisibility(View.VISIBLE);
                holder.connectedLayout.setVisibility(View.GONE);
            }
        }
        // Listeners are rebound on every call so that a recycled row's buttons act on this
        // position's device.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onConnect(device);
                }
            }
        });
        holder.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDisConnect(device);
                }
            }
        });
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDetail(device);
                }
            }
        });
        return view;
    }

    /**
     * Either check alone makes a device count as connected; null never does.
     */
    public final boolean isConnected(BleDevice device) {
        return device != null && (BleManager.getInstance().isConnected(device)
                || BleDeviceManager.getInstance().isKnownDevice(device.getMac()));
    }

    /**
     * Holds the row's child views in the view tag so that recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView macText;
        public TextView rssiText;
        public LinearLayout idleLayout;
        public LinearLayout connectedLayout;
        public Button disconnectButton;
        public Button connectButton;
        public Button detailButton;
    }

}
