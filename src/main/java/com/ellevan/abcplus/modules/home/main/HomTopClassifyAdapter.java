/*
 * Renders the home page's top category tiles. Each bean's id is matched against `MainFragment`'s
 * `CLASSIFY_TYPE` constants to pick a background colour, an icon tint colour and an optional
 * badge. The background is drawn as a rounded rectangle behind the icon, and the bean's icon
 * resource is tinted with the chosen colour. Visibility is reset at the start of each bind because
 * rows are reused, and only the matching case turns the badge back on.
 */
package com.ellevan.abcplus.modules.home.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.goodball.cut.R;

import com.ellevan.abcplus.data.beans.HomeTopClassifyBean;
import com.ellevan.abcplus.utils.VipUtils;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HomTopClassifyAdapter extends CommonAdapter<HomeTopClassifyBean> {
    public HomTopClassifyAdapter(Context context, int layoutId, List<HomeTopClassifyBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, HomeTopClassifyBean bean, int position) {
        holder.getTextView(R.id.tv_name).setText(bean.getName());

        // The name view comes from the imported R and these views from com.ellevan.abcplus.R.
        // All of them must resolve to ids in the same item layout.
        ImageView ivIcon = holder.getView(com.ellevan.abcplus.R.id.iv_icon);
        View iconBg = holder.getView(com.ellevan.abcplus.R.id.rl_icon_bg);
        View tvBadge = holder.getView(com.ellevan.abcplus.R.id.tv_badge);

        int bgColor;
        int iconTintColor;
        // These resets must come before the switch. Otherwise a reused row could keep a hidden or
        // faded icon or a previous tile's badge, since only the shop and multi-camera cases make
        // the badge visible again.
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setAlpha(1.0f);
        tvBadge.setVisibility(View.GONE);

        // An id that matches no constant falls to the default case, which gives a black icon tint
        // on a white background with no badge.
        switch (bean.getId()) {
            case MainFragment.CLASSIFY_TYPE_SHOP:
                bgColor = Color.parseColor("#FFF8E1");
                iconTintColor = Color.parseColor("#FFB300");
                holder.getTextView(com.ellevan.abcplus.R.id.tv_badge).setText("特惠");
                tvBadge.setVisibility(View.VISIBLE);
                break;
            case MainFragment.CLASSIFY_TYPE_DEVICE:
                bgColor = Color.parseColor("#F3E5F5");
                iconTintColor = Color.parseColor("#5C6BC0");
                break;
            case MainFragment.CLASSIFY_TYPE_MULTI_CAMERA:
                bgColor = Color.parseColor("#F0F7FF");
                iconTintColor = Color.parseColor("#448AFF");
                holder.getTextView(com.ellevan.abcplus.R.id.tv_badge).setText("VIP");
                // The badge text is always set to VIP here, but the badge is shown only when
                // `VipUtils.shouldShowVipBadge()` returns true.
                tvBadge.setVisibility(VipUtils.shouldShowVipBadge() ? View.VISIBLE : View.GONE);
                break;
            case MainFragment.CLASSIFY_TYPE_SHARE:
                bgColor = Color.parseColor("#E8F5E9");
                iconTintColor = Color.parseColor("#4CAF50");
                break;
            case MainFragment.CLASSIFY_TYPE_SETTING:
                bgColor = Color.parseColor("#ECEFF1");
                iconTintColor = Color.parseColor("#78909C");
                break;
            case MainFragment.CLASSIFY_TYPE_UNHANDLED:
                bgColor = Color.parseColor("#FFF3E0");
                iconTintColor = Color.parseColor("#FFCA28");
                break;
            case MainFragment.CLASSIFY_TYPE_RECORD:
                bgColor = Color.parseColor("#E0F7FA");
                iconTintColor = Color.parseColor("#26C6DA");
                break;
            case MainFragment.CLASSIFY_TYPE_QUICK_CLIP:
                bgColor = Color.parseColor("#FFF0F0");
                iconTintColor = Color.parseColor("#FF5252");
                break;
            case MainFragment.CLASSIFY_TYPE_MARKER_RECORDS:
                bgColor = Color.parseColor("#EAF8F3");
                iconTintColor = Color.parseColor("#169E6F");
                break;
            case MainFragment.CLASSIFY_TYPE_MARKER_ONLY:
                bgColor = Color.parseColor("#EEF4FF");
                iconTintColor = Color.parseColor("#2E6BFF");
                break;
            case MainFragment.CLASSIFY_TYPE_VIDEO_TOOLS:
                bgColor = Color.parseColor("#FFF1ED");
                iconTintColor = Color.parseColor("#FF4D36");
                break;
            case MainFragment.CLASSIFY_TYPE_DUAL_CAMERA:
                bgColor = Color.parseColor("#E9F5FF");
                iconTintColor = Color.parseColor("#328BDF");
                break;
            default:
                iconTintColor = Color.BLACK;
                bgColor = Color.WHITE;
                break;
        }

        // A new drawable is built on every bind, so no two rows share a background object. The
        // 16dp corner radius is converted to pixels for the current display.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setColor(bgColor);
        shapeDrawable.setCornerRadius(ConvertUtils.dp2px(mContext, 16));
        iconBg.setBackground(shapeDrawable);

        Drawable iconDrawable = ContextCompat.getDrawable(mContext, bean.getIconRes());
        if (iconDrawable != null) {
            // `mutate()` comes before tinting so the tint applies to this drawable's own state.
            // Without it, the tint could leak into other uses of the same icon resource that share
            // constant state.
            iconDrawable = DrawableCompat.wrap(iconDrawable.mutate());
            DrawableCompat.setTint(iconDrawable, iconTintColor);
            ivIcon.setImageDrawable(iconDrawable);
        } else {
            // Clearing the image when no drawable is returned keeps a reused row from showing the
            // previous tile's icon.
            ivIcon.setImageDrawable(null);
        }
    }
}
