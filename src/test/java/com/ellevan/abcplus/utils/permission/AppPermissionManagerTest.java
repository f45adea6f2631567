/*
 * Pins the permission arrays AppPermissionManager returns for each feature under Robolectric at
 * API level 35, and how its read checks respond as permissions are granted to the shadow
 * application step by step. Grants add up on the one application, so each later assertion also
 * sees every earlier grant.
 */
package com.ellevan.abcplus.utils.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Permission lists on Android 15, and what a partial ("selected photos and videos") grant allows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AppPermissionManagerTest {

    @Test
    public void listsFitTheSystemAndAPartialGrantReadsButIsNotFull() {
        assertArrayEquals(new String[]{Manifest.permission.NEARBY_WIFI_DEVICES}, AppPermissionManager.fastSharePermissions());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                AppPermissionManager.videoPublishPermissions());
        // Video reading asks for the full video permission and the user-selected-media permission
        // together, and media read adds READ_MEDIA_IMAGES in front of the same pair.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED},
                AppPermissionManager.videoReadPermissions());
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, AppPermissionManager.mediaReadWritePermissions());

        // Before any grant, even the plain video read check fails.
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppPermissionManager.hasVideoRead(app));
        // With only the user-selected permission, video and library reads pass and the grant
        // counts as partial, not full.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        assertTrue(AppPermissionManager.hasVideoRead(app));
        assertTrue(AppPermissionManager.hasVideoLibraryRead(app));
        assertTrue(AppPermissionManager.hasPartialVideoRead(app));
        assertFalse(AppPermissionManager.hasFullVideoRead(app));

        // Adding READ_MEDIA_VIDEO on top makes the same grant full and no longer partial. Full
        // media read and recording still stay false with only these two permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        assertTrue(AppPermissionManager.hasFullVideoRead(app));
        assertFalse(AppPermissionManager.hasPartialVideoRead(app));
        assertFalse(AppPermissionManager.hasFullMediaRead(app));
        assertFalse(AppPermissionManager.hasRecordVideo(app));
    }
}
