/*
 * Builds the local quick-start page entirely in code. initView looks up one vertical container
 * from the body layout and appends three cards to it: a dark gradient hero card with tag chips, a
 * white card of four device feature items, and a clickable FAQ card that opens an information
 * detail page for entry id 3. Every size goes through dp, which turns density-independent values
 * into rounded pixels. Every color is a hex string parsed with Color.parseColor, so a malformed
 * string throws while the view is built. Every add method appends to the shared container field,
 * so initView must assign it before any of them runs.
 */
package com.ellevan.abcplus.modules.home.tutorial;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;
import com.evratix.baseproject.base.TSFragment;

/**
 * 本地快速上手内容页。
 *
 * <p>依次展示：
 * 1. 好球剪辑能力。
 * 2. 不同赛事和设备场景的使用建议。
 * 3. 常见问题入口。
 */
public class LocalTutorialFragment extends TSFragment {

    /**
     * Hex strings for Color.parseColor: three text shades, then the accent colors used for the
     * feature tags.
     */
    private static final String COLOR_TEXT_PRIMARY = "#111827";
    private static final String COLOR_TEXT_SECONDARY = "#5B6473";
    private static final String COLOR_TEXT_TERTIARY = "#7B8494";
    private static final String COLOR_PRIMARY = "#1677FF";
    private static final String COLOR_ORANGE = "#FF8A00";
    private static final String COLOR_PURPLE = "#6C4DFF";
    private static final String COLOR_GREEN = "#16A05D";

    /**
     * Vertical parent that every card is appended to; it stays null until initView runs.
     */
    public LinearLayout container;

    public static LocalTutorialFragment newInstance() {
        return new LocalTutorialFragment();
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_local_tutorial;
    }

    @Override
    public void initView(View rootView) {
        // Each add call appends to the end of container, so the order of these calls is the order
        // on screen.
        container = rootView.findViewById(R.id.ll_tutorial_container);
        addHeroCard();
        addSceneSection();
        addFaqSection();
    }

    @Override
    public void initData() {
    }

    public final void addHeroCard() {
        LinearLayout heroCard = new LinearLayout(getContext());
        heroCard.setOrientation(LinearLayout.VERTICAL);
        // At density 2, dp(22) is (int)(22*2+0.5)=44 px of padding on each side.
        heroCard.setPadding(dp(22), dp(22), dp(22), dp(22));
        // Diagonal gradient from the top-left to the bottom-right between two dark shades, with
        // 20dp corners.
        heroCard.setBackground(gradientBackground("#111827", "#25324A", dp(20)));
        LinearLayout.LayoutParams heroParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A bottom margin of 14dp gives the same gap below this card as createCardParams gives the
        // other cards.
        heroParams.setMargins(0, 0, 0, dp(14));
        container.addView(heroCard, heroParams);

        heroCard.addView(createTextView("好球剪辑适合场景", 24, "#FFFFFF", true));
        TextView subtitle = createTextView("篮球、足球、羽毛器、乒乓球等赛场都可以用好球剪辑App记录高光时刻、比分、自动合成全场集锦",
                14, "#D7E0F4", false);
        // Adds dp(4) px of extra space between lines and keeps the line-height multiplier at 1.
        subtitle.setLineSpacing(dp(4), 1f);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.setMargins(0, dp(10), 0, 0);
        heroCard.addView(subtitle, subtitleParams);

        // A horizontal LinearLayout does not wrap its children, so the chips must fit on one line
        // across the card's width.
        LinearLayout tagRow = new LinearLayout(getContext());
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        tagRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tagRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tagRowParams.setMargins(0, dp(18), 0, 0);
        heroCard.addView(tagRow, tagRowParams);
        addTagChip(tagRow, "外设打点");
        addTagChip(tagRow, "语音剪辑");
        addTagChip(tagRow, "AI识别");
    }

