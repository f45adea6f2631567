/*
 * Checks in one Robolectric test that the local guide screen renders its section headings and that
 * its FAQ card opens the info detail screen for article id 3. Views are found by their visible
 * text through withText, searched from the window's decor view.
 */
package com.ellevan.abcplus.modules.home.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The local quick-start guide shows its sections, and its FAQ card opens the FAQ article. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalTutorialActivityTest {

    /**
     * Returns the first view under root whose text contains the given string, or null when none
     * does. findViewsWithText with FIND_VIEWS_WITH_TEXT matches substrings, ignoring case.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void guideShowsItsSectionsAndTheFaqCardOpensTheFaqArticle() {
        LocalTutorialActivity activity = Robolectric.buildActivity(LocalTutorialActivity.class).setup().get();
        View content = activity.getWindow().getDecorView();
        assertNotNull(withText(content, "场景使用"));
        assertNotNull(withText(content, "手表端遥控"));

        View faqButton = withText(content, "查看常见问题");
        // The label itself is not clickable, so the tap goes to its parent card, which holds the
        // click handler.
        assertFalse(faqButton.isClickable());
        ((View) faqButton.getParent()).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), article.getComponent().getClassName());
        // getId returns a boxed Long, so the expected value is boxed as well for assertEquals.
        assertEquals(Long.valueOf(3), ((InfoBean) article.getParcelableExtra(InfoDetailActivity.BUNDLE_INFO)).getId());
    }
}
