/*
 * Splits one server response between the header and the list. onNetResponseSuccess hands at most
 * three users to bindTopRanks and passes the rest to the base list, whose adapter numbers its rows
 * after the header. Loading more is off, so each response is the whole ranking. Header slots and
 * list rows open the same personal page, and followersOf gives both the same follower count.
 */
package com.ellevan.abcplus.modules.rank.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The users with the most followers: the first three stand in the header (rank 2, 1, 3 from
 * left), the rest follow in the list from rank 4. A user opens the user's page.
 */
public class UserRankFragment extends TSListFragment<UserRankContract.Presenter, UserInfoBean>
        implements UserRankContract.View {

    /** The header slots of ranks 1, 2 and 3, with their avatar, name and follower count. */
    private static final int[] TOP_CONTAINERS = {R.id.ll_user_rank1, R.id.ll_user_rank2, R.id.ll_user_rank3};
    /**
     * Indexed in step with TOP_CONTAINERS: index i of each array belongs to rank i + 1.
     */
    private static final int[] TOP_AVATARS = {R.id.iv_user_rank1_avatar, R.id.iv_user_rank2_avatar, R.id.iv_user_rank3_avatar};
    private static final int[] TOP_NAMES = {R.id.tv_user_rank1_name, R.id.tv_user_rank2_name, R.id.tv_user_rank3_name};
    private static final int[] TOP_COUNTS = {R.id.tv_user_rank1_count, R.id.tv_user_rank2_count, R.id.tv_user_rank3_count};

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_user_rank;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.user_rank_title);
    }

    /**
     * Off because the presenter loads the ranking in one page and ignores the paging id.
     */
    @Override
    public boolean isLoadingMoreEnable() {
        return false;
    }

    @Override
    public void onNetResponseSuccess(List<UserInfoBean> data, boolean isLoadMore) {
        // Takes the first three users for the header, or fewer if the response is short: with two
        // users top is 2 and the list gets none; with ten users the list gets seven.
        int top = Math.min(TOP_CONTAINERS.length, data.size());
        bindTopRanks(data.subList(0, top));
        // The rest is copied out of the subList view, so the list holds its own items rather than
        // a window onto the response.
        super.onNetResponseSuccess(new ArrayList<>(data.subList(top, data.size())), isLoadMore);
    }

    /** Fills the header slots in rank order; a slot without a user is hidden. */
    public void bindTopRanks(List<UserInfoBean> users) {
        for (int i = 0; i < TOP_CONTAINERS.length; i++) {
            View container = getView().findViewById(TOP_CONTAINERS[i]);
            // Slots past the end of the list go INVISIBLE, which keeps their space so the
            // remaining slots stay where they are.
            if (i >= users.size()) {
                container.setVisibility(View.INVISIBLE);
                continue;
            }
            UserInfoBean user = users.get(i);
            container.setVisibility(View.VISIBLE);
            ImageUtils.loadCircleUserHeadPic(user, (UserAvatarView) getView().findViewById(TOP_AVATARS[i]));
            ((TextView) getView().findViewById(TOP_NAMES[i])).setText(user.getName());
            ((TextView) getView().findViewById(TOP_COUNTS[i])).setText(getString(R.string.user_rank_followers_format, followersOf(user)));
            container.setOnClickListener(v -> PersonalCenterFragment.startToPersonalCenter(getContext(), user));
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommonAdapter<UserInfoBean>(getContext(), R.layout.item_user_rank, mListDatas) {
            @Override
            protected void convert(ViewHolder holder, UserInfoBean user, int position) {
                // The list starts after the header, so adapter position 0 shows rank 4 (0 + 3 +
                // 1).
                holder.setText(R.id.tv_rank, String.valueOf(position + TOP_CONTAINERS.length + 1));
                holder.setText(R.id.tv_name, user.getName());
                holder.setText(R.id.tv_followers_count, getString(R.string.user_rank_followers_format, followersOf(user)));
                ImageUtils.loadCircleUserHeadPic(user, (UserAvatarView) holder.getView(R.id.iv_headpic));
                holder.getConvertView().setOnClickListener(v -> PersonalCenterFragment.startToPersonalCenter(getContext(), user));
            }
        };
    }

    /**
     * A user without extra data counts as zero followers, so neither the header nor the rows read
     * a null extra.
     */
    static int followersOf(UserInfoBean user) {
        return user.getExtra() == null ? 0 : user.getExtra().getFollowers_count();
    }
}
