/*
 * Shows a MerchantInfoTipPopWindow built with a button listener and checks its buttons. tv_right
 * reports onRightClicke and leaves the tip on screen, while tv_close reports onLeftClicke and
 * dismisses it.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTipPopWindowTest {

    @Test
    public void closeCountsAsLeavingAndHidesTheTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        MerchantInfoTipPopWindow pop = MerchantInfoTipPopWindow.Companion.builder()
                .OnMerchantInfoTipButtonClicklisenler(new MerchantInfoTipPopWindow.OnMerchantInfoTipButtonClicklisenler() {
                    @Override
                    public void onLeftClicke() {
                        clicks.add("left");
                    }

                    @Override
                    public void onRightClicke() {
                        clicks.add("right");
                    }
                })
                .with(activity)
                .build();
        pop.show();
        assertTrue(pop.isShowing());
        // The right button only reports its click; the tip is still showing afterwards.
        pop.getContentView().findViewById(R.id.tv_right).performClick();
        assertTrue(pop.isShowing());
        // Close fires the left callback as well as hiding the tip, so the recorded order is right,
        // then left.
        pop.getContentView().findViewById(R.id.tv_close).performClick();
        assertFalse(pop.isShowing());
        assertEquals(List.of("right", "left"), clicks);
    }
}
