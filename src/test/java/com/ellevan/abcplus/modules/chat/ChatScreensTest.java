package com.ellevan.abcplus.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.modules.chat.call.BaseCallActivity;
import com.ellevan.abcplus.modules.chat.call.video.VideoCallActivity;
import com.ellevan.abcplus.modules.chat.call.voice.VoiceCallActivity;
import com.ellevan.abcplus.modules.chat.edit.manager.GroupManagerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerFragment;
import com.ellevan.abcplus.modules.chat.info.ChatInfoActivity;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageSentToAUserArrivesInTheirChat() throws Exception {
        AuthBean receiver = register("收信球友");
        AuthBean sender = register("发信球友");
        use(sender);
        ChatActivity.start(AppApplication.getAppInstance(), String.valueOf(receiver.getUser_id()), EaseConstant.CHATTYPE_SINGLE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(AppApplication.getAppInstance()).getNextStartedActivity()).setup().get();
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText("今晚七点球场见");
        chat.findViewById(R.id.bt_chat_send).performClick();
        waitFor(() -> textShown(chat, "我：今晚七点球场见"));
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_input)).getText().toString());

        use(receiver);
        Intent intent = new Intent(AppApplication.getAppInstance(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_USER_ID, String.valueOf(sender.getUser_id()))
                .putExtra(ChatActivity.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> textShown(other, sender.getUser_id() + "：今晚七点球场见"));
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
        waitFor(() -> group[0] != null || (group[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals(EaseConstant.CHATTYPE_GROUP, group[0].getIntExtra(ChatActivity.EXTRA_CHAT_TYPE, 0));
        String groupId = group[0].getStringExtra(ChatActivity.EXTRA_USER_ID);

        ChatInfoActivity groupInfo = Robolectric.buildActivity(ChatInfoActivity.class, chatWith(Long.valueOf(groupId), EaseConstant.CHATTYPE_GROUP)).setup().get();
        waitFor(() -> textShown(groupInfo, "群主 " + owner.getUser_id() + " · 2 人"));
        groupInfo.findViewById(R.id.ll_chat_group_manager).performClick();
        GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, shadowOf(groupInfo).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.ll_change_owner).performClick();
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        EditGroupOwnerActivity edit = Robolectric.buildActivity(EditGroupOwnerActivity.class, pick).setup().get();
        ListView members = edit.findViewById(R.id.lv_group_members);
        assertEquals(1, members.getAdapter().getCount());
        shadowOf(members).performItemClick(0);
        waitFor(edit::isFinishing);
        ChatGroupBean handed = (ChatGroupBean) shadowOf(edit).getResultIntent().getSerializableExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA);
        assertEquals(member.getUser_id().longValue(), handed.getOwner());

        // Back in the manager, which the old owner may no longer use.
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void anIncomingCallIsAnsweredAndHungUpAndAnOutgoingOneRings() throws Exception {
        BaseCallActivity.startVoiceCall(AppApplication.getAppInstance(), "32", true);
        VoiceCallActivity voice = Robolectric.buildActivity(VoiceCallActivity.class,
                shadowOf(AppApplication.getAppInstance()).getNextStartedActivity()).setup().get();
        TextView state = voice.findViewById(R.id.tv_call_state);
        assertEquals(voice.getString(R.string.call_incoming), state.getText().toString());
        assertEquals(View.GONE, voice.findViewById(R.id.ll_hangup_call).getVisibility());
        voice.findViewById(R.id.btn_answer_call).performClick();
        assertEquals(voice.getString(R.string.call_connected), state.getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.chronometer).getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // a tap right after another is dropped until the next frame
        voice.findViewById(R.id.btn_hangup_call).performClick();
        assertTrue(voice.isFinishing());

        BaseCallActivity.startVideoCall(AppApplication.getAppInstance(), "33", false);
        VideoCallActivity video = Robolectric.buildActivity(VideoCallActivity.class,
                shadowOf(AppApplication.getAppInstance()).getNextStartedActivity()).setup().get();
        assertEquals(video.getString(R.string.call_ringing), ((TextView) video.findViewById(R.id.tv_call_state)).getText().toString());
        assertEquals("33", ((TextView) video.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(View.GONE, video.findViewById(R.id.ll_answer_call).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        video.findViewById(R.id.btn_hangup_call).performClick();
        assertTrue(video.isFinishing());
    }

    private static Intent chatWith(long id, int chatType) {
        return new Intent(AppApplication.getAppInstance(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_USER_ID, String.valueOf(id))
                .putExtra(ChatActivity.EXTRA_CHAT_TYPE, chatType);
    }

    static AuthBean register(String name) throws Exception {
        String unique = name + System.nanoTime() % 100000;
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/users"))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + unique + "\",\"phone\":\"" + phone
                                + "\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AuthBean auth = new Gson().fromJson(body, AuthBean.class);
        assertNotNull(body, auth.getUser_id());
        return auth;
    }

    static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean textShown(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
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
