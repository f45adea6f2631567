/*
 * Checks that ChannelAttributionManager's first init on a fresh application stores the default
 * channel, and that a later init keeps a channel already in its preferences.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelAttributionManagerTest {

    @Test
    public void recordsTheInstallChannelOnceAndKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelAttributionManager.init(app);
        assertEquals(ChannelAttributionManager.DEFAULT_CHANNEL, ChannelAttributionManager.getInstallChannel(app));

        // A later start does not overwrite the channel of the first install.
        app.getSharedPreferences(ChannelAttributionManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ChannelAttributionManager.KEY_CHANNEL, "store-a").commit();
        // This init finds the stored "store-a" and must not reset it to the default.
        ChannelAttributionManager.init(app);
        assertEquals("store-a", ChannelAttributionManager.getInstallChannel(app));
    }
}
