/*
 * Checks handleActivityTourist(true): for a signed-out user it returns true and starts the login
 * screen; with a saved token it returns false and starts nothing.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TSTouristUtilsTest {

    @Test
    public void aVisitorIsSentToLoginAndASignedInUserPasses() {
        AppApplication app = AppApplication.getAppInstance();
        // Cleared first, so the outcome does not depend on a sign-in left over from other code.
        app.getAuthRepository().clearAuthBean(false);
        assertTrue(TSTouristUtils.handleActivityTourist(true));
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // starts made after sign-in.
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TSTouristUtils.LOGIN_ACTIVITY, login.getComponent().getClassName());

        AuthBean auth = new AuthBean();
        auth.setToken("t");
        app.getAuthRepository().saveAuthBean(auth, false);
        assertFalse(TSTouristUtils.handleActivityTourist(true));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
