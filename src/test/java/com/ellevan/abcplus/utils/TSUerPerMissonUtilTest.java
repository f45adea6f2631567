/*
 * Signs in a user with id 7 and a permission list parsed from JSON, then checks which admin
 * actions and circle-posting rules TSUerPerMissonUtil allows. The same util instance gives
 * different answers after signIn, so it reads the current AuthBean on each call. signOut runs
 * after each test and resets the AuthBean to null, so the next test starts with no user.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserPermissions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TSUerPerMissonUtilTest {
    /**
     * Used as the signed-in user's id and as the author or creator who gets owner rights.
     */
    private static final long ME = 7L;

    private void signIn(String permissionsJson) {
        AuthBean auth = new AuthBean();
        auth.setUser_id(ME);
        List<UserPermissions> permissions = new Gson().fromJson(permissionsJson,
                new TypeToken<List<UserPermissions>>() { }.getType());
        auth.setUserPermissions(permissions);
        AppApplication.getAppInstance().setAuthBean(auth);
    }

    @After
    public void signOut() {
        AppApplication.getAppInstance().setAuthBean(null);
    }

    @Test
    public void adminActionsNeedTheirPermission() {
        TSUerPerMissonUtil util = TSUerPerMissonUtil.getInstance();
        // No user is signed in yet, so nothing is allowed.
        assertFalse(util.canDeleteFeed());

        signIn("[{\"name\":\"feed-delete\"},{\"name\":\"shop-admin\"}]");
        assertTrue(util.canDeleteFeed());
        assertTrue(util.hasShopAdmin());
        // Only the listed names grant actions: feed-delete does not also grant comment deletion or
        // goods sending.
        assertFalse(util.canDeleteComment());
        assertFalse(util.canSendGoods());
        // The author may manage a question without the Q&A permission; others may not.
        assertTrue(util.canManageQA(ME));
        assertFalse(util.canManageQA(8L));
    }

    @Test
    public void circlePostingFollowsTheCirclesRule() {
        // An empty list means rights can only come from the circle's rule and from ownership.
        signIn("[]");
        TSUerPerMissonUtil util = TSUerPerMissonUtil.getInstance();
        CircleListBean circle = new CircleListBean();
        circle.setCreator_user_id(9L);
        circle.setPublish_permission(TSUerPerMissonUtil.CIRCLE_PUBLISH_ALL);
        assertTrue(util.canCirclePublishPermission(circle));

        circle.setPublish_permission(TSUerPerMissonUtil.CIRCLE_PUBLISH_FOLLOWER);
        // The follower rule needs has_followed; being signed in is not enough.
        assertFalse(util.canCirclePublishPermission(circle));
        circle.setHas_followed(true);
        assertTrue(util.canCirclePublishPermission(circle));

        circle.setPublish_permission(TSUerPerMissonUtil.CIRCLE_PUBLISH_CREATOR);
        // The creator rule allows only the circle's creator, and user 9 is not ME.
        assertFalse(util.canCirclePublishPermission(circle));
        circle.setCreator_user_id(ME);
        assertTrue(util.canCirclePublishPermission(circle));

        // Another user is the creator again, so only the permission below can allow posting.
        circle.setCreator_user_id(9L);
        signIn("[{\"name\":\"circle-manage\"}]");
        // circle-manage allows posting even under the creator rule.
        assertTrue(util.canCirclePublishPermission(circle));
    }
}
