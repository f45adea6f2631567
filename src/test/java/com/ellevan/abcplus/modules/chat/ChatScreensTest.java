/*
 * Drives the chat screens under Robolectric against the StubServer. Each test registers fresh
 * users over HTTP, switches the signed-in user with use, and builds activities either from intents
 * made by chatWith or from the intent the previous screen started. Messages from other users come
 * either through the app's own send button or straight from relay, which posts to the message
 * endpoint. Server replies and relayed messages arrive asynchronously, so checks go through
 * waitFor, which steps the main looper for up to 20 seconds. row finds a message by rendering
 * every adapter position and searching its text.
 */
package com.ellevan.abcplus.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.modules.chat.call.BaseCallFragment;
import com.ellevan.abcplus.modules.chat.call.video.VideoCallActivity;
import com.ellevan.abcplus.modules.chat.call.voice.VoiceCallActivity;
import com.ellevan.abcplus.modules.chat.edit.manager.GroupManagerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerFragment;
import com.ellevan.abcplus.modules.chat.info.ChatInfoActivity;
import com.ellevan.abcplus.modules.chat.item.ChatRowCall;
import com.ellevan.abcplus.modules.chat.item.ChatRowGoods;
import com.ellevan.abcplus.modules.chat.item.ChatRowText;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.google.gson.Gson;
import com.hyphenate.easeui.EaseConstant;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The chat screens against the server stand-in, which relays the messages between users. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatScreensTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    /** A bound view's tap blocks the next one until the main looper runs: let it run before the next test. */
    @After
    public void settle() {
        // Running every pending main-looper task here lets the last test's tap handling finish
        // before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTextAndAGoodsCardGoBothWaysAndShowInTheirRows() throws Exception {
        AuthBean buyer = register("买家球友");
        AuthBean seller = register("卖家球友");
        use(buyer);
        // Opening the chat from a goods page puts that goods card into the conversation, so the
        // buyer's screen should show both the card and the typed text.
        ChatActivity chat = chatAboutGoods(seller, "二手篮球");
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("还在卖吗");
        chat.findViewById(R.id.bt_chat_send).performClick();
        waitFor(() -> row(chat, ChatRowGoods.class, "二手篮球") != null && row(chat, ChatRowText.class, "还在卖吗") != null);
        // After a send the input box is expected to be empty.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_input)).getText().toString());

        use(seller);
        // Now signed in as the seller, opening the chat about another item must show what the
        // buyer sent as well as the seller's own new card.
        ChatActivity other = chatAboutGoods(buyer, "新球衣");
        waitFor(() -> row(other, ChatRowGoods.class, "二手篮球") != null && row(other, ChatRowText.class, "还在卖吗") != null);
        // The text row's name view carries the sender's name, here the buyer's registered name.
        assertEquals(buyer.getUser().getName(), ((ChatRowText) row(other, ChatRowText.class, "还在卖吗")).nameView.getText().toString());
        ((TextView) other.findViewById(R.id.et_chat_input)).setText("在的");
        other.findViewById(R.id.bt_chat_send).performClick();
        waitFor(() -> row(other, ChatRowGoods.class, "新球衣") != null && row(other, ChatRowText.class, "在的") != null);

        use(buyer);
        // The buyer's chat screen built earlier is still live and must pick up the seller's card
        // and reply once the buyer is signed in again.
        waitFor(() -> row(chat, ChatRowGoods.class, "新球衣") != null && row(chat, ChatRowText.class, "在的") != null);
    }

    @Test
    public void aMessageFromAThirdUserWaitsInItsOwnConversation() throws Exception {
        AuthBean reader = register("读信球友");
        AuthBean friend = register("老友球友");
        AuthBean stranger = register("新朋球友");
        use(reader);
        ChatActivity withFriend = Robolectric.buildActivity(ChatActivity.class, chatWith(friend.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        // The stranger's message is sent before the friend's, so when the friend's message has
        // shown, the null check below is made after the stranger's message was posted, not before.
        relay(stranger, reader.getUser_id(), "chat", "在吗");
        relay(friend, reader.getUser_id(), "chat", "打球吗");
        waitFor(() -> row(withFriend, ChatRowText.class, "打球吗") != null);
        assertNull(row(withFriend, ChatRowText.class, "在吗"));

        ChatActivity withStranger = Robolectric.buildActivity(ChatActivity.class, chatWith(stranger.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        // No waiting here: the stranger's message is expected to be present as soon as its
        // conversation opens.
        assertNotNull(row(withStranger, ChatRowText.class, "在吗"));
    }

    @Test
    public void aBlockedGroupsMessagesAreNotShown() throws Exception {
        AuthBean owner = register("屏蔽群主");
        AuthBean member = register("刷屏群员");
        // The group is created directly over HTTP by the owner, with the member listed in
        // "members".
        ChatGroupBean group = new Gson().fromJson(ScreenTestSupport.http("POST", "/api/v2/im/groups", owner,
                "{\"name\":\"夜场\",\"members\":\"" + member.getUser_id() + "\"}"), ChatGroupBean.class);
        use(owner);
        GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, new Intent(AppApplication.getAppInstance(), GroupManagerActivity.class)
                .putExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA, group)).setup().get();
        // Tapping the switch turns blocking on for this group before the member posts to it.
        manager.findViewById(R.id.sc_block_message).performClick();
        relay(member, group.getId(), "groupchat", "刷屏了");
        relay(member, owner.getUser_id(), "chat", "私聊");
        ChatActivity direct = Robolectric.buildActivity(ChatActivity.class, chatWith(member.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        // The private message is posted after the group one, so waiting for it gives the group
        // message time to arrive.
        waitFor(() -> row(direct, ChatRowText.class, "私聊") != null);

        ChatActivity groupChat = Robolectric.buildActivity(ChatActivity.class, chatWith(group.getId(), EaseConstant.CHATTYPE_GROUP)).setup().get();
        // The group conversation's adapter must hold no rows at all, not merely hide the blocked
        // text.
        assertEquals(0, ((ChatFragment) groupChat.mContanierFragment).mAdapter.getCount());
    }

    @Test
    public void aGroupMadeFromTheChatInfoIsHandedToAMemberByItsOwner() throws Exception {
        AuthBean owner = register("群主球友");
        AuthBean member = register("群员球友");
        use(owner);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(member.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        chat.findViewById(R.id.tv_toolbar_right).performClick();
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.bt_chat_create_group).performClick();
        Intent[] group = new Intent[1];
        // A one-slot array lets the lambda keep the captured intent; the short-circuit stops
        // polling getNextStartedActivity once one is found, so later polls cannot consume another
        // start.
        waitFor(() -> group[0] != null || (group[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals(EaseConstant.CHATTYPE_GROUP, group[0].getIntExtra(ChatActivity.EXTRA_CHAT_TYPE, 0));
        // For a group chat the user-id extra carries the new group's id.
        String groupId = group[0].getStringExtra(ChatActivity.EXTRA_USER_ID);

        ChatInfoActivity groupInfo = Robolectric.buildActivity(ChatInfoActivity.class, chatWith(Long.valueOf(groupId), EaseConstant.CHATTYPE_GROUP)).setup().get();
        // The summary line holds the owner's user id and a count of 2, the owner plus the one
        // member.
        waitFor(() -> textShown(groupInfo, "群主 " + owner.getUser_id() + " · 2 人"));
        groupInfo.findViewById(R.id.ll_chat_group_manager).performClick();
        GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, shadowOf(groupInfo).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.ll_change_owner).performClick();
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        EditGroupOwnerActivity edit = Robolectric.buildActivity(EditGroupOwnerActivity.class, pick).setup().get();
        ListView members = edit.findViewById(R.id.lv_group_members);
        // Of the group's two people only one is offered as a new owner, so item 0 is the member,
        // as the owner check on the result confirms.
        assertEquals(1, members.getAdapter().getCount());
        shadowOf(members).performItemClick(0);
        // The edit screen finishes on its own once the handover is done; its result intent carries
        // the updated group.
        waitFor(edit::isFinishing);
        ChatGroupBean handed = (ChatGroupBean) shadowOf(edit).getResultIntent().getSerializableExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA);
        assertEquals(member.getUser_id().longValue(), handed.getOwner());

        // Back in the manager, which the old owner may no longer use.
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aCallPlacedFromTheChatRingsAtTheCalleeAndIsAnswered() throws Exception {
        AuthBean caller = register("来电球友");
        AuthBean callee = register("接听球友");
        // RECORD_AUDIO is granted before any call screen starts.
        shadowOf(AppApplication.getAppInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        use(callee);
        // The home screen is set up while the callee is signed in, before the caller places the
        // call.
        Robolectric.buildActivity(HomeActivity.class).setup();

        use(caller);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(callee.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        chat.findViewById(R.id.bt_chat_voice_call).performClick();
        VoiceCallActivity ringing = Robolectric.buildActivity(VoiceCallActivity.class, nextStarted(chat, VoiceCallActivity.class)).setup().get();
        assertEquals(ringing.getString(R.string.call_ringing), ((TextView) ringing.findViewById(R.id.tv_call_state)).getText().toString());
        // Placing the call also adds a call row to the caller's conversation, labelled with the
        // voice-call string.
        waitFor(() -> row(chat, ChatRowCall.class, chat.getString(R.string.chat_voice_call)) != null);

        use(callee);
        Intent incoming = nextStarted(chat, VoiceCallActivity.class);
        // The incoming call screen's chat id extra is the caller's user id as a string.
        assertEquals(String.valueOf(caller.getUser_id()), incoming.getStringExtra(BaseCallFragment.BUNDLE_CHAT_ID));
        VoiceCallActivity answering = Robolectric.buildActivity(VoiceCallActivity.class, incoming).setup().get();
        // The caller is not stored on the callee's phone: the screen names them as the invitation does.
        assertEquals(caller.getUser().getName(), ((TextView) answering.findViewById(R.id.tv_nick)).getText().toString());
        TextView state = answering.findViewById(R.id.tv_call_state);
        assertEquals(answering.getString(R.string.call_incoming), state.getText().toString());
        answering.findViewById(R.id.btn_answer_call).performClick();
        // Tapping answer switches the state text from incoming to connected.
        assertEquals(answering.getString(R.string.call_connected), state.getText().toString());
        // So is the chat with them.
        ChatActivity back = Robolectric.buildActivity(ChatActivity.class, chatWith(caller.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        assertEquals(caller.getUser().getName(), ((TextView) back.findViewById(R.id.tv_toolbar_center)).getText().toString());
    }

    @Test
    public void aVideoCallScreenShowsOverTheLockScreenAndKeepsTheScreenOn() throws Exception {
        AuthBean caller = register("视频球友");
        AuthBean callee = register("视频被叫");
        shadowOf(AppApplication.getAppInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        use(caller);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(callee.getUser_id(), EaseConstant.CHATTYPE_SINGLE)).setup().get();
        chat.findViewById(R.id.bt_chat_video_call).performClick();
        VideoCallActivity ringing = Robolectric.buildActivity(VideoCallActivity.class, nextStarted(chat, VideoCallActivity.class)).setup().get();
        // The three window flags are OR-ed into one mask; AND-ing the window's flags with it and
        // comparing to the mask checks that all three are set, whatever other flags are present.
        int wanted = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(wanted, ringing.getWindow().getAttributes().flags & wanted);
    }

    /**
     * Both user ids and group ids go into EXTRA_USER_ID as strings; the chat type tells the screen
     * which one it is.
     */
    private static Intent chatWith(long id, int chatType) {
        return new Intent(AppApplication.getAppInstance(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_USER_ID, String.valueOf(id))
                .putExtra(ChatActivity.EXTRA_CHAT_TYPE, chatType);
    }

    /** The chat with user, opened from a goods page as that page opens it. */
    private static ChatActivity chatAboutGoods(AuthBean user, String title) {
        GoodsBean goods = new GoodsBean();
        // The goods id comes from nanoTime so cards from different runs are distinct.
        goods.setId(System.nanoTime() % 100000);
        goods.setTitle(title);
        goods.setPrice(8800);
        ChatActivity.startChatActivity(AppApplication.getAppInstance(), String.valueOf(user.getUser_id()), EaseConstant.CHATTYPE_SINGLE, goods);
        // The chat was started from the application context, so its intent is read from the
        // application's shadow.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(AppApplication.getAppInstance()).getNextStartedActivity()).setup().get();
    }

    /** A message sent to the relay as from, not through the app. */
    private static void relay(AuthBean from, long to, String chatType, String text) throws Exception {
        // The sender's token signs the request, so the message arrives as if from that user;
        // chat_type is "chat" for one-to-one and "groupchat" for a group in these tests.
        ScreenTestSupport.http("POST", "/api/v2/im/messages", from, "{\"to\":\"" + to + "\",\"chat_type\":\"" + chatType
                + "\",\"body\":{\"msg\":\"" + text + "\"}}");
    }

    /** The row of type that the chat's adapter makes for a message showing text, or null. */
    static View row(ChatActivity chat, Class<? extends View> type, String text) {
        ChatFragment fragment = (ChatFragment) chat.mContanierFragment;
        for (int i = 0; i < fragment.mAdapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a new row for every
            // position.
            View row = fragment.mAdapter.getView(i, null, fragment.mMessageList);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // The type test applies to the row itself, while the text may sit in any view inside
            // it; the first matching position wins.
            if (type.isInstance(row) && !found.isEmpty()) {
                return row;
            }
        }
        return null;
    }

    static AuthBean register(String name) throws Exception {
        // The nanoTime suffix keeps names distinct across calls and runs, like the phone's eight
        // formatted digits.
        String unique = name + System.nanoTime() % 100000;
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/users"))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + unique + "\",\"phone\":\"" + phone
                                + "\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AuthBean auth = new Gson().fromJson(body, AuthBean.class);
        // The raw response body is the assertion message, so a failed registration shows what the
        // server replied.
        assertNotNull(body, auth.getUser_id());
        return auth;
    }

    static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 100 ms, running what falls due, and
            // sleeps 20 ms of real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean textShown(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            // isShown is true only when the view and all its ancestors are visible, and the text
            // must match exactly, not just contain the string.
            if (view.isShown() && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    /**
     * Walks the tree depth-first, adding a parent before its children; the starting view itself is
     * included when it matches.
     */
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
}
