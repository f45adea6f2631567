/*
 * Drives the quick-share screens under Robolectric: the share entry's two buttons, the receiver's
 * announcement of an incoming marker group and the list it opens, the roster migration behind
 * voice lookup and the statistics screen, the QR scanner's filtering of codes, and a sender that
 * keeps its socket link after its activity is destroyed. Marker groups enter through
 * MarkerRecordTransferProtocol.handleIncoming in the form the data channel delivers them. Screens
 * are read back as text through allText and labelled. The records and the roster are stored state,
 * so the tests that read them clear them first.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordGroup;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareLinkPayload;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareQrPayload;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver.FileReceiverActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver.ReceivedMarkListActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender.FastShareQrScanActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender.FileSenderActivity;
import com.evratix.common.utils.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import stub.server.StubServer;

/** Quick share's screens: the entry routes to send or receive, a received marker group opens its list, the QR scan, the roster's statistics, the sender reopened on a kept link. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FastShareScreensTest {

    /**
     * Fixed epoch milliseconds for the records, so the sent group's times are the same on every
     * run.
     */
    private static final long START = 1_700_100_000_000L;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test of the class runs, and left running for all of them.
        StubServer.start(null);
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line, so assertions
     * can search a whole screen with contains; Buttons count because they are TextViews, and other
     * leaf views add nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Finds the single view whose text contains the label and fails when none or more than one
     * match, so a click cannot land on the wrong view.
     */
    private static View labelled(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    @Test
    public void entryOpensTheSenderOrTheReceiver() {
        Activity main = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        // getNextStartedActivity consumes the intent each click started, so the second assertion
        // sees only the receiver's intent.
        main.findViewById(R.id.btnSender).performClick();
        assertEquals(FileSenderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnReceiver).performClick();
        assertEquals(FileReceiverActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivedMarkerGroupIsAnnouncedAndItsListShowsTheMarkers() throws Exception {
        // Clearing first makes the announced count of 2 come only from the group sent below.
        new MarkerRecordRepository().clearAll();
        // Gives the receiver window focus, as a visible screen would have, before the message
        // arrives.
        FileReceiverActivity receiver = Robolectric.buildActivity(FileReceiverActivity.class).setup().windowFocusChanged(true).get();
        // Idling the main looper runs what setup posted, so the receiver is settled before the
        // message comes in.
        shadowOf(Looper.getMainLooper()).idle();

        LinkedHashMap<String, ArrayList<RecordBean>> records = new LinkedHashMap<>();
        records.put("AA:BB:CC:00:11:33", new ArrayList<>(Arrays.asList(
                new RecordBean(START + 2_000, "AA:BB:CC:00:11:33", 10, 1, 0, 0),
                new RecordBean(START + 9_000, "AA:BB:CC:00:11:33", 10, 2, 0, 0))));
        // Group s9 holds 2 records from one device between START and START + 9000; the device
        // summary gives that address the name the list later shows.
        MarkerRecordGroup group = new MarkerRecordGroup("s9", "sync_record", START, START, START + 9_000, false, 2, 0,
                records, Collections.singletonList(new MarkerRecordGroup.DeviceSummary("AA:BB:CC:00:11:33", "右篮筐", 2, 1)));
        // The data channel hands the sender's message to the protocol as text.
        MarkerRecordTransferProtocol.handleIncoming(new JSONObject(MarkerRecordTransferProtocol.buildGroupPayload(group).toString()));
        // Lets the announcement run through the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View content = dialog.getWindow().getDecorView();
        assertTrue(allText(content).contains("2 条记录已保存"));
        // The intent this click starts is reused below to build the list, so whatever extras it
        // carries reach the list screen.
        labelled(content, "去查看").performClick();
        Intent open = shadowOf(receiver).getNextStartedActivity();
        assertEquals(ReceivedMarkListActivity.class.getName(), open.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ReceivedMarkListActivity.class, open).setup().get();
        String shown = allText(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("刚接收的打点"));
        assertTrue(shown, shown.contains("（2 个打点）"));
        // Splitting on the indented device-name line gives 3 pieces only when the name appears
        // exactly twice, once per record.
        assertEquals(shown, 3, shown.split("  右篮筐\n", -1).length);
    }

    @Test
    public void rosterKeptInOldSettingsIsFoundByVoiceAndCountedInStatistics() {
        // A fresh install's roster store, and an earlier version's roster in the shared preferences: the
        // first read moves it over.
        PlayerManager.store().removeValueForKey(PlayerManager.PLAYERS_KEY);
        PlayerManager.store().removeValueForKey(PlayerManager.MIGRATED_FLAG_KEY);
        // Three entries: a name padded with spaces plus an f value, a player whose single alias
        // string holds two names separated by a space, and an empty object.
        SharePreferenceUtils.saveString(RuntimeEnvironment.getApplication(), PlayerManager.LEGACY_PLAYERS_KEY,
                "[{\"name\":\" 李 \",\"number\":\"7\",\"f\":3},{\"name\":\"李明\",\"number\":\"10\",\"aliases\":[\"小明 阿明\"]},{}]");
        List<PlayerManager.Player> players = PlayerManager.loadPlayers(RuntimeEnvironment.getApplication());
        // The empty object is dropped, leaving 2 players.
        assertEquals(2, players.size());
        assertEquals("李", players.get(0).name);
        // The single alias string is split on the space into two aliases.
        assertEquals(Arrays.asList("小明", "阿明"), players.get(1).aliases);
        // The longest name found in the spoken text wins; a tie keeps the first player.
        assertEquals("李明", PlayerManager.findPlayerByName(RuntimeEnvironment.getApplication(), "传给李明，").name);
        // Matched through an alias: 阿明 belongs to 李明.
        assertEquals("李明", PlayerManager.findPlayerByName(RuntimeEnvironment.getApplication(), "阿明 三分").name);
        // Only 李 matches here, which is the trimmed name of the first player.
        assertEquals("李", PlayerManager.findPlayerByName(RuntimeEnvironment.getApplication(), "李 7号").name);

        Activity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        String shown = allText(stats.getWindow().getDecorView());
        // Each row shows name and number on one line and the counts on the next; 李 shows its f
        // value 3 as the first count, and 李明 shows zeros.
        assertTrue(shown, shown.contains("李 7\n3 / 0 / 0"));
        assertTrue(shown, shown.contains("李明 10\n0 / 0"));
    }

    @Test
    public void scannedReceiverCodeGoesBackToTheSenderAndOtherCodesAreSkipped() {
        // Granted up front because the scan screen uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The code the receiver shows for an iPhone or a scanning sender.
        String shown = FastShareQrPayload.INSTANCE.buildPayload(RuntimeEnvironment.getApplication(), 1995).getFirst();
        Bitmap receiverCode = QRCodeEncoder.syncEncodeQRCode(shown, 300, Color.BLACK);

        FastShareQrScanActivity scan = Robolectric.buildActivity(FastShareQrScanActivity.class).setup().get();
        ZXingView camera = scan.findViewById(R.id.zxFastShareScan);
        // scanFrame decodes a bitmap as if the camera had seen it; a link that is not a
        // quick-share code leaves the scanner running.
        camera.scanFrame(QRCodeEncoder.syncEncodeQRCode("https://example.org/other", 300, Color.BLACK));
        // Not a quick-share code: the scanner goes on.
        assertTrue(!scan.isFinishing());

        camera.scanFrame(receiverCode);
        // A quick-share code finishes the scan with RESULT_OK and returns the code text in
        // EXTRA_PAYLOAD.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        FastShareLinkPayload link = FastShareLinkPayload.Companion.parse(
                shadowOf(scan).getResultIntent().getStringExtra(FastShareQrScanActivity.EXTRA_PAYLOAD));
        assertEquals(1995, link.getPort());
        assertTrue(link.getHosts().contains("192.168.49.1"));
    }

    @Test
    public void reopenedSenderShowsWhenTheKeptLinkDrops() throws Exception {
        // A loopback server socket plays the peer, and the 15 s accept timeout makes a missing
        // connect fail the test instead of hanging it.
        ServerSocket iphone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        iphone.setSoTimeout(15_000);
        ActivityController<FileSenderActivity> first = Robolectric.buildActivity(FileSenderActivity.class).setup();
        first.get().findViewById(R.id.btnScanQrConnect).performClick();
        // A code with the fields a quick-share code carries, pointing at the loopback host and the
        // port of the socket above.
        String code = new JSONObject().put("app", "abcamera").put("type", "fastshare").put("platform", "ios")
                .put("name", "iPhone").put("host", "127.0.0.1").put("port", iphone.getLocalPort()).toString();
        // Returns the code as if the scanner had read it; nextStarted supplies the intent the
        // connect button started for FastShareQrScanActivity.
        shadowOf(first.get()).receiveResult(nextStarted(first.get(), FastShareQrScanActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(FastShareQrScanActivity.EXTRA_PAYLOAD, code));
        // Accepting shows that the sender dialed the host and port from the code.
        Socket link = iphone.accept();
        waitUntil(() -> shows(first.get(), "连接成功"));

        // Leaving the page keeps the link, and the page opened again picks it up.
        first.pause().stop().destroy();
        // A new activity instance, opened without any scan, finds the kept link and reports the
        // connection as restored.
        FileSenderActivity again = Robolectric.buildActivity(FileSenderActivity.class).setup().get();
        assertTrue(shows(again, "已恢复与 iPhone 的连接"));
        // Closing both ends of the peer drops the link, and the reopened page must notice and show
        // that it is disconnected.
        iphone.close();
        link.close();
        waitUntil(() -> shows(again, "连接已断开"));
        // Ends the kept link so it does not carry over into other tests.
        again.findViewById(R.id.btnDisconnect).performClick();
    }
}