    public final void addSceneSection() {
        LinearLayout sceneCard = createCardLayout();
        container.addView(sceneCard, createCardParams());

        sceneCard.addView(createSectionTitle("场景使用"));
        TextView sceneIntro = createTextView("如果你有以下设备搭配App使用，可以更好的记录比赛。",
                13, COLOR_TEXT_TERTIARY, false);
        sceneIntro.setLineSpacing(dp(3), 1f);
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        introParams.setMargins(0, dp(6), 0, dp(4));
        sceneCard.addView(sceneIntro, introParams);

        // Each item has its own icon, pale fill, accent color for its tag text, and tag labels.
        // See addFeatureItem for how one row is built.
        addFeatureItem(
                sceneCard,
                R.drawable.ic_tutorial_watch,
                "手表端遥控",
                "iOS端支持手表打点和记录比分，下载好球剪辑手表端体验，支持手指捏和操作",
                "#EAF3FF",
                COLOR_PRIMARY,
                new String[]{"手表打点", "记录比分"});

        addFeatureItem(
                sceneCard,
                R.drawable.ic_tutorial_marker_remote,
                "官方蓝牙打点器",
                "录像页自动搜索连接，可设置球员头像、名称、比分和赛制。",
                "#FFF4E6",
                COLOR_ORANGE,
                new String[]{"多球员", "计分", "赛制"});

        addFeatureItem(
                sceneCard,
                R.mipmap.ico_chat_keyboard_voice,
                "领夹麦语音记录",
                "设置“好球”“漂亮”等关键词，说出口令自动截取前后片段。",
                "#F0ECFF",
                COLOR_PURPLE,
                new String[]{"关键词", "自动剪辑"});

        addFeatureItem(
                sceneCard,
                R.drawable.aim,
                "无外设也能自动剪",
                "篮球识别命中率和投篮热区；拍类运动识别回合并合并片段。",
                "#EAFBF2",
                COLOR_GREEN,
                new String[]{"投篮热区", "回合剪辑"});
    }

