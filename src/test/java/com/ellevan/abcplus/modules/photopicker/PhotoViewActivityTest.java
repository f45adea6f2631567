/*
 * Opens PhotoViewActivity the way startPhotoView launches it from a plain host activity, with
 * three photos, two of them already picked, and a limit of two. Working through the fragment's
 * fields, the test checks that ticking past the limit is refused with a toast. It also checks that
 * unticking frees a place for another photo, that the done button's text is back to its first
 * value after the swap, and that done finishes the viewer.
 */
package com.ellevan.abcplus.modules.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.entity.Photo;
import stub.server.StubServer;

/** The photo viewer: pages through the picked photos and ticks them, up to the caller's limit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhotoViewActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void photosAreTickedUpToTheLimitAndDoneCloses() {
        Photo a = new Photo(1, "/sdcard/DCIM/a.jpg");
        Photo b = new Photo(2, "/sdcard/DCIM/b.jpg");
        Photo c = new Photo(3, "/sdcard/DCIM/c.jpg");
        // As the refund screens open it: all photos, the picked ones, a limit, the tapped one.
        Activity refund = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewActivity.startPhotoView(refund, new ArrayList<>(Arrays.asList(a, b, c)),
                new ArrayList<>(Arrays.asList(a, b)), new ArrayList<>(), 2, 2);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class,
                shadowOf(refund).getNextStartedActivity()).setup().get();
        // Runs the main looper so the fragment is attached before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoViewFragment photos = (PhotoViewFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        // The viewer opens on page 2, photo c, which is not among the picked.
        assertEquals(2, photos.mViewPager.getCurrentItem());
        assertFalse(photos.mRbSelectPhoto.isChecked());
        String full = photos.mBtComplete.getText().toString();

        // Two photos are already picked, so ticking c is refused with a toast and the box stays
        // clear.
        photos.mRbSelectPhoto.performClick();
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        assertFalse(photos.mRbSelectPhoto.isChecked());

        photos.mViewPager.setCurrentItem(0);
        assertTrue(photos.mRbSelectPhoto.isChecked());
        photos.mRbSelectPhoto.performClick();
        // Unticking a on page 0 leaves only b's path in selectedPhotos.
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), photos.selectedPhotos);
        photos.mViewPager.setCurrentItem(2);
        photos.mRbSelectPhoto.performClick();
        assertTrue(photos.mRbSelectPhoto.isChecked());
        // c goes in after b, so the list keeps the order of picking.
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"), photos.selectedPhotos);
        // Two photos are picked again, so the done button's text matches its first value.
        assertEquals(full, photos.mBtComplete.getText().toString());

        photos.mBtComplete.performClick();
        assertTrue(viewer.isFinishing());
    }
}
