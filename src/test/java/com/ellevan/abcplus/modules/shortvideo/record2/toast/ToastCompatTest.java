package com.ellevan.abcplus.modules.shortvideo.record2.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's toasts (set up at start): one at a time at the bottom, a centred one on request, none without text. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ToastCompatTest {

    @Test
    public void oneToastShowsAtATimeAtTheBottomOrCentred() {
        // A toast left by an earlier test in this process is taken down first.
        ToastCompat.INSTANCE.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ToastCompat.INSTANCE.show("正在保存录像");
        shadowOf(Looper.getMainLooper()).idle();
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("正在保存录像", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, shown.getGravity());

        // While it shows, another message is dropped; an empty one never shows.
        ToastCompat.INSTANCE.show("打点已保存");
        ToastCompat.INSTANCE.show("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在保存录像", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ToastCompat.INSTANCE.showCenter("请先切换到篮球场景");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先切换到篮球场景", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }
}