    public final void addFaqSection() {
        LinearLayout faqCard = createCardLayout();
        // The whole card takes the click. The text views inside have no listeners, so a tap on the
        // button-like text also reaches the card.
        faqCard.setClickable(true);
        faqCard.setOnClickListener(this::onDetailClick);
        container.addView(faqCard, createCardParams());

        faqCard.addView(createSectionTitle("常见问题"));
        TextView faqDesc = createTextView("没有生成片段、篮球识别不显示、录完视频找不到等问题，先看这里。",
                14, COLOR_TEXT_SECONDARY, false);
        faqDesc.setLineSpacing(dp(4), 1f);
        LinearLayout.LayoutParams faqDescParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        faqDescParams.setMargins(0, dp(8), 0, 0);
        faqCard.addView(faqDesc, faqDescParams);

        TextView faqButton = createTextView("查看常见问题", 15, "#FFFFFF", true);
        faqButton.setGravity(Gravity.CENTER);
        // A radius of dp(99) is more than half the 44dp height, so the ends are drawn as full
        // semicircles, giving a pill shape.
        faqButton.setBackground(roundedBackground(COLOR_PRIMARY, dp(99)));
        LinearLayout.LayoutParams faqButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(44));
        faqButtonParams.setMargins(0, dp(16), 0, 0);
        faqCard.addView(faqButton, faqButtonParams);
    }

    @NonNull
    public final LinearLayout createCardLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(18), dp(18), dp(18), dp(18));
        layout.setBackground(roundedBackground("#FFFFFF", dp(18)));
        return layout;
    }

    @NonNull
    public final LinearLayout.LayoutParams createCardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp(14));
        return params;
    }

    /**
     * Appends one row to parent. On the left is a 58dp white icon tile. On the right is a weighted
     * column holding the title, the description and a row of tags whose text uses iconColor. An
     * empty tags array still adds the tag row, with its 10dp top margin.
     */
    public final void addFeatureItem(@NonNull LinearLayout parent,
                                int iconRes,
                                @NonNull String title,
                                @NonNull String description,
                                @NonNull String backgroundColor,
                                @NonNull String iconColor,
                                @NonNull String[] tags) {
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.TOP);
        itemLayout.setPadding(dp(14), dp(14), dp(14), dp(14));
        // Pale fill with 16dp corners and a 1dp white stroke around it.
        itemLayout.setBackground(strokedBackground(backgroundColor, dp(16), "#FFFFFF", dp(1)));
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, dp(12), 0, 0);
        parent.addView(itemLayout, itemParams);

        LinearLayout iconContainer = new LinearLayout(getContext());
        iconContainer.setGravity(Gravity.CENTER);
        iconContainer.setBackground(roundedBackground("#FFFFFF", dp(16)));
        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(iconRes);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The voice icon is drawn at 42dp and every other icon at 50dp. Both fit inside the 58dp
        // tile, which centers them by its gravity.
        int iconSize = iconRes == R.mipmap.ico_chat_keyboard_voice ? dp(42) : dp(50);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconContainer.addView(iconView, iconParams);
        itemLayout.addView(iconContainer, new LinearLayout.LayoutParams(dp(58), dp(58)));

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the text column take all the width the icon tile leaves, so a
        // long description wraps instead of pushing the row wider.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        textParams.setMargins(dp(12), 0, 0, 0);
        itemLayout.addView(textLayout, textParams);

        textLayout.addView(createTextView(title, 16, COLOR_TEXT_PRIMARY, true));
        TextView itemDescription = createTextView(description, 14, COLOR_TEXT_SECONDARY, false);
        itemDescription.setLineSpacing(dp(3), 1f);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.setMargins(0, dp(4), 0, 0);
        textLayout.addView(itemDescription, descriptionParams);

        LinearLayout tagLayout = new LinearLayout(getContext());
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.setMargins(0, dp(10), 0, 0);
        textLayout.addView(tagLayout, tagLayoutParams);
        // Tags are added in array order into one non-wrapping row, each followed by an 8dp right
        // margin.
        for (String tag : tags) {
            addFeatureTag(tagLayout, tag, iconColor);
        }
    }

    public final void addFeatureTag(@NonNull LinearLayout parent,
                               @NonNull String text,
                               @NonNull String textAndBorderColor) {
        // The color is applied only to the text; the background is a plain white pill with no
        // stroke.
        TextView tagView = createTextView(text, 11, textAndBorderColor, true);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(dp(8), dp(4), dp(8), dp(4));
        tagView.setBackground(roundedBackground("#FFFFFF", dp(99)));
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tagParams.setMargins(0, 0, dp(8), 0);
        parent.addView(tagView, tagParams);
    }

    public final void addTagChip(@NonNull LinearLayout parent, @NonNull String text) {
        TextView tagView = createTextView(text, 12, "#FFFFFF", true);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(dp(10), dp(5), dp(10), dp(5));
        // Fill and stroke are 8-digit ARGB strings, so both are partly transparent white over the
        // dark hero gradient.
        tagView.setBackground(strokedBackground("#22FFFFFF", dp(99), "#33FFFFFF", dp(1)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, dp(8), 0);
        parent.addView(tagView, params);
    }

    public final TextView createSectionTitle(@NonNull String title) {
        return createTextView(title, 18, COLOR_TEXT_PRIMARY, true);
    }

    /**
     * setTextSize(float) reads textSizeSp as sp. When bold is false, the TextView keeps its
     * default typeface. Color.parseColor throws IllegalArgumentException for a color string it
     * cannot parse.
     */
    public final TextView createTextView(@NonNull String text, int textSizeSp, @NonNull String textColor, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(textSizeSp);
        textView.setTextColor(Color.parseColor(textColor));
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Solid fill with the same corner radius in px on all four corners; each call returns a new
     * drawable.
     */
    private GradientDrawable roundedBackground(@NonNull String fillColor, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public final GradientDrawable gradientBackground(@NonNull String startColor,
                                                @NonNull String endColor,
                                                int radiusPx) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public final GradientDrawable strokedBackground(@NonNull String fillColor,
                                               int radiusPx,
                                               @NonNull String strokeColor,
                                               int strokeWidthPx) {
        // Starts from the rounded fill, then draws a stroke of strokeWidthPx px on top of it.
        GradientDrawable drawable = roundedBackground(fillColor, radiusPx);
        drawable.setStroke(strokeWidthPx, Color.parseColor(strokeColor));
        return drawable;
    }

    @Override
    public String setCenterTitle() {
        // Text shown as the centered toolbar title.
        return "快速上手";
    }

    /**
     * Target of the method reference set on the FAQ card; the view argument is not used.
     */
    public final void onDetailClick(@NonNull View view) {
        openInfoDetail();
    }

    public final void openInfoDetail() {
        // Returns without navigating when mActivity is null, so a click at that point does
        // nothing.
        if (mActivity == null) {
            return;
        }
        // Only the id is set on the bean, so the detail page receives entry 3 with no other fields
        // filled in here.
        InfoBean infoBean = new InfoBean();
        infoBean.setId(3L);
        InfoDetailActivity.Companion.start(mActivity, infoBean);
    }

    /**
     * Converts dp to px and rounds to the nearest pixel by adding 0.5 before the int cast. At
     * density 2.75, dp(14) is (int)(38.5+0.5)=39. getResources needs the fragment to be attached,
     * or it throws.
     */
    private int dp(float value) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }
}
