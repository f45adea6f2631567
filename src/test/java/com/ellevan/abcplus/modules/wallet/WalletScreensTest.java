package com.ellevan.abcplus.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.wallet.integration.withdrawal.IntegrationWithdrawalsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** A coins withdrawal past the balance is refused, one within it is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletScreensTest {

    private static String base;
    private final HttpClient http = HttpClient.newHttpClient();
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Before
    public void login() throws Exception {
        String login = http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"篮球小王\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AuthBean auth = new Gson().fromJson(login, AuthBean.class);
        token = auth.getToken();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    private long serverCoins() throws Exception {
        return JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/user/currency"))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject().get("sum").getAsLong();
    }

    @Test
    public void withdrawalPastTheBalanceIsRefusedAndOneWithinIsTaken() throws Exception {
        long coins = serverCoins();
        assertEquals(coins, AppApplication.getCurrencySum());
        IntegrationWithdrawalsActivity activity = Robolectric.buildActivity(IntegrationWithdrawalsActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_integration_balance_recharge);
        EditText input = activity.findViewById(R.id.et_input);
        TextView sure = activity.findViewById(R.id.bt_sure);
        assertEquals(String.valueOf(coins), balance.getText().toString());

        input.setText(String.valueOf(coins + 1));
        sure.performClick();
        idle(100);
        waitFor(sure::isEnabled);
        assertTrue(sure.isEnabled());
        assertEquals(coins, serverCoins());
        assertEquals(String.valueOf(coins), balance.getText().toString());

        input.setText("20");
        sure.performClick();
        idle(100);
        waitFor(() -> String.valueOf(coins - 20).equals(balance.getText().toString()));
        assertEquals(String.valueOf(coins - 20), balance.getText().toString());
        assertEquals(coins - 20, serverCoins());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(20);
    }
}
