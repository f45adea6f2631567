package com.ellevan.abcplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleKnownDeviceStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.server.StubServer;

/** Helpers the screen tests share: calls to the server stand-in, logging in as the app does, finding shown views, waiting. */
public final class ScreenTestSupport {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private ScreenTestSupport() {
    }

    // ------------------------------------------------------------------ the server stand-in

    /** Logs name in on the server and keeps the answer as the app's login. */
    public static AuthBean login(String name) throws Exception {
        AuthBean auth = new Gson().fromJson(call("POST", "/api/v2/auth/login",
                "{\"login\":\"" + name + "\",\"password\":\"123456\"}", null), AuthBean.class);
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
        return auth;
    }

    /** The server's JSON answer (null when empty). */
    public static JsonElement call(String method, String path, String body, AuthBean auth) throws Exception {
        String reply = http(method, path, auth, body);
        return reply.isEmpty() ? null : JsonParser.parseString(reply);
    }

    /** The server's JSON answer to a GET. */
    public static JsonElement call(String path, AuthBean auth) {
        try {
            return call("GET", path, null, auth);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's answer as text. */
    public static String http(String method, String path, AuthBean auth, String json) throws Exception {
        return callWithToken(method, path, auth == null ? null : auth.getToken(), json);
    }

    /** The server's answer as text, sent with token (or none). */
    public static String callWithToken(String method, String path, String token, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(StubServer.start(null) + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (token != null) request.header("Authorization", "Bearer " + token);
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The server's answer as text to a call as the user logged in to the app. */
    public static String asUser(String method, String path, String json) throws Exception {
        return http(method, path, AppApplication.currentAuth(), json);
    }

    /** A new user on the server, named name plus a number, with a phone number starting with phonePrefix. */
    public static AuthBean register(String name, String phonePrefix) throws Exception {
        String phone = phonePrefix + String.format("%08d", System.nanoTime() % 100000000);
        AuthBean auth = new Gson().fromJson(http("POST", "/api/v2/users", null, "{\"name\":\"" + name + System.nanoTime() % 100000
                + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}"), AuthBean.class);
        assertNotNull(auth.getUser_id());
        return auth;
    }

    // ------------------------------------------------------------------ views

    /** The TextView under root that shows exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    /** Every view of type under root, shown or not, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The list row (the direct child of a RecyclerView) holding view. */
    public static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Opens screen with extras as its callers start it, and lets it load. */
    public static Activity open(Class<? extends Activity> screen, Bundle extras) throws InterruptedException {
        Intent intent = new Intent(AppApplication.getAppInstance(), screen);
        if (extras != null) intent.putExtras(extras);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return activity;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a shown TextView under view holds text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The next screen activity started that is screen (others are passed over), waited for at most 15 s. */
    public static Intent nextStarted(Activity activity, Class<?> screen) throws InterruptedException {
        return nextStarted(activity, screen, 15_000);
    }

    public static Intent nextStarted(Activity activity, Class<?> screen, long ms) throws InterruptedException {
        return await(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
            }
            return null;
        }, ms);
    }

    // ------------------------------------------------------------------ waiting

    /** Runs the main looper until done holds, at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    /** Runs the main looper until condition holds, and fails if it doesn't within 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until value gives something, at most 15 s, and fails if it never does. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        return await(value, 15_000);
    }

    public static <T> T await(Supplier<T> value, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < end) {
            idle(100);
            result = value.get();
        }
        assertNotNull(result);
        return result;
    }

    public static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(20);
    }

    // ------------------------------------------------------------------ marker buttons

    /** The BLE manager is process-wide: callbacks and scan rounds left by an earlier test are run out and ended. */
    public static void endEarlierBleScans() {
        shadowOf(Looper.getMainLooper()).idle();
        BleDeviceManager.getInstance().release();
        BleManager.getInstance().cancelScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An iTAG marker button in range: a BLE device whose GATT holds the button service FFE0 / FFE1. */
    public static BleDevice advertiseMarkerButton(String mac) {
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

    /** rounds of half a second on the main looper. */
    public static void idleRounds(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }
}
