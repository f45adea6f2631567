/*
 * Exercises the wallet screens against a StubServer loaded from a seed file, comparing what each
 * screen shows with balances, bills and records read over HTTP. Before each test the seeded user
 * logs in and becomes the app's session. Most tests then replace that session through signUpInApp,
 * which signs up a fresh user, grants coins through KownledgeWalletPayments and logs that user in.
 * Screens are opened with open only after the session is stored, and waitFor polls because the
 * screens load and submit in the background. KownledgeWalletPayments.recharges is read to count
 * recharge orders, whose coins never arrive.
 */
package com.ellevan.abcplus.modules.wallet;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static com.ellevan.abcplus.ScreenTestSupport.open;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsActivity;
import com.ellevan.abcplus.modules.wallet.coins.invited.list.InvitedUserListActivity;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleActivity;
import com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailActivity;
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity;
import com.ellevan.abcplus.modules.wallet.integration.withdrawal.IntegrationWithdrawalsActivity;
import com.ellevan.abcplus.modules.wallet.recharge.RechargeActivity;
import com.ellevan.abcplus.modules.wallet.reward.RewardActivity;
import com.ellevan.abcplus.modules.wallet.reward.RewardFragment;
import com.ellevan.abcplus.modules.wallet.reward.RewardType;
import com.ellevan.abcplus.modules.wallet.sticktop.StickTopActivity;
import com.ellevan.abcplus.modules.wallet.sticktop.StickTopFragment;
import com.ellevan.abcplus.modules.wallet.withdrawals.WithdrawalsActivity;
import com.ellevan.abcplus.modules.wallet.withdrawals.container.WithdrawalsContainerActivity;
import com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import java.util.concurrent.atomic.AtomicLong;

import stub.server.KownledgeWalletPayments;
import stub.server.StubServer;

