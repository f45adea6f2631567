/*
 * Shares a ShareContent to WeChat chats or Moments by sending an ACTION_SEND intent aimed at a
 * fixed WeChat screen. It also shows a bottom sheet whose choices start those shares or hand the
 * screen's own actions to the listener. The content and default listener are set on the instance
 * before sharing. share checks for content and for WeChat being installed, then sends either the
 * bitmap, saved to the media store, or a text built from the title, content and url. Each outcome
 * goes to the listener through onStart, then onSuccess or onError.
 */
package com.evratix.baseproject.impl.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.baseproject.R;
import com.evratix.baseproject.share.OnShareCallbackListener;
import com.evratix.baseproject.share.Share;
import com.evratix.baseproject.share.ShareContent;
import com.evratix.baseproject.share.SharePolicy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Shares through WeChat (the share SDK is a stand-in: the content goes to WeChat's share screen
 * by a system intent, and fails when WeChat is not installed), and shows the share sheet: the
 * platforms and the screen's own actions (ShareBean), told to the listener by onCustomCallBack.
 */
public class UmengSharePolicyImpl implements SharePolicy {

    /**
     * Activity class names inside WeChat's package that the intent targets: the first is used by
     * shareWechat, the second by shareMoment.
     */
    private static final String WEIXIN_SHARE_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * One choice of the share sheet.
     */
    public static class ShareBean {
        public int image;
        public String text;
        /**
         * WEIXIN and WEIXIN_CIRCLE start a share when tapped; any other value goes to
         * onCustomCallBack.
         */
        public Share share;

        public ShareBean(int image, String text, Share share) {
            this.image = image;
            this.text = text;
            this.share = share;
        }
    }

    private final Context mContext;
    private ShareContent shareContent;
    private OnShareCallbackListener onShareCallbackListener;
    /**
     * The sheet shown last, kept so that a second showShare closes the old one and so that choices
     * can dismiss it.
     */
    private BottomSheetDialog mShareDialog;

    public UmengSharePolicyImpl(Context context) {
        this.mContext = context;
    }

