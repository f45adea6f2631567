/*
 * Shows a post's reward summary. initData fills the summary text from the count bean and rebuilds
 * the avatar row from the list. It also keeps the source id and type, which callers read back
 * through the getters.
 */
package com.ellevan.abcplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.RewardsCountBean;
import com.ellevan.abcplus.data.beans.RewardsListBean;
import com.ellevan.abcplus.modules.wallet.reward.RewardType;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.widget.UserAvatarView;

import java.util.List;

/**
 * Reward summary under a post: how many rewarded it and the total, then the avatars of the
 * latest rewarders (at most MAX_AVATARS).
 */
public class ReWardView extends LinearLayout {
    public static final int MAX_AVATARS = 5;

    private TextView summary;
    private LinearLayout avatars;
    /**
     * Set by each initData call; 0 and null until the first call.
     */
    private long sourceId;
    private RewardType rewardType;
    private String ability;

    public ReWardView(Context context) {
        this(context, null);
    }

    public ReWardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_reward, this, true);
        summary = findViewById(R.id.tv_reward_summary);
        avatars = findViewById(R.id.ll_reward_avatars);
    }

    /**
     * Shows the rewards of one item (a feed, answer…, told by type); ability is the reward
     * action's name shown with the total.
     */
    public void initData(long sourceId, List<RewardsListBean> list, RewardsCountBean count, RewardType type, String ability) {
        this.sourceId = sourceId;
        this.rewardType = type;
        this.ability = ability;
        // A missing count shows 0 people and a total of "0", so the summary is filled even when
        // the list is null.
        long people = count == null ? 0 : count.getCount();
        String total = count == null ? "0" : String.valueOf(count.getAmount());
        summary.setText(getContext().getString(R.string.reward_summary, people, total));
        // Cleared first so that a reused view does not keep the avatars of an earlier item.
        avatars.removeAllViews();
        if (list == null) return;
        // Stops at whichever limit comes first: a list of 8 rewarders gives 5 avatars, and a list
        // of 2 gives 2.
        for (int i = 0; i < list.size() && i < MAX_AVATARS; i++) {
            // Inflated without attaching and then added; the cast needs the layout's root to be a
            // UserAvatarView.
            UserAvatarView avatar = (UserAvatarView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_reward_avatar, avatars, false);
            ImageUtils.loadUserHead(list.get(i).getUser(), avatar, false);
            avatars.addView(avatar);
        }
    }

    public long getSourceId() {
        return sourceId;
    }

    public RewardType getRewardType() {
        return rewardType;
    }
}
