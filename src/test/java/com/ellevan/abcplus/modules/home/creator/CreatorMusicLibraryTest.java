/*
 * Runs CreatorMusicLibrary against a server seeded with music. The catalog is fetched, and the
 * first track is resolved by id, which downloads it into the music dir, reads its duration and
 * records it as local in the stored catalog. An id not in the catalog must throw
 * IllegalArgumentException.
 */
package com.ellevan.abcplus.modules.home.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import kotlin.Unit;
import stub.server.SeededServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreatorMusicLibraryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SeededServer.startWithMusic();
    }

    @Test
    public void catalogComesFromServerAndTrackIsDownloadedVerifiedAndImported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // On a fresh run nothing has been downloaded yet, so the first fetched track reports local
        // as false.
        JSONObject catalog = CreatorMusicLibrary.INSTANCE.fetchCatalog(context);
        JSONArray tracks = catalog.getJSONArray("tracks");
        assertTrue(tracks.length() > 0);
        JSONObject first = tracks.getJSONObject(0);
        assertFalse(first.getBoolean("local"));
        // The host has no media decoder: it is told the length of the file the download will write.
        File target = new File(CreatorMusicLibrary.INSTANCE.musicDir(context), CreatorMusicLibrary.INSTANCE.fileNameFor(first));
        // The duration is registered in milliseconds under the exact path the download will write,
        // built from musicDir and fileNameFor. If that naming changes, the metadata misses this
        // path and the duration check fails.
        ShadowMediaMetadataRetriever.addMetadata(target.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (first.getDouble("duration") * 1000)));

        // The progress callback is a Kotlin function and must return Unit; progress is ignored
        // here.
        JSONObject imported = CreatorMusicLibrary.INSTANCE.resolveTrack(context, first.getString("id"), p -> Unit.INSTANCE);
        assertEquals(first.getString("title"), imported.getString("name"));
        // The imported track is described by its name and duration, with no uri key.
        assertFalse(imported.has("uri"));
        assertEquals(first.getDouble("duration"), imported.getDouble("duration"), 0.001);
        File local = CreatorMusicLibrary.INSTANCE.localFileFor(context, first);
        assertTrue(local != null && local.length() > 0);
        // loadCatalog reads the stored catalog rather than the server's, and it must now mark the
        // first track as local.
        assertTrue(CreatorMusicLibrary.INSTANCE.loadCatalog(context).getJSONArray("tracks").getJSONObject(0).getBoolean("local"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTrackIsRefused() {
        // Resolving an unknown id is expected to throw IllegalArgumentException.
        CreatorMusicLibrary.INSTANCE.resolveTrack(RuntimeEnvironment.getApplication(), "no-such-track", p -> Unit.INSTANCE);
    }
}
