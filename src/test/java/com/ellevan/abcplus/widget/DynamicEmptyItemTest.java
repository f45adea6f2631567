/*
 * Checks that DynamicEmptyItem claims a DynamicDetailBean at position 0 only when the bean is
 * blank. A freshly built bean matches, while one parsed from JSON with an id of 12 does not.
 */
package com.ellevan.abcplus.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.google.gson.Gson;

import org.junit.Test;

public class DynamicEmptyItemTest {

    @Test
    public void drawsOnlyTheBlankPlaceholderOfAnEmptyList() {
        DynamicEmptyItem item = new DynamicEmptyItem();
        assertTrue(item.isForViewType(new DynamicDetailBean(), 0));
        assertFalse(item.isForViewType(new Gson().fromJson("{\"id\":12}", DynamicDetailBean.class), 0));
    }
}
