/*
 * Robolectric test that registers PhoneMedia, a two-song provider, under the media store authority
 * and opens ChooseAudioListActivity. It checks that the list shows one entry per song, in the
 * provider's row order, with titles as items. It also checks that tapping the second entry
 * finishes the screen with RESULT_OK and that song's file path.
 */
package com.ellevan.abcplus.modules.editor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ellevan.abcplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import stub.server.StubServer;

/** Choosing audio: the phone's audio files are listed by title and the tapped one's path goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChooseAudioListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the test runs.
        StubServer.start(null);
    }

    /** Stands for the phone's media store: two songs. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as ready.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are named by the caller's projection, but each row is filled by position
            // with a title and then a path; MatrixCursor rejects a row whose length differs from
            // the column count, so the projection must be exactly those two columns in that order.
            MatrixCursor songs = new MatrixCursor(projection);
            // Selection and sort order are ignored, so the rows always come back in this order.
            songs.addRow(new Object[]{"进行曲", "/sdcard/Music/march.mp3"});
            songs.addRow(new Object[]{"欢呼", "/sdcard/Music/cheer.mp3"});
            return songs;
        }
        /**
         * The provider only serves reads; the other operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneAudioIsListedAndThePickedPathReturned() {
        // The phone's media store (a device part) holds two songs.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PhoneMedia());

        ChooseAudioListActivity activity = Robolectric.buildActivity(ChooseAudioListActivity.class).setup().get();
        // Runs the queued main-looper tasks so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_audio);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's items are the titles, and index 1 is the second row, "欢呼".
        assertEquals("欢呼", list.getAdapter().getItem(1));

        // Tapping row 1 should return its path under BUNDLE_AUDIO_PATH.
        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/Music/cheer.mp3",
                shadowOf(activity).getResultIntent().getStringExtra(ChooseAudioListActivity.BUNDLE_AUDIO_PATH));
    }
}