/**
 * The wallet's jobs against the server stand-in: coins balance and frozen coins, check-in, bills, invited
 * users, recharges (they stay unpaid), rewards, pins, withdrawals and the income screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletScreensTest {

    private static String base;
    /** Unique names and phones for the users each test signs up on the shared server. */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000);
    /**
     * Used by login and serverCoins for the seeded user's requests, while the fresh-user helpers
     * go through call.
     */
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * The seeded user's token, set before each test and read only by serverCoins.
     */
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts with seed data, which holds the account that login uses.
        base = StubServer.start("stubs/server/seed.json");
    }

    @Before
    public void login() throws Exception {
        // Logs in by name with the seeded password. The saved session makes the app act as this
        // user until a test stores another one.
        String login = http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"篮球小王\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AuthBean auth = new Gson().fromJson(login, AuthBean.class);
        token = auth.getToken();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    /**
     * The seeded user's balance, read directly from the server's currency sum.
     */
    private long serverCoins() throws Exception {
        return JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/user/currency"))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject().get("sum").getAsLong();
    }

    @Test
    public void withdrawalPastTheBalanceIsRefusedAndOneWithinIsTaken() throws Exception {
        long coins = serverCoins();
        // The app's own sum must match the server's before any withdrawal.
        assertEquals(coins, AppApplication.getCurrencySum());
        IntegrationWithdrawalsActivity activity = Robolectric.buildActivity(IntegrationWithdrawalsActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_integration_balance_recharge);
        EditText input = activity.findViewById(R.id.et_input);
        TextView sure = activity.findViewById(R.id.bt_sure);
        assertEquals(String.valueOf(coins), balance.getText().toString());

        // Asks for one more than the balance, for example 101 out of 100. This must be refused and
        // leave both the server balance and the label unchanged.
        input.setText(String.valueOf(coins + 1));
        sure.performClick();
        idle(100);
        // Waiting until the button is enabled again keeps the checks below from running while the
        // refused request is still in flight.
        waitFor(sure::isEnabled);
        assertTrue(sure.isEnabled());
        assertEquals(coins, serverCoins());
        assertEquals(String.valueOf(coins), balance.getText().toString());

        input.setText("20");
        sure.performClick();
        idle(100);
        // With 100 coins the label must turn to 80, so the test passes only if the seeded balance
        // is at least 20.
        waitFor(() -> String.valueOf(coins - 20).equals(balance.getText().toString()));
        assertEquals(String.valueOf(coins - 20), balance.getText().toString());
        assertEquals(coins - 20, serverCoins());
    }

    @Test
    public void coinsScreenShowsTheBalanceAndWhatAWithdrawalFreezes() throws Exception {
        AuthBean user = signUpInApp(40);
        // Withdrawing 10 of the 40 coins over HTTP leaves 30 spendable and 10 frozen, and the
        // screen must show the two separately.
        call("POST", "/api/v2/user/currency/cash", "{\"amount\":\"10\",\"account\":\"alipay:1\"}", user);
        Activity activity = open(MineCoinsActivity.class, null);
        TextView coins = activity.findViewById(R.id.tv_coins);
        waitFor(() -> "30".equals(coins.getText().toString()));
        assertEquals("30", coins.getText().toString());
        assertTrue(activity.findViewById(R.id.ll_coins_frozen).isShown());
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_coins_frozen)).getText().toString());
    }

    @Test
    public void invitedUsersListShowsWhoUsedTheInviteCode() throws Exception {
        AuthBean invitee = signUp();
        AuthBean inviter = signUpInApp(0);
        // The code is INV followed by the inviter's user id, and the invitee submits it with their
        // own session.
        call("POST", "/api/v2/user/invite-code", "{\"invite_code\":\"INV" + id(inviter) + "\"}", invitee);
        // The site settings (the invite rule) as the app fetches them at start.
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        // Waits until the stored system config holds the invite rule before the list opens.
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getAppInstance()).getInvite() != null);
        Activity activity = open(InvitedUserListActivity.class, null);
        waitFor(() -> shows(activity, invitee.getUser().getName()));
        assertTrue(shows(activity, invitee.getUser().getName()));
        // Using the code earns the inviter 20 coins.
        assertEquals(20, coins(inviter));
    }

    @Test
    public void checkInAddsCoinsOnceADayAndTheBillShows() throws Exception {
        AuthBean user = signUpInApp(0);
        Activity rule = open(CoinsObtainRuleActivity.class, null);
        TextView checkIn = rule.findViewById(R.id.bt_checkin);
        // The user taps once the screen shows the check-in week (its state loaded): an earlier tap races that load.
        waitFor(() -> shows(rule, "1天") && checkIn.isEnabled());
        checkIn.performClick();
        waitFor(() -> coins(user) > 0);
        // One check-in is worth 5 coins for a new user.
        assertEquals(5, coins(user));
        // The button turns off after the check-in, so the same screen takes no second tap.
        waitFor(() -> !checkIn.isEnabled());
        assertFalse(checkIn.isEnabled());

        // Signed today: the screen opens with the button off, and the bill list shows the reward.
        Activity again = open(CoinsObtainRuleActivity.class, null);
        TextView checkedIn = again.findViewById(R.id.bt_checkin);
        waitFor(() -> !checkedIn.isEnabled());
        assertFalse(checkedIn.isEnabled());
        Activity bills = open(IntegrationDetailActivity.class, null);
        // The bill list must show the streak entry for this check-in.
        waitFor(() -> shows(bills, "连续签到 1 天"));
        assertTrue(shows(bills, "连续签到 1 天"));
        // Opening the screens again changed nothing, and the balance is still 5.
        assertEquals(5, coins(user));
    }

    @Test
    public void coinsRechargeStaysUnpaidAndAZeroAmountPlacesNone() throws Exception {
        AuthBean user = signUpInApp(30);
        Activity activity = open(IntegrationRechargeActivity.class, null);
        TextView sure = activity.findViewById(R.id.bt_sure);
        ((EditText) activity.findViewById(R.id.et_input)).setText("0");
        // A zero amount must place no order at all, so the counts stay [0, 0].
        sure.performClick();
        idle(200);
        assertArrayEquals(new long[]{0, 0}, KownledgeWalletPayments.recharges(id(user)));

        ((EditText) activity.findViewById(R.id.et_input)).setText("50");
        sure.performClick();
        // The test reads [1, 0] as one recharge placed and none paid.
        waitFor(() -> KownledgeWalletPayments.recharges(id(user))[0] == 1);
        assertArrayEquals(new long[]{1, 0}, KownledgeWalletPayments.recharges(id(user)));
        waitFor(sure::isEnabled);
        // An unpaid order brings no coins, so the balance stays 30 on the server and on the
        // screen.
        assertEquals(30, coins(user));
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_integration_balance_recharge)).getText().toString());
    }

    @Test
    public void walletRechargeOfAChosenAmountStaysUnpaid() throws Exception {
        AuthBean user = signUpInApp(0);
        Activity activity = open(RechargeActivity.class, null);
        ((RadioButton) activity.findViewById(R.id.rb_two)).setChecked(true);
        activity.findViewById(R.id.bt_top).performClick();
        waitFor(() -> KownledgeWalletPayments.recharges(id(user))[0] == 1);
        assertArrayEquals(new long[]{1, 0}, KownledgeWalletPayments.recharges(id(user)));
        assertEquals(0, coins(user));
    }

    @Test
    public void rewardToAUserMovesTheCoins() throws Exception {
        AuthBean receiver = signUp();
        AuthBean giver = signUpInApp(20);
        Bundle extras = new Bundle();
        extras.putSerializable(RewardFragment.BUNDLE_REWARD_TYPE, RewardType.USER);
        // The receiver is a plain sign-up, not the session, and only their id is passed to the
        // screen.
        extras.putLong(RewardFragment.BUNDLE_SOURCE_ID, id(receiver));
        Activity activity = open(RewardActivity.class, extras);
        ((RadioButton) activity.findViewById(R.id.rb_two)).setChecked(true);
        activity.findViewById(R.id.bt_top).performClick();
        // The screen finishing is taken as the sign that the reward went through.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Here rb_two is 5 coins: 20 − 5 = 15 for the giver and 0 + 5 = 5 for the receiver.
        assertEquals(15, coins(giver));
        assertEquals(5, coins(receiver));
    }

    @Test
    public void stickTopTakesTheDailyAmountForTheChosenDays() throws Exception {
        AuthBean user = signUpInApp(30);
        Bundle extras = new Bundle();
        // The item id is passed to the screen, and the bill below must carry it.
        extras.putLong(StickTopFragment.BUNDLE_SOURCE_ID, 4242);
        Activity activity = open(StickTopActivity.class, extras);
        ((RadioButton) activity.findViewById(R.id.rb_two)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_top_input)).setText("2");
        activity.findViewById(R.id.bt_top).performClick();
        waitFor(() -> coins(user) < 30);
        // 30 − 20 = 10 coins taken, which matches 2 a day for the 5 days the bill lists.
        assertEquals(20, coins(user));
        // Entry 0 of the fresh user's bills is taken as the pin's bill.
        JsonObject bill = call("/api/v2/user/bills", user).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("动态 4242 5 天", bill.get("body").getAsString());
    }

    @Test
    public void withdrawalTakesTheCoinsAndListsTheRecord() throws Exception {
        AuthBean user = signUpInApp(5000);
        Activity activity = open(WithdrawalsActivity.class, null);
        ((EditText) activity.findViewById(R.id.et_withdraw_input)).setText("35");
        ((EditText) activity.findViewById(R.id.et_withdraw_account_input)).setText("13600000000");
        activity.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> coins(user) < 5000);
        // Withdrawing 35 costs 3500 coins, so 5000 − 3500 = 1500, which is 100 coins for each unit
        // withdrawn.
        assertEquals(1500, coins(user));
        JsonObject record = call("/api/v2/user/withdrawals", user).getAsJsonArray().get(0).getAsJsonObject();
        // The server stores the typed account with a prefix in front of it.
        assertEquals("alipay:13600000000", record.get("account").getAsString());

        Activity detail = open(WithdrawalsDetailActivity.class, null);
        waitFor(() -> shows(detail, "alipay:13600000000"));
        for (String field : new String[]{"-¥35.00", "alipay:13600000000", detail.getString(R.string.withdraw_in), "刚刚"}) {
            // Each expected text is also the failure message, so a failed check names the text
            // that is missing.
            assertTrue(field, shows(detail, field));
        }
    }

    @Test
    public void incomeScreenShowsTheBalanceAndTheIncomeBills() throws Exception {
        AuthBean user = signUpInApp(0);
        // Checks in over HTTP rather than through the app, so the income screen has a bill to
        // show.
        call("PUT", "/api/v2/user/checkin", null, user);
        // Logs in again after the check-in and stores that session before the screen opens.
        useInApp(login(user));
        Activity activity = open(WithdrawalsContainerActivity.class, null);
        waitFor(() -> shows(activity, "连续签到 1 天"));
        assertTrue(shows(activity, "连续签到 1 天"));
    }

    // ------------------------------------------------------------------ helpers

    private static AuthBean signUp() throws Exception {
        // SEQ is shared by every test, so names and phones differ within a run. Its clock-based
        // start makes them likely to differ between runs too.
        long seq = SEQ.incrementAndGet();
        String name = "钱包用户" + seq;
        // 135 plus eight zero-padded digits, so seq 4521 gives 13500004521.
        String phone = "135" + String.format("%08d", seq % 100000000);
        return new Gson().fromJson(call("POST", "/api/v2/users",
                "{\"name\":\"" + name + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}", null), AuthBean.class);
    }

    /** A new user holding {@code coins}, logged in to the app as the app logs in. */
    private static AuthBean signUpInApp(long coins) throws Exception {
        AuthBean user = signUp();
        // Coins are granted before the login below, and a value of zero or less grants nothing.
        if (coins > 0) KownledgeWalletPayments.giveCoins(id(user), coins);
        // A fresh login replaces the sign-up answer, and that session is both stored in the app
        // and returned.
        AuthBean fresh = login(user);
        useInApp(fresh);
        return fresh;
    }

    private static AuthBean login(AuthBean user) throws Exception {
        // Logs in by name, and every user here has the password 123456.
        return new Gson().fromJson(call("POST", "/api/v2/auth/login",
                "{\"login\":\"" + user.getUser().getName() + "\",\"password\":\"123456\"}", null), AuthBean.class);
    }

    private static void useInApp(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    private static long id(AuthBean user) {
        return user.getUser().getUser_id();
    }

    private static long coins(AuthBean user) {
        // The user's balance as the server's currency sum, fetched with that user's session.
        return call("/api/v2/user/currency", user).getAsJsonObject().get("sum").getAsLong();
    }
}
