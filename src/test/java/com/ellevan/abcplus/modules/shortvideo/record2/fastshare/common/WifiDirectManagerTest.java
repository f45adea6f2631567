/*
 * Tests the Wi-Fi Direct receive side over loopback. WifiDirectManager.startHost listens on
 * DEFAULT_PORT and reports to its listeners, while the tests play the sender with
 * WifiDirectDataChannel's sendJson, sendFile and sendStream. Those suspend calls are made from
 * Java through runBlocking, with the continuation passed in. A recorder listener collects arrived
 * files, JSON types, and connect and disconnect counts into thread-safe lists and counters,
 * because the host may call back off the test thread. Every test starts the host, and tearDown
 * stops the shared manager.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiDirectManagerTest {

    /**
     * A fresh folder per test for the inbox and the source file, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Stops the singleton host after every test, so the next test's startHost begins from a
        // stopped manager.
        WifiDirectManager.INSTANCE.stop();
    }

    @Test
    public void fileSentOverLoopbackArrivesWithItsMarkers() throws Exception {
        List<File> received = new CopyOnWriteArrayList<>();
        List<String> jsons = new CopyOnWriteArrayList<>();
        WifiDirectManager.INSTANCE.addDataListener(recorder(received, jsons, new AtomicInteger(), new AtomicInteger()));
        File saveDir = tmp.newFolder("inbox");
        // Incoming files are saved into saveDir; the last argument is the name the receiver goes
        // by.
        WifiDirectManager.INSTANCE.startHost(RuntimeEnvironment.getApplication(), saveDir, "接收端");

        File video = tmp.newFile("match.mp4");
        // 3 MiB plus 7 bytes, so the size is no whole number of blocks; i % 251 uses a prime
        // period, so bytes shifted by a power-of-two offset would not compare equal.
        byte[] bytes = new byte[3 * 1024 * 1024 + 7];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        Files.write(video.toPath(), bytes);
        String markers = "{\"markers\":[{\"time\":1500,\"type\":\"score\"}]}";
        // Retries until the host's listener accepts connections.
        Socket socket = connectWithRetry();
        String[] sent = new String[1];
        JSONObject hello = new JSONObject().put("type", "hello");
        // runBlocking drives the suspend send from Java with the continuation as the last
        // argument, and returns once the send completes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                WifiDirectDataChannel.INSTANCE.sendJson(socket, hello, cont));
        // The markers string travels with the file, and the receiver writes it beside the file as
        // name.subclip.json.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                WifiDirectDataChannel.INSTANCE.sendFile(socket, video, markers, "session-1.mp4",
                        new WifiDirectDataChannel.SendCallback() {
                            @Override
                            public void onProgress(long bytesSent, long totalBytes) {
                            }

                            @Override
                            public void onSuccess(String fileName) {
                                sent[0] = fileName;
                            }

                            @Override
                            public void onFailure(String fileName, Throwable error) {
                                // Fails the test if the send reports an error.
                                throw new AssertionError(error);
                            }
                        }, cont));
        // onSuccess ran before runBlocking returned, with the name given to sendFile.
        assertEquals("session-1.mp4", sent[0]);

        // Waits up to 15 s for the file, idling the main looper each round so that callbacks
        // posted there are delivered.
        long deadline = System.currentTimeMillis() + 15_000;
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        socket.close();
        assertEquals(1, received.size());
        // Saved inside saveDir under the name the sender gave.
        assertEquals(new File(saveDir, "session-1.mp4"), received.get(0));
        assertArrayEquals(bytes, Files.readAllBytes(received.get(0).toPath()));
        // The markers are stored verbatim as UTF-8 in a sidecar file named after the file.
        assertEquals(markers, new String(Files.readAllBytes(new File(saveDir, "session-1.mp4.subclip.json").toPath()), "UTF-8"));
        // Exactly one JSON arrived, the hello sent before the file, so the file frame is not
        // reported as JSON.
        assertEquals(List.of("hello"), jsons);
    }

    @Test
    public void streamLongerThanDeclaredFailsAndTheNextMessageStillArrives() throws Exception {
        List<File> received = new CopyOnWriteArrayList<>();
        List<String> jsons = new CopyOnWriteArrayList<>();
        WifiDirectManager.INSTANCE.addDataListener(recorder(received, jsons, new AtomicInteger(), new AtomicInteger()));
        WifiDirectManager.INSTANCE.startHost(RuntimeEnvironment.getApplication(), tmp.newFolder("inbox"), "接收端");
        Socket socket = connectWithRetry();
        byte[] bytes = new byte[1000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        Throwable[] failed = new Throwable[1];
        // Declares 600 bytes but supplies 1000, so the sender reports a failure.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                WifiDirectDataChannel.INSTANCE.sendStream(socket, new ByteArrayInputStream(bytes), 600, null, "clip.mp4",
                        new WifiDirectDataChannel.SendCallback() {
                            @Override
                            public void onProgress(long bytesSent, long totalBytes) {
                            }

                            @Override
                            public void onSuccess(String fileName) {
                            }

                            @Override
                            public void onFailure(String fileName, Throwable error) {
                                failed[0] = error;
                            }
                        }, cont));
        JSONObject hello = new JSONObject().put("type", "hello");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                WifiDirectDataChannel.INSTANCE.sendJson(socket, hello, cont));

        // The hello after the failed stream still arrives, so the receiver stayed in step with the
        // frames.
        waitUntil(() -> jsons.contains("hello"));
        socket.close();
        assertNotNull(failed[0]);
        // The received file holds exactly the declared 600 bytes.
        assertEquals(600, received.get(0).length());
    }

    @Test
    public void secondSenderReplacesTheFirstWithoutReportingADisconnect() throws Exception {
        List<String> jsons = new CopyOnWriteArrayList<>();
        AtomicInteger connects = new AtomicInteger();
        AtomicInteger disconnects = new AtomicInteger();
        WifiDirectManager.INSTANCE.addDataListener(recorder(new CopyOnWriteArrayList<>(), jsons, connects, disconnects));
        WifiDirectManager.INSTANCE.startHost(RuntimeEnvironment.getApplication(), tmp.newFolder("inbox"), "接收端");
        Socket first = connectWithRetry();
        // Waits for each connect to be reported before opening the next, so the two links are
        // accepted in a fixed order.
        waitUntil(() -> connects.get() == 1);
        Socket second = connectWithRetry();
        waitUntil(() -> connects.get() == 2);

        // The receiver closes the link it no longer uses.
        first.setSoTimeout(5_000);
        // read returns -1 only once the receiver has closed the first socket; the 5 s timeout
        // fails the test if it never does.
        assertEquals(-1, first.getInputStream().read());
        JSONObject hello = new JSONObject().put("type", "hello");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                WifiDirectDataChannel.INSTANCE.sendJson(second, hello, cont));
        waitUntil(() -> jsons.contains("hello"));
        // Replacing the link is not reported as a disconnect, so the counter stays at 0.
        assertEquals(0, disconnects.get());
        first.close();
        second.close();
    }

    @Test
    public void frameDeclaringMoreThanItCanHoldEndsTheLink() throws Exception {
        AtomicInteger disconnects = new AtomicInteger();
        WifiDirectManager.INSTANCE.addDataListener(recorder(new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>(), new AtomicInteger(), disconnects));
        WifiDirectManager.INSTANCE.startHost(RuntimeEnvironment.getApplication(), tmp.newFolder("inbox"), "接收端");
        // A JSON frame, then a file frame's name, each declaring a length no message has.
        try (Socket socket = connectWithRetry()) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Frame type 1, then a length of Integer.MAX_VALUE; the receiver drops the link
            // instead of waiting for that many bytes.
            out.writeInt(1);
            out.writeLong(Integer.MAX_VALUE);
            out.flush();
            waitUntil(() -> disconnects.get() == 1);
        }
        try (Socket socket = connectWithRetry()) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Frame type 2 with a 10-byte length, then a name length of Integer.MAX_VALUE.
            out.writeInt(2);
            out.writeLong(10);
            out.writeInt(Integer.MAX_VALUE);
            out.flush();
            // Each bad frame counts one disconnect, so the total reaches 2 after the second
            // socket.
            waitUntil(() -> disconnects.get() == 2);
        }
    }

    /**
     * A listener that records callbacks into the given lists and counters and ignores file start
     * and progress.
     */
    private static WifiDirectDataChannel.DataListener recorder(List<File> received, List<String> jsons,
                                                               AtomicInteger connects, AtomicInteger disconnects) {
        return new WifiDirectDataChannel.DataListener() {
            @Override
            public void onDataChannelConnected() {
                connects.incrementAndGet();
            }

            @Override
            public void onJsonReceived(JSONObject json) {
                // Keeps only the type field; optString gives an empty string when the field is
                // absent.
                jsons.add(json.optString("type"));
            }

            @Override
            public void onFileReceiveStarted(String fileName, long totalBytes) {
            }

            @Override
            public void onFileReceiveProgress(String fileName, long bytesReceived, long totalBytes) {
            }

            @Override
            public void onFileReceived(File file) {
                received.add(file);
            }

            @Override
            public void onDisconnected() {
                disconnects.incrementAndGet();
            }
        };
    }

    /**
     * Tries up to 50 times, 100 ms apart, each with a 1 s connect timeout, so the host has several
     * seconds to start listening before the test fails.
     */
    private static Socket connectWithRetry() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress("127.0.0.1", WifiDirectManager.DEFAULT_PORT), 1000);
                return socket;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("host did not start");
    }
}
