/*
 * Builds a PutCategoryPopWindwow with three feed types, two of them already chosen. After rows are
 * toggled, the sure button must report the newly added ids and the removed ids as two separate
 * lists.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.FeedTypeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PutCategoryPopWindwowTest {

    @Test
    public void reportsTheCategoriesAddedAndRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The beans are parsed from JSON so their ids 1 to 3 can be set. One row is expected per
        // type, in the order of this list.
        List<FeedTypeBean> all = new Gson().fromJson("[{\"id\":1,\"name\":\"篮球\"},{\"id\":2,\"name\":\"足球\"},{\"id\":3,\"name\":\"跑步\"}]",
                new TypeToken<List<FeedTypeBean>>() { }.getType());
        // The chosen list is a separate copy of the first two types, ids 1 and 2, so toggling rows
        // can be compared against it.
        List<FeedTypeBean> current = new ArrayList<>(all.subList(0, 2));
        List<List<Long>> reported = new ArrayList<>();
        PutCategoryPopWindwow pop = PutCategoryPopWindwow.builder()
                .with(activity)
                .bindChooseFeedTypes(current)
                .bindFeedTypes(all)
                .setOnSureClickListener((add, delete) -> {
                    reported.add(add);
                    reported.add(delete);
                })
                .build();
        LinearLayout rows = pop.getContentView().findViewById(R.id.ll_categories);
        assertEquals(3, rows.getChildCount());
        // Untick 足球 (2), tick 跑步 (3).
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        assertEquals(true, ((CheckedTextView) rows.getChildAt(2)).isChecked());
        // Against the starting choice {1, 2}, the final choice {1, 3} gives add [3] and delete
        // [2]. Row 0 was never touched, so id 1 appears in neither list.
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals(List.of(3L), reported.get(0));
        assertEquals(List.of(2L), reported.get(1));
    }
}
