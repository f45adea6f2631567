/*
 * Drives the marker-button screens under Robolectric with a seeded BLE advertiser and the
 * process-wide BleManager. DeviceActivity is scanned, a listed button is connected and opens
 * BleSettingActivity with its MAC, and disconnecting it marks it as manually disconnected and
 * drops it from the list. BleSettingActivity's single connect button toggles the link, and
 * BleKnownDeviceStore records each manual disconnect and clears it on reconnect.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static com.ellevan.abcplus.ScreenTestSupport.idleRounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The marker buttons screen: a scan lists the iTAG buttons in range, a tap connects one, its settings open, block forgets it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceActivityTest {

    /** The BLE manager is process-wide: callbacks and scan rounds left by an earlier test are run out and ended first. */
    @Before
    public void endEarlierBleScans() {
        // Runs before each test, so leftover callbacks from a previous test cannot change this
        // test's list or connection state.
        ScreenTestSupport.endEarlierBleScans();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // A null seed starts the server with no seeded data.
        StubServer.start(null);
    }

    /**
     * Passing null as convertView builds a fresh row from the adapter's current state, which is
     * why rows are fetched again after each action. measure(0, 0) uses an unspecified size.
     */
    static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        return row;
    }

    /** The row listing this MAC, or -1 (other tests' buttons may still be in range). */
    static int positionOf(ListView list, String mac) {
        // Matches by MAC rather than position, since other tests' advertisers may still add rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (mac.equals(((BleDevice) list.getAdapter().getItem(i)).getMac())) return i;
        }
        return -1;
    }

    @Test
    public void scanListsTheButtonTapConnectsItOpensItsSettingsAndBlockForgetsIt() throws Exception {
        String mac = "A4:C1:38:00:33:44";
        // The button advertises before the screen is built, so the scan started below can find it.
        advertiseMarkerButton(mac);
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
        DeviceActivity activity = screen.get();
        activity.findViewById(R.id.btn_scan).performClick();
        // 30 idle rounds let the scan's callbacks run and fill the list.
        idleRounds(30);
        ListView list = activity.findViewById(R.id.list_device);
        int position = positionOf(list, mac);
        assertTrue(position >= 0);
        View found = row(list, position);

        // Connecting must also record the MAC in BleKnownDeviceStore.
        found.findViewById(R.id.btn_connect).performClick();
        idleRounds(6);
        assertTrue(BleManager.getInstance().isConnected(mac));
        assertTrue(BleKnownDeviceStore.getKnownDeviceMacs(activity).contains(mac));
        // Fetched again because the earlier row view does not change after the connect.
        View connected = row(list, position);
        assertEquals(View.VISIBLE, connected.findViewById(R.id.layout_connected).getVisibility());

        connected.findViewById(R.id.btn_detail).performClick();
        // The details button starts BleSettingActivity with the MAC as the "mac" extra.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(mac, settings.getStringExtra("mac"));

        // Disconnecting from the list marks the MAC as manually disconnected and removes its row,
        // so positionOf then returns −1.
        connected.findViewById(R.id.btn_disconnect).performClick();
        idleRounds(6);
        assertFalse(BleManager.getInstance().isConnected(mac));
        assertTrue(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));
        assertEquals(-1, positionOf(list, mac));
        // Taken through pause, stop and destroy so the screen does not stay alive into later
        // tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void settingsDisconnectAndReconnectTheButton() throws Exception {
        String mac = "A4:C1:38:00:77:88";
        // Connected before the screen opens, so its first state text is the connected one.
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        idleRounds(4);
        ActivityController<BleSettingActivity> screen = Robolectric.buildActivity(BleSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleSettingActivity.class).putExtra("mac", mac)).setup();
        BleSettingActivity activity = screen.get();
        TextView state = activity.findViewById(R.id.tv_ble_setting_state);
        assertEquals("已连接", state.getText().toString());

        // The same button disconnects while connected and records a manual disconnect.
        activity.findViewById(R.id.btn_ble_setting_connect).performClick();
        idleRounds(4);
        assertEquals("未连接", state.getText().toString());
        assertTrue(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));

        // A second tap reconnects and clears the manual-disconnect mark.
        activity.findViewById(R.id.btn_ble_setting_connect).performClick();
        idleRounds(4);
        assertEquals("已连接", state.getText().toString());
        assertFalse(BleKnownDeviceStore.isManuallyDisconnected(activity, mac));
        screen.pause().stop().destroy();
    }
}
