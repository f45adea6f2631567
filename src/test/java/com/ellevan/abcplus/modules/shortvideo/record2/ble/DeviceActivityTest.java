package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.UUID;

import stub.server.StubServer;

/** The marker buttons screen: a scan lists the iTAG buttons in range, a tap connects one, its settings open, block forgets it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = {"com.tencent.mmkv", "com.tencent.mm.opensdk"}, shadows = com.tencent.mmkv.ShadowMMKV.class)
public class DeviceActivityTest {

    /** The BLE manager is process-wide: callbacks and scan rounds left by an earlier test are run out and ended first. */
    @Before
    public void endEarlierBleScans() {
        shadowOf(Looper.getMainLooper()).idle();
        BleDeviceManager.getInstance().release();
        BleManager.getInstance().cancelScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /** An iTAG marker button in range: a BLE device whose GATT holds the button service FFE0 / FFE1. */
    static BleDevice advertiseMarkerButton(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("iTAG");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(BleKnownDeviceStore.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(service);
        });
        BleDevice bleDevice = new BleDevice(device, -50, null);
        BleManager.getInstance().simulateAdvertising(bleDevice);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BleDeviceManager.getInstance().getRequiredPermissions());
        return bleDevice;
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        return row;
    }

    /** The row listing this MAC, or -1 (other tests' buttons may still be in range). */
    static int positionOf(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (mac.equals(((BleDevice) list.getAdapter().getItem(i)).getMac())) return i;
        }
        return -1;
    }

    @Test
    public void scanListsTheButtonTapConnectsItOpensItsSettingsAndBlockForgetsIt() throws Exception {
        String mac = "A4:C1:38:00:33:44";
        advertiseMarkerButton(mac);
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
        DeviceActivity activity = screen.get();
        activity.findViewById(R.id.btn_scan).performClick();
        idle(30);
        ListView list = activity.findViewById(R.id.list_device);
        int position = positionOf(list, mac);
        assertTrue(position >= 0);
        View found = row(list, position);

        found.findViewById(R.id.btn_connect).performClick();
        idle(6);
        assertTrue(BleManager.getInstance().isConnected(mac));
        assertTrue(BleKnownDeviceStore.getKnownDeviceMacs(activity).contains(mac));
        View connected = row(list, position);
        assertEquals(View.VISIBLE, connected.findViewById(R.id.layout_connected).getVisibility());

        connected.findViewById(R.id.btn_detail).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(mac, settings.getStringExtra("mac"));

        connected.findViewById(R.id.btn_disconnect).performClick();
        idle(6);
        assertFalse(BleManager.getInstance().isConnected(mac));
        assertTrue(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));
        assertEquals(-1, positionOf(list, mac));
        screen.pause().stop().destroy();
    }

    @Test
    public void settingsDisconnectAndReconnectTheButton() throws Exception {
        String mac = "A4:C1:38:00:77:88";
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        idle(4);
        ActivityController<BleSettingActivity> screen = Robolectric.buildActivity(BleSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleSettingActivity.class).putExtra("mac", mac)).setup();
        BleSettingActivity activity = screen.get();
        TextView state = activity.findViewById(R.id.tv_ble_setting_state);
        assertEquals("已连接", state.getText().toString());

        activity.findViewById(R.id.btn_ble_setting_connect).performClick();
        idle(4);
        assertEquals("未连接", state.getText().toString());
        assertTrue(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));

        activity.findViewById(R.id.btn_ble_setting_connect).performClick();
        idle(4);
        assertEquals("已连接", state.getText().toString());
        assertFalse(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));
        screen.pause().stop().destroy();
    }
}
