/*
 * Robolectric tests that open GalleryActivity through startGallery from a plain activity, then
 * build the gallery from the intent it started. The first passes two pictures with index 1 and
 * checks the pager, the indicator, the page on screen and that a tap closes the gallery. The
 * second writes a 2000x200 PNG, waits for the view-original button, taps it and checks the picture
 * is shown at its own width.
 */
package com.ellevan.abcplus.modules.gallery;

import static com.ellevan.abcplus.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evratix.baseproject.base.ImageBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.server.StubServer;

/** The gallery: the post's pictures one a page, opened on the tapped one; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GalleryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the tests.
        StubServer.start(null);
    }

    @Test
    public void picturesArePagedFromTheTappedOneAndATapCloses() {
        ImageBean first = new ImageBean("/sdcard/DCIM/a.jpg");
        ImageBean second = new ImageBean("/sdcard/DCIM/b.jpg");
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 asks the gallery to open on the second picture; the last argument is passed as
        // null.
        GalleryActivity.startGallery(feed, 1, new ArrayList<>(Arrays.asList(first, second)), null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        // Lets queued main-looper work run so the fragment and its pager are in place.
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFragment pages = (GalleryFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, pages.mVpPhotos.getAdapter().getCount());
        // The pager opens on the index given to startGallery.
        assertEquals(1, pages.mVpPhotos.getCurrentItem());
        assertEquals(View.VISIBLE, pages.mMiIndicator.getVisibility());

        GalleryPictureFragment shown = null;
        // Several page fragments can exist at once; the resumed one is taken as the page on
        // screen, and the last resumed one found wins.
        for (androidx.fragment.app.Fragment f : pages.getChildFragmentManager().getFragments()) {
            if (f instanceof GalleryPictureFragment && f.isResumed()) shown = (GalleryPictureFragment) f;
        }
        assertEquals("/sdcard/DCIM/b.jpg", shown.getCurrentImageBean().getUrl());
        // A tap on the picture itself closes the gallery.
        shown.getView().findViewById(com.ellevan.abcplus.R.id.iv_pager).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewOriginalShowsThePictureAtItsOwnSize() throws Exception {
        File file = File.createTempFile("wide", ".png");
        // The temp file is deleted when the JVM exits.
        file.deleteOnExit();
        // A new BufferedImage is all black; only its 2000 by 200 size matters here.
        ImageIO.write(new BufferedImage(2000, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageBean picture = new ImageBean(file.getPath());
        // The declared dimension matches the file, so the gallery knows the full size before
        // loading.
        picture.setDimension(new ImageBean.Dimension(2000, 200));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.startGallery(feed, 0, new ArrayList<>(Arrays.asList(picture)), null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        // Polls until the view-original button exists and is shown, then returns it.
        View viewOriginal = await(() -> {
            View button = gallery.findViewById(com.ellevan.abcplus.R.id.tv_origin_photo);
            return button != null && button.isShown() ? button : null;
        });
        viewOriginal.performClick();
        // Polls until the full-size image view has a drawable.
        Drawable original = await(() -> ((ImageView) gallery.findViewById(com.ellevan.abcplus.R.id.iv_orin_pager)).getDrawable());
        // An intrinsic width of 2000 means the picture was loaded at its own width rather than
        // reduced.
        assertEquals(2000, original.getIntrinsicWidth());
    }
}