    /**
     * The share SDK keeps no state to hand results back; nothing to do.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
    }

    public static void onDestroy(Context context) {
    }

    @Override
    public ShareContent getShareContent() {
        return shareContent;
    }

    @Override
    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener listener) {
        this.onShareCallbackListener = listener;
    }

    @Override
    public void shareWechat(Activity activity, OnShareCallbackListener listener) {
        share(activity, Share.WEIXIN, WEIXIN_SHARE_UI, listener);
    }

    @Override
    public void shareMoment(Activity activity, OnShareCallbackListener listener) {
        share(activity, Share.WEIXIN_CIRCLE, WEIXIN_TIMELINE_UI, listener);
    }

    private void share(Activity activity, Share share, String weixinScreen, OnShareCallbackListener listener) {
        // A listener passed in wins over the one set with setOnShareCallbackListener; with
        // neither, the share still runs but reports nothing.
        OnShareCallbackListener l = listener != null ? listener : onShareCallbackListener;
        if (l != null) {
            l.onStart(share);
        }
        // With nothing to share, it reports an error after onStart and sends no intent.
        if (shareContent == null) {
            if (l != null) {
                l.onError(share, new IllegalStateException(mContext.getString(R.string.share_nothing_base)));
            }
            return;
        }
        // Both chat and Moments shares need the WeChat app, so the check always uses
        // SHARE_MEDIA.WEIXIN.
        if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            if (l != null) {
                l.onError(share, new IllegalStateException(mContext.getString(R.string.share_no_weixin_base)));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(SHARE_MEDIA.WEIXIN.getPackageName(), weixinScreen);
        Bitmap bitmap = shareContent.getBitmap();
        // A bitmap takes precedence over text: it is written into the media store and sent as a
        // content stream, and the title, content and url are then not sent.
        if (bitmap != null) {
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, shareContent.getTitle(), null);
            // insertImage returns null when the image cannot be stored, which ends the share with
            // an error.
            if (path == null) {
                if (l != null) {
                    l.onError(share, new IllegalStateException("Image could not be saved"));
                }
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText());
        }
        try {
            // onSuccess follows as soon as WeChat's screen has started, since startActivity
            // returns at once; a failure to start goes to onError instead.
            activity.startActivity(intent);
            if (l != null) {
                l.onSuccess(share, shareContent.getResourceId());
            }
        } catch (ActivityNotFoundException | IllegalArgumentException | NullPointerException e) {
            if (l != null) {
                l.onError(share, e);
            }
        }
    }

    /**
     * Joins the non-empty parts among title, content and url with newlines, skipping empty ones so
     * that no blank lines appear; e.g. title Tea, no content and url u gives Tea, a newline, then
     * u.
     */
    private String shareText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{shareContent.getTitle(), shareContent.getContent(), shareContent.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * The share sheet with WeChat, Moments and the screen's actions.
     */
    public void showShare(Activity activity, List<ShareBean> actions) {
        showShare(activity, actions, true);
    }

    /**
     * @param showPlatforms with WeChat and Moments; false shows the actions only
     */
    public void showShare(Activity activity, List<ShareBean> actions, boolean showPlatforms) {
        showShare(activity, actions, showPlatforms, null);
    }

    /**
     * @param platforms the platform entries shown instead of WeChat and Moments; null shows none
     */
    public void showShare(Activity activity, List<ShareBean> actions, List<ShareBean> platforms) {
        showShare(activity, actions, false, platforms);
    }

    private void showShare(Activity activity, List<ShareBean> actions, boolean showPlatforms, List<ShareBean> platformList) {
        // Returns without a sheet when the activity is null or finishing, so no dialog is attached
        // to a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes a sheet still on screen so that only one is shown at a time.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        View sheet = LayoutInflater.from(activity).inflate(R.layout.view_share_sheet_base, null);
        LinearLayout platforms = sheet.findViewById(R.id.ll_share_platforms);
        LinearLayout customs = sheet.findViewById(R.id.ll_share_actions);
        // The platform row shows the two WeChat entries, else the given list, else it is hidden;
        // e.g. showShare(activity, actions, false) hides it because the list is null.
        if (showPlatforms) {
            addChoice(activity, platforms, new ShareBean(R.drawable.ico_share_weixin_base, activity.getString(R.string.share_weixin_base), Share.WEIXIN));
            addChoice(activity, platforms, new ShareBean(R.drawable.ico_share_moment_base, activity.getString(R.string.share_moment_base), Share.WEIXIN_CIRCLE));
        } else if (platformList != null && !platformList.isEmpty()) {
            for (ShareBean platform : platformList) {
                addChoice(activity, platforms, platform);
            }
        } else {
            platforms.setVisibility(View.GONE);
        }
        if (actions != null) {
            for (ShareBean action : actions) {
                // Null entries in actions are skipped.
                if (action != null) {
                    addChoice(activity, customs, action);
                }
            }
        }
        // Cancel closes the sheet and reports onCancel with a null share, through the listener set
        // on the instance.
        sheet.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> {
            mShareDialog.dismiss();
            if (onShareCallbackListener != null) {
                onShareCallbackListener.onCancel(null);
            }
        });
        // A new dialog is built each time, and the field is assigned before any click handler that
        // reads it can run.
        mShareDialog = new BottomSheetDialog(activity);
        mShareDialog.setContentView(sheet);
        mShareDialog.show();
    }

    private void addChoice(Activity activity, LinearLayout row, ShareBean bean) {
        TextView choice = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_share_choice_base, row, false);
        choice.setText(bean.text);
        choice.setCompoundDrawablesWithIntrinsicBounds(0, bean.image, 0, 0);
        // Every tap closes the sheet first; the two WeChat choices share with the instance's
        // listener, and other choices go to onCustomCallBack only when a listener is set.
        choice.setOnClickListener(v -> {
            mShareDialog.dismiss();
            if (bean.share == Share.WEIXIN) {
                shareWechat(activity, onShareCallbackListener);
            } else if (bean.share == Share.WEIXIN_CIRCLE) {
                shareMoment(activity, onShareCallbackListener);
            } else if (onShareCallbackListener != null) {
                onShareCallbackListener.onCustomCallBack(bean.share);
            }
        });
        row.addView(choice);
    }
}
