/*
 * Builds an OnlySharePopWindwow and taps two share targets. This checks that each target's view id
 * maps to its position constant, and that positions reach onShareItemClickLisener in tap order.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlySharePopWindwowTest {

    @Test
    public void reportsWhichShareTargetWasTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> positions = new ArrayList<>();
        OnlySharePopWindwow pop = OnlySharePopWindwow.builder()
                .with(activity)
                .tip("分享商品")
                .onShareItemClickLisener((position, view) -> positions.add(position))
                .build();
        // The pop is never shown, yet clicks on its content view still reach the listener, so the
        // mapping is checked without a window.
        pop.getContentView().findViewById(R.id.tv_share_moments).performClick();
        pop.getContentView().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals(List.of(OnlySharePopWindwow.SHARE_WECHAT_MOMENTS, OnlySharePopWindwow.SHARE_WECHAT), positions);
    }
}
