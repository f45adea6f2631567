/*
 * Shows the members of a circle in a five-column grid. Above the grid is a list of join requests,
 * which is loaded only for the circle's creator. The circle is read from the arguments before the
 * base onCreate runs. Tapping a request opens a dialog whose buttons pass or reject it through the
 * presenter. On success the request is removed locally, and a pass also reloads the members so the
 * new one appears.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleApplyLogBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.TSListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a circle in a grid; its creator also sees the requests to join and answers them.
 */
public class JoinedUserListFragment extends TSListFragment<JoinedUserContract.Presenter, UserInfoBean>
        implements JoinedUserContract.View {

    /**
     * Comes from the "circle_bean" argument; when it is null, the user is not the creator and the
     * member adapter gets no circle.
     */
    private CircleListBean mCircle;
    /**
     * Backing list of the request adapter. It is refilled in place, so the adapter keeps holding
     * the same list.
     */
    private final List<CircleApplyLogBean> mReviewLogs = new ArrayList<>();
    private JoinedReviewUserListAdapter mReviewAdapter;
    private RecyclerView mRvReview;

    public static JoinedUserListFragment newInstance(Bundle bundle) {
        JoinedUserListFragment fragment = new JoinedUserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mCircle = getArguments().getParcelable("circle_bean");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_joined_user_list;
    }

    @Override
    public String setCenterTitle() {
        // The count in the title comes from the "user_nums" argument, not from the loaded list;
        // with no arguments it is 0.
        int count = getArguments() == null ? 0 : getArguments().getInt("user_nums");
        return getString(R.string.circle_joined_users, count);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mRvReview = rootView.findViewById(R.id.rv_join_review);
        mRvReview.setLayoutManager(new LinearLayoutManager(getContext()));
        mReviewAdapter = new JoinedReviewUserListAdapter(getContext(), mReviewLogs);
        // Each row tap opens a pass/reject dialog, and the chosen button reads the request at that
        // position when pressed.
        mReviewAdapter.setListener(position -> new AlertDialog.Builder(mActivity)
                .setTitle(R.string.circle_join_review)
                .setPositiveButton(R.string.circle_join_passed, (dialog, which) -> mPresenter.passedJoinCircle(position, mReviewLogs.get(position)))
                .setNegativeButton(R.string.circle_join_rejected, (dialog, which) -> mPresenter.rejectJoinCircle(position, mReviewLogs.get(position)))
                .show());
        mRvReview.setAdapter(mReviewAdapter);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Five members per row.
        return new GridLayoutManager(getContext(), 5);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        JoinedUserListAdapter adapter = new JoinedUserListAdapter(getContext(), R.layout.item_circle_joined_user, mListDatas);
        adapter.setCircle(mCircle);
        return adapter;
    }

    @Override
    public Long getTopicId() {
        // The circle id the presenter queries, from the "topicid" argument; 0 when there are no
        // arguments.
        return getArguments() == null ? 0L : getArguments().getLong("topicid");
    }

    @Override
    public boolean isCircleCreator() {
        // Compares the circle's creator id with the signed-in user's id; with no circle the user
        // is not the creator.
        return mCircle != null && mCircle.getCreator_user_id() == AppApplication.getCurrentUserId();
    }

    @Override
    public void updateReviewLogs(List<CircleApplyLogBean> logs) {
        mReviewLogs.clear();
        if (logs != null) {
            mReviewLogs.addAll(logs);
        }
        // The request list is hidden while empty, so it stays hidden for non-creators.
        mRvReview.setVisibility(mReviewLogs.isEmpty() ? View.GONE : View.VISIBLE);
        mReviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void passedJoinCircleSuccess(int position) {
        // The row is removed locally, then a copy goes to updateReviewLogs, because that method
        // clears mReviewLogs before adding and passing the list itself would empty it.
        mReviewLogs.remove(position);
        updateReviewLogs(new ArrayList<>(mReviewLogs));
        // Reloads the members so the accepted user appears in the grid.
        refreshData();
    }

    @Override
    public void rejectJoinCircleSuccess(int position) {
        // A rejected request adds no member, so the grid is not reloaded.
        mReviewLogs.remove(position);
        updateReviewLogs(new ArrayList<>(mReviewLogs));
    }
}
