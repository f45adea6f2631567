/*
 * Builds MatchShareOwned from JSON shaped like the server's list of my shares and checks what it
 * derives. A share is active only with an active status and a parsable expiry in the future. Days
 * left are counted from the expiry and never drop below 0. A JSON null title becomes an empty
 * string, and an unparsable expiry gives none.
 */
package com.ellevan.abcplus.modules.home.matchshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatchShareOwnedTest {

    /**
     * Every share built here has a fixed code and clip count and is published now; only status and
     * expiry vary.
     */
    private static JSONObject share(String status, Instant expires) throws Exception {
        // Shaped like the server's list of my shares: ISO times in UTC, to the second.
        return new JSONObject().put("code", "123456").put("status", status).put("title", JSONObject.NULL)
                .put("published_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
                .put("expires_at", expires.truncatedTo(ChronoUnit.SECONDS).toString())
                .put("clip_count", 3);
    }

    @Test
    public void activeShareCountsItsDaysLeftFromTheServerTimes() throws Exception {
        MatchShareOwned owned = new MatchShareOwned(share("active", Instant.now().plus(7, ChronoUnit.DAYS)));
        assertTrue(owned.isActive());
        // The expiry lies 7 days ahead, minus under a second lost to truncation, and must still
        // read as 7 days left.
        assertEquals(7, owned.getDaysLeft());
        // A JSON null title is exposed as an empty string.
        assertEquals("", owned.getTitle());
        assertTrue(owned.getPublishedAt() != null);
        // With no cover key in the JSON, the cover URL is null.
        assertNull(owned.getCoverUrl());
    }

    @Test
    public void cancelledExpiredOrUndatedSharesAreNotActive() throws Exception {
        assertFalse(new MatchShareOwned(share("cancelled", Instant.now().plus(7, ChronoUnit.DAYS))).isActive());
        MatchShareOwned expired = new MatchShareOwned(share("active", Instant.now().minus(1, ChronoUnit.HOURS)));
        assertFalse(expired.isActive());
        // An expiry an hour past gives 0 days left, not a negative count.
        assertEquals(0, expired.getDaysLeft());
        // "later" is not an ISO time, so no expiry is parsed, and a share without one is not
        // active.
        MatchShareOwned undated = new MatchShareOwned(new JSONObject().put("code", "1").put("status", "active").put("expires_at", "later"));
        assertNull(undated.getExpiresAt());
        assertFalse(undated.isActive());
    }
}
