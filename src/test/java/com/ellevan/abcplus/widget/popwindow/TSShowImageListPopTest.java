/*
 * Opens the large-image pop for a still photo and a GIF, then checks the originPhoto button. It
 * must be shown on the photo's page and hidden after the pager moves to the GIF.
 * ScreenTestSupport.waitUntil is used to wait for the button to appear.
 */
package com.ellevan.abcplus.widget.popwindow;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TSShowImageListPopTest {

    @Test
    public void swipingToAGifDoesNotOfferTheOriginalPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fifth constructor flag is the only one that differs between the two entries, and it
        // is set on the GIF.
        List<Object> images = List.of(
                new ImageListPopBean("http://127.0.0.1:9/photo.jpg", null, null, false, false, false),
                new ImageListPopBean("http://127.0.0.1:9/moving.gif", null, null, false, true, false));
        // Index 0 opens the pop on the photo's page.
        TSShowImageListPop pop = (TSShowImageListPop) TSShowImageListPop.Companion.showLargeImageList(
                activity, images, new ImageView(activity), 0, null);
        TextView origin = pop.findViewById(R.id.originPhoto);
        // The photo's original isn't cached, so its page offers it.
        waitUntil(origin::isShown);

        // Moving the pager is enough to hide the button, which is checked straight away with no
        // wait.
        pop.pager.setCurrentItem(1);
        assertFalse(origin.isShown());
        // Dismissing at the end closes the pop so it does not outlive the test.
        pop.dismiss();
    }
}
