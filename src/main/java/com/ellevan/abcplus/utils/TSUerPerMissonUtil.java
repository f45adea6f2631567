package com.ellevan.abcplus.utils;

import android.content.Context;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppConfigDataHandler;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserPermissions;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.evratix.baseproject.base.SystemConfigBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * What the signed-in user may do. The server hands each user a list of permissions (fetched at
 * start into the auth bean); admin actions are allowed only with the matching one. The price
 * policies come from the system config.
 */
public final class TSUerPerMissonUtil {
    public static final String PERMISSION_FEED_DELETE = "feed-delete";
    public static final String PERMISSION_COMMENT_DELETE = "comment-delete";
    public static final String PERMISSION_USER_DISABLE = "user-disable";
    public static final String PERMISSION_FEED_CATEGORY = "feed-category";
    public static final String PERMISSION_CIRCLE_MANAGE = "circle-manage";
    public static final String PERMISSION_QA_MANAGE = "qa-manage";
    public static final String PERMISSION_GOODS_PUBLISH = "goods-publish";
    public static final String PERMISSION_KNOWLEDGE_PUBLISH = "knowledge-publish";
    public static final String PERMISSION_SHOP_ADMIN = "shop-admin";
    public static final String PERMISSION_KNOWLEDGE_ADMIN = "knowledge-admin";

    /** Price policies: cash only, gold only, or both. */
    public static final String POLICY_PRICE = "price";
    public static final String POLICY_SCORE = "score";
    public static final String POLICY_BOTH = "both";

    /** Circle publish rules. */
    public static final String CIRCLE_PUBLISH_ALL = "all";
    public static final String CIRCLE_PUBLISH_FOLLOWER = "follower";
    public static final String CIRCLE_PUBLISH_CREATOR = "creator";

    /** Result of a server action. */
    public interface TaskListener {
        void onSuccess(Object data);

        void onFailure(String msg, int code);
    }

    private static volatile TSUerPerMissonUtil instance;

    private TSUerPerMissonUtil() {
    }

    public static TSUerPerMissonUtil getInstance() {
        if (instance == null) {
            synchronized (TSUerPerMissonUtil.class) {
                if (instance == null) instance = new TSUerPerMissonUtil();
            }
        }
        return instance;
    }

    // ---- permissions ----

    /** True when the signed-in user holds the named permission. */
    public boolean hasPermission(String name) {
        AuthBean auth = AppApplication.currentAuth();
        List<UserPermissions> permissions = auth == null ? null : auth.getUserPermissions();
        if (permissions == null) return false;
        for (UserPermissions permission : permissions) {
            if (permission != null && name.equals(permission.getName())) return true;
        }
        return false;
    }

    public boolean canDeleteFeed() {
        return hasPermission(PERMISSION_FEED_DELETE);
    }

    public boolean canDeleteComment() {
        return hasPermission(PERMISSION_COMMENT_DELETE);
    }

    public boolean canDisableUser() {
        return hasPermission(PERMISSION_USER_DISABLE);
    }

    public boolean canPushToCategory() {
        return hasPermission(PERMISSION_FEED_CATEGORY);
    }

    public boolean canDeleteCircle() {
        return hasPermission(PERMISSION_CIRCLE_MANAGE);
    }

    /** The author of a question or a Q&A admin may manage it. */
    public boolean canManageQA(Long authorId) {
        return authorId != null && authorId == AppApplication.getCurrentUserId() || hasPermission(PERMISSION_QA_MANAGE);
    }

    public boolean canSendGoods() {
        return hasPermission(PERMISSION_GOODS_PUBLISH);
    }

    public boolean canPublishKnowledge() {
        return hasPermission(PERMISSION_KNOWLEDGE_PUBLISH);
    }

    public boolean hasShopAdmin() {
        return hasPermission(PERMISSION_SHOP_ADMIN);
    }

    public boolean hasKownMAdmin() {
        return hasPermission(PERMISSION_KNOWLEDGE_ADMIN);
    }

    /**
     * Whether the user may post in a circle: circle admins always; otherwise by the circle's
     * rule: "all" anyone, "follower" its followers, "creator" its creator.
     */
    public boolean canCirclePublishPermission(CircleListBean circle) {
        if (circle == null) return false;
        if (hasPermission(PERMISSION_CIRCLE_MANAGE)) return true;
        boolean creator = circle.getCreator_user_id() == AppApplication.getCurrentUserId();
        String rule = circle.getPublish_permission();
        if (rule == null || CIRCLE_PUBLISH_ALL.equals(rule)) return true;
        if (CIRCLE_PUBLISH_FOLLOWER.equals(rule)) return creator || circle.getHas_followed();
        return creator;
    }

    // ---- system config ----

    private SystemConfigBean config() {
        return AppConfigDataHandler.Companion.getInstance().getSystemConfig();
    }

    /** How goods are priced: "price", "score" or "both". */
    public String getGoodsPricePolicy() {
        SystemConfigBean config = config();
        String policy = config == null || config.getMall() == null ? null : config.getMall().getPrice_policy();
        return policy == null ? POLICY_PRICE : policy;
    }

    public String getKnowledgePricePolicy() {
        SystemConfigBean config = config();
        String policy = config == null || config.getKnowledge() == null ? null : config.getKnowledge().getPrice_policy();
        return policy == null ? POLICY_PRICE : policy;
    }

    /**
     * Least gold a goods priced at price (fen) must ask under the "both" policy: the configured
     * percent of the price, counted in gold. 10% of 1000 fen is 100 gold.
     */
    public long getPublishGoodsMinScore(long price) {
        SystemConfigBean config = config();
        int percent = config == null || config.getMall() == null ? 0 : config.getMall().getMin_score_percent();
        return price * percent / 100 / ShopUtils.FEN_PER_GOLD;
    }

    /** True when the site lets dynamics be posted only inside circles. */
    public boolean systemSetOnlyCircleCanPublishDynamic() {
        SystemConfigBean config = config();
        return config != null && config.getFeed() != null && config.getFeed().isOnly_circle();
    }

    // ---- admin actions ----

    private static ServiceManager services() {
        return AppApplication.AppComponentHolder.getComponent().serviceManager();
    }

    /** Deletes a circle; the screen closes without waiting for the result. */
    public void deleteCircle(Context context, Long circleId) {
        run(services().getCircleClient().deleteCircle(circleId), null);
    }

    public void deleteComment(Context context, Long commentId) {
        run(services().getDynamicClient().deleteComment(commentId), null);
    }

    /** Adds a feed to the categories in add and takes it out of those in delete. */
    public void pushFeedToCategory(Context context, Long feedId, List add, List delete, TaskListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("add", add);
        body.put("delete", delete);
        run(services().getDynamicClient().pushFeedToCategory(feedId, body), listener);
    }

    private static void run(Observable<?> call, TaskListener listener) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (listener != null) listener.onSuccess(data);
                }, error -> {
                    if (listener != null) listener.onFailure(error.getMessage(), -1);
                });
    }
}
