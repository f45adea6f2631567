/*
 * Checks under Robolectric that DialogFadeAnim gives a dialog's window the DialogFadeAnimation
 * style, and that fadeIn sets a view's alpha to 0 and brings it to 1 once the main looper has run
 * past FADE_IN_DURATION_MS.
 */
package com.ellevan.abcplus.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogFadeAnimTest {

    @Test
    public void dialogWindowFadesAndContentFadesIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        DialogFadeAnim.apply(dialog);
        assertEquals(R.style.DialogFadeAnimation, dialog.getWindow().getAttributes().windowAnimations);

        View content = new View(activity);
        DialogFadeAnim.fadeIn(content);
        assertEquals(0f, content.getAlpha(), 0f);
        // The animation only advances when the main looper is idled. The extra 50 ms lets the
        // final frame run, so alpha ends at exactly 1.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DialogFadeAnim.FADE_IN_DURATION_MS + 50));
        assertEquals(1f, content.getAlpha(), 0f);
    }
}
