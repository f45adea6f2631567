/*
 * Round-trips a marker group through MarkerRecordTransferProtocol. buildGroupPayload makes the
 * JSON a sender would send, and handleIncoming, given that JSON re-parsed from text, stores its
 * records in MarkerRecordRepository. The second test checks that some group messages are taken
 * (handleIncoming returns true) yet store nothing, and that a message of another type is refused.
 * Each test clears the repository first because stored records persist across repository
 * instances.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordGroup;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import stub.server.StubServer;

/** Quick share's marker message: what the sender builds, the receiver stores under the sender's group names. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MarkerRecordTransferProtocolTest {

    /**
     * Fixed epoch milliseconds, so the transferId and the stored times are the same on every run.
     */
    private static final long START = 1_700_000_000_000L;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /**
     * Flattens every list that loadAllRecords(100) returns into one list, keeping the order the
     * repository gives.
     */
    private static List<RecordBean> received(MarkerRecordRepository repository) {
        List<RecordBean> all = new ArrayList<>();
        for (ArrayList<RecordBean> records : repository.loadAllRecords(100).values()) all.addAll(records);
        return all;
    }

    @Test
    public void markerGroupSentIsStoredByTheReceiverWithItsGroupName() throws Exception {
        LinkedHashMap<String, ArrayList<RecordBean>> records = new LinkedHashMap<>();
        records.put("AA:BB:CC:00:11:22", new ArrayList<>(Arrays.asList(
                new RecordBean(START + 1_000, "AA:BB:CC:00:11:22", 10, 1, 0, 0),
                new RecordBean(START + 5_000, "AA:BB:CC:00:11:22", 10, 2, 0, 0))));
        MarkerRecordGroup group = new MarkerRecordGroup("s1", "sync_record", START, START, START + 5_000, false, 2, 0,
                records, Collections.singletonList(new MarkerRecordGroup.DeviceSummary("AA:BB:CC:00:11:22", "左篮筐", 2, 1)));
        MarkerRecordRepository repository = new MarkerRecordRepository();
        repository.clearAll();

        JSONObject sent = MarkerRecordTransferProtocol.buildGroupPayload(group);
        // transferId joins the session id, the start time and 2 with bars: s1|START|2.
        assertEquals("s1|" + START + "|2", sent.getString("transferId"));
        // The receiver gets the message as text off the socket.
        assertTrue(MarkerRecordTransferProtocol.handleIncoming(new JSONObject(sent.toString())));

        List<RecordBean> stored = received(repository);
        assertEquals(2, stored.size());
        // Times arrive unchanged and in the order they were sent.
        assertEquals(Arrays.asList(START + 1_000, START + 5_000), Arrays.asList(stored.get(0).time, stored.get(1).time));
        // Each record takes the device summary's name as its group name.
        for (RecordBean bean : stored) assertEquals("左篮筐", bean.groupName);
    }

    @Test
    public void groupWithoutRecordsOrTimeIsNotStoredAndOtherMessagesAreNotTaken() throws Exception {
        MarkerRecordRepository repository = new MarkerRecordRepository();
        repository.clearAll();
        MarkerRecordGroup empty = new MarkerRecordGroup("s2", "sync_record", START, START, START, false, 0, 0,
                new LinkedHashMap<>(), null);
        // A group with no records and no device summaries is accepted, so the call returns true,
        // yet it stores nothing.
        assertTrue(MarkerRecordTransferProtocol.handleIncoming(MarkerRecordTransferProtocol.buildGroupPayload(empty)));
        // A group message whose one record carries only a time field, under a marker key of its
        // own.
        JSONObject untimed = new JSONObject().put("type", MarkerRecordTransferProtocol.TYPE_GROUP)
                .put("markerMap", new JSONObject().put("m", new org.json.JSONArray().put(new JSONObject().put("time", 1))));
        assertTrue(MarkerRecordTransferProtocol.handleIncoming(untimed));
        assertEquals(0, received(repository).size());

        // A message of another type is not handled, so handleIncoming returns false.
        assertFalse(MarkerRecordTransferProtocol.handleIncoming(new JSONObject().put("type", "file")));
    }
}
