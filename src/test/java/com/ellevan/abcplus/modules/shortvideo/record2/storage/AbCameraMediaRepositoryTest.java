/*
 * Builds one session folder holding two videos and a text file, plus an empty folder under
 * getDcimFolder(), then checks the two listing methods. listFolders returns only the session.
 * listFolderVideos returns the two mp4 files, newest by modification time first, with path, name
 * and size filled in.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.fenrerix.shortvideo.media.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbCameraMediaRepositoryTest {

    @Test
    public void sessionFolderListsItsVideosNewestFirst() throws Exception {
        File session = AbCameraMediaRepository.getFolder("1765000000000");
        assertTrue(session.mkdirs() || session.isDirectory());
        File first = VideoClipUtilsTest.makeVideoIn(session);
        File older = new File(session, "older.mp4");
        Files.copy(first.toPath(), older.toPath());
        // Backdates the copy by 60 000 ms so it sorts after the generated video; setLastModified
        // can return false, hence the assert.
        assertTrue(older.setLastModified(first.lastModified() - 60_000L));
        new File(session, "notes.txt").createNewFile();
        // An empty folder that listFolders is expected to skip, which leaves the single session
        // counted below.
        new File(AbCameraMediaRepository.getDcimFolder(), "empty").mkdirs();

        ArrayList<File> folders = AbCameraMediaRepository.listFolders(RuntimeEnvironment.getApplication());
        assertEquals(1, folders.size());
        assertEquals(session.getName(), folders.get(0).getName());

        ArrayList<VideoInfo> videos = AbCameraMediaRepository.listFolderVideos(
                RuntimeEnvironment.getApplication(), session.getName());
        assertEquals(2, videos.size());
        assertEquals(first.getAbsolutePath(), videos.get(0).getPath());
        assertEquals("older.mp4", videos.get(1).getName());
        assertEquals(first.length(), videos.get(0).getSize());
    }
}
