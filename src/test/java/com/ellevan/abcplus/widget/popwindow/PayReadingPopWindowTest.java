/*
 * Builds a PayReadingPopWindow with a description, shows it, and checks that the description is
 * placed in tv_des. It also checks that each button reports its own callback, and that the right
 * button closes the window.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayReadingPopWindowTest {

    @Test
    public void showsTheNotesAndReportsTheChoiceOnClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> choices = new ArrayList<>();
        // The flags and description are set before with, and the listener just before build; the
        // builder accepts that order.
        PayReadingPopWindow pop = PayReadingPopWindow.builder()
                .isFocus(false)
                .desStr("定制商品，不支持退换")
                .isOutsideTouch(true)
                .with(activity)
                .buildCenterPopWindowItem1ClickListener(new PayReadingPopWindow.CenterPopWindowItemClickListener() {
                    @Override
                    public void onLeftClicked() {
                        choices.add("left");
                    }

                    @Override
                    public void onRightClicked() {
                        choices.add("right");
                    }
                })
                .build();
        pop.show();
        assertTrue(pop.isShowing());
        assertEquals("定制商品，不支持退换", ((TextView) pop.getContentView().findViewById(R.id.tv_des)).getText().toString());

        // The right button reports onRightClicked and dismisses the window, so the window has to
        // be shown again before the left button is tapped.
        pop.getContentView().findViewById(R.id.tv_right).performClick();
        assertFalse(pop.isShowing());
        pop.show();
        // Choices are recorded in click order across the two showings.
        pop.getContentView().findViewById(R.id.tv_left).performClick();
        assertEquals(List.of("right", "left"), choices);
    }
}
