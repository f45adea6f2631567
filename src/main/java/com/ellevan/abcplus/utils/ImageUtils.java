package com.ellevan.abcplus.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.widget.UserAvatarView;

/**
 * Image loading (Glide) and the rules on image sizes and types used by lists and viewers.
 */
public final class ImageUtils {
    /** A side longer than this cannot be drawn in one texture and is shown tiled. */
    public static final int MAX_TEXTURE_SIDE = 4096;
    /** Height over width beyond which an image counts as long. */
    public static final float LONG_IMAGE_RATIO = 3f;
    /** Pixel count beyond which an image is large and loaded by the big-image viewer. */
    public static final long BIG_IMAGE_PIXELS = 4096L * 4096L / 2;
    public static final String GIF_MIME = "image/gif";
    public static final String VERIFY_TYPE_ORG = "org";

    private ImageUtils() {
    }

    // ---- rules ----

    public static boolean imageIsGif(String mime) {
        return mime != null && GIF_MIME.equalsIgnoreCase(mime.trim());
    }

    /** True when height > 3 × width (a long strip such as a screenshot of a chat). */
    public static boolean isLongImage(int height, int width) {
        return width > 0 && height > width * LONG_IMAGE_RATIO;
    }

    public static boolean isBigLargeImage(int width, int height) {
        return (long) width * height > BIG_IMAGE_PIXELS;
    }

    public static boolean isWithOrHeightOutOfBounds(int width, int height) {
        return width > MAX_TEXTURE_SIDE || height > MAX_TEXTURE_SIDE;
    }

    /**
     * Adds the server's resize parameters to an image address: w and h in px (left out when 0)
     * and q the quality in percent. "http://h/a.png", 100, 50, 80 gives
     * "http://h/a.png?w=100&h=50&q=80". A null or empty address stays empty.
     */
    public static String getImageResizeUrl(String url, int width, int height, int quality) {
        if (TextUtils.isEmpty(url)) return "";
        StringBuilder out = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        if (width > 0) out.append("w=").append(width).append('&');
        if (height > 0) out.append("h=").append(height).append('&');
        out.append("q=").append(Math.max(1, Math.min(100, quality)));
        return out.toString();
    }

    public static String getImageResizeUrl(ImageBean image, int width, int height, int quality) {
        return image == null ? "" : getImageResizeUrl(urlOf(image), width, height, quality);
    }

    public static GlideUrl getImageResizeGlideUrl(ImageBean image, int width, int height, int quality) {
        String url = getImageResizeUrl(image, width, height, quality);
        return TextUtils.isEmpty(url) ? null : new GlideUrl(url);
    }

    private static String urlOf(ImageBean image) {
        return !TextUtils.isEmpty(image.getUrl()) ? image.getUrl() : image.getImgUrl();
    }

    /** Badge of a verified user beside a name: organisations and persons have their own. */
    public static int getVerifyResourceIdForText(String type) {
        return VERIFY_TYPE_ORG.equals(type) ? R.drawable.ic_verify_org_text : R.drawable.ic_verify_user_text;
    }

    /** Badge of a verified user on the home page. */
    public static int getVerifyResourceIdForHome(String type) {
        return VERIFY_TYPE_ORG.equals(type) ? R.drawable.ic_verify_org_home : R.drawable.ic_verify_user_home;
    }

    // ---- loading ----

    /** Loads an address (String, GlideUrl, Uri…) with the default placeholder. */
    public static void loadImageDefault(ImageView imageView, Object model) {
        if (imageView == null) return;
        Glide.with(imageView.getContext())
                .load(model)
                .placeholder(R.drawable.shape_default_image)
                .error(R.drawable.shape_default_image)
                .into(imageView);
    }

    public static void loadRoundImageDefault(ImageView imageView, String url, int radius) {
        loadRoundImageDefault(imageView, url, radius, R.drawable.shape_default_image, R.drawable.shape_default_image);
    }

    public static void loadRoundImageDefault(ImageView imageView, String url, int radius, int placeholder, int error) {
        if (imageView == null) return;
        Glide.with(imageView.getContext())
                .load(url)
                .transform(new RoundedCorners(Math.max(1, radius)))
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    public static void loadUserHead(UserInfoBean user, UserAvatarView view, boolean withBorder) {
        loadUserHead(user, view, withBorder, 0, 0, 0, false);
    }

    /**
     * Shows a user's avatar cut to a circle, with the verified and member badges the user has.
     * borderWidth > 0 rings it in borderColor; avatarSize > 0 sets the avatar's side in px.
     */
    public static void loadUserHead(UserInfoBean user, UserAvatarView view, boolean withBorder, int borderWidth,
                                    int borderColor, int avatarSize, boolean hideBadges) {
        if (view == null) return;
        ImageView avatar = view.getIvAvatar();
        if (avatarSize > 0 && avatar.getLayoutParams() != null) {
            avatar.getLayoutParams().width = avatarSize;
            avatar.getLayoutParams().height = avatarSize;
        }
        if (withBorder && borderWidth > 0) {
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(borderWidth, borderColor);
            ring.setColor(Color.TRANSPARENT);
            avatar.setBackground(ring);
            avatar.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }
        String url = user == null || user.getAvatar() == null ? null : user.getAvatar().getUrl();
        Glide.with(view.getContext())
                .load(url)
                .transform(new CircleCrop())
                .placeholder(R.drawable.shape_default_avatar)
                .error(R.drawable.shape_default_avatar)
                .into(avatar);
        boolean showBadges = user != null && !hideBadges;
        view.setVerifyVisible(showBadges && user.getVerified() != null);
        view.setMemberVisible(showBadges && user.getVip() != null);
    }

    public static void loadCircleUserHeadPic(UserInfoBean user, UserAvatarView view) {
        loadUserHead(user, view, false);
    }

    public static void loadCircleUserHeadPic(UserInfoBean user, UserAvatarView view, boolean withBorder) {
        loadUserHead(user, view, withBorder);
    }

    public static void loadChatUserHead(UserInfoBean user, UserAvatarView view, boolean withBorder) {
        loadUserHead(user, view, withBorder);
    }

    public static void loadCircleUserHeadPicWithBorder(UserInfoBean user, UserAvatarView view, int borderWidth,
                                                       int borderColor, int avatarSize) {
        loadUserHead(user, view, true, borderWidth, borderColor, avatarSize, false);
    }

    public static void loadCircleUserHeadPicWithBorder(UserInfoBean user, UserAvatarView view, int borderWidth,
                                                       int borderColor, int avatarSize, boolean hideBadges) {
        loadUserHead(user, view, true, borderWidth, borderColor, avatarSize, hideBadges);
    }
}
