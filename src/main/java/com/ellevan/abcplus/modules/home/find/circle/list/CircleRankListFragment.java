/*
 * Shows one ranking page. Each successful response puts its first three entries into fixed header
 * slots, hands the rest to the base list, and scrolls the user's own ranked topics in a
 * LimitScrollerView. initView builds the Dagger component, reads the page type from the arguments,
 * and sets up the scroller adapter and the gold name; the presenter reads that page type back
 * through getPageType. The strings "month", "week", "24hours" and "city" pick the texts, and any
 * other value gets the default text.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.bumptech.glide.load.model.GlideUrl;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankListBean;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.LimitScrollerView;
import com.evratix.common.utils.UIUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class CircleRankListFragment extends TSListFragment<CircleRankListContract.Presenter, CircleRankListBean>
        implements CircleRankListContract.View {

    /**
     * Key that newInstance writes and initView reads. initView calls getArguments directly, so the
     * fragment must be built through newInstance.
     */
    public static final String PAGE_TYPE_KEY = "bundle_page_type";

    //查询24小时总榜时，用于通知调用页面数据加载的结果
    public onDataLoadedListener dataLoadedListener;
    /**
     * Assigned by the component that initView builds and injects.
     */
    @Inject
    public CircleRankListPresenter mCircleRankListPresenter;

    @BindView(R.id.limitScroll)
    LimitScrollerView mLimitScrollerView;
    /**
     * Feeds mLimitScrollerView. It is created in initView, so updateMyCatList depends on initView
     * having run.
     */
    public MyCatScrollAdapter myCatAdapter;

    /**
     * Gold name placed into every header tip text. It starts empty and is set from the presenter
     * in initView.
     */
    public String goldName = "";

    /**
     * Set from the arguments in initView. It picks the texts here and, through getPageType, the
     * request the presenter sends.
     */
    public String pageType;

    public static CircleRankListFragment newInstance(String pageType) {
        CircleRankListFragment fragment = new CircleRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_TYPE_KEY, pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CommonAdapter<CircleRankListBean> getAdapter() {
        // Wraps mListDatas, the base class's backing list, so the rows hold whatever
        // onNetResponseSuccess passes on, which is the entries from rank 4 onward.
        return new CircleRankListAdapter(getContext(), R.layout.item_circle_rank_list, mListDatas);
    }


    /**
     * Asks for the first page, using the base class's default max id and not as a load-more.
     */
    public void loadFirstPage() {
        mPresenter.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false);
    }

    @Override
    public int getstatusbarAndToolbarHeight() {
        return 0;
    }

    /**
     * 设置头部排序布局 ，并显示数据
     *
     * @param circleRankListBeans 前几名
     */
    public final void bindTopRanks(@NonNull List<CircleRankListBean> circleRankListBeans) {
        // Header view ids are looked up at runtime by names such as "iv_rank2_avatar", so the
        // layout needs ids for rank 1 up to the list size. With fewer than three entries, the
        // slots past the list are left as they were. The dp70 size is used as the edge of the
        // resized logo.
        final int size = getResources().getDimensionPixelOffset(R.dimen.dp70);
        for (int i = 0; i < circleRankListBeans.size(); i++) {
            // rank 从1开始
            final int rank = i + 1;
            // The index is copied into a final local so the click lambda can capture it.
            final int position = i;
            int containerId = UIUtils.getResourceByName("iv_rank" + rank + "_container", "id", getContext());
            int avatarId = UIUtils.getResourceByName("iv_rank" + rank + "_avatar", "id", getContext());
            int nameId = UIUtils.getResourceByName("iv_rank" + rank + "_name", "id", getContext());
            int tipId = UIUtils.getResourceByName("iv_rank" + rank + "_tip", "id", getContext());
            final int goldId = UIUtils.getResourceByName("iv_rank" + rank + "_gold", "id", getContext());


            if (circleRankListBeans.get(i).getTopic().getLogo() != null) {
                GlideUrl glideUrl = ImageUtils.getImageResizeGlideUrl(circleRankListBeans.get(i).getTopic().getLogo(), size, size, 100);
                ImageUtils.loadImageDefault((ImageView) getView().findViewById(avatarId), glideUrl);
            } else {
                ImageUtils.loadImageDefault((ImageView) getView().findViewById(avatarId), "");
            }
            ((TextView) getView().findViewById(nameId)).setText(circleRankListBeans.get(i).getTopic().getName());
            String tipText;
            // "month" and "week" each have their own format, and "24hours" and "city" share one.
            // Anything else falls to the total format, and every format takes goldName.
            switch (getPageType()) {
                case "month":
                    tipText = getString(R.string.mounth_days_get_gold_format, goldName);
                    break;
                case "24hours":
                case "city":
                    tipText = getString(R.string.hours_get_gold_format, goldName);
                    break;
                case "week":
                    tipText = getString(R.string.seven_days_get_gold_format, goldName);
                    break;
                default:
                    tipText = getString(R.string.total_get_gold_format, goldName);
                    break;
            }
            ((TextView) getView().findViewById(tipId)).setText(tipText);
            ((TextView) getView().findViewById(goldId)).setText(circleRankListBeans.get(i).getTotal());
            // Each header slot opens the detail of its own topic, throttled to the first click per
            // second.
            RxView.clicks(getView().findViewById(containerId))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onRankClick(circleRankListBeans, position, aVoid));
        }


    }


    /**
     * Looks up the topic by index in the list given to bindTopRanks. With more than three results,
     * that list is the first three of the response.
     */
    public final void onRankClick(List<CircleRankListBean> data, int position, Void aVoid) {
        CircleDetailActivity.startDetail(mActivity, data.get(position).getTopic().getId());
    }


    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_circle_rank_list;
    }

    @Override
    public void onNetResponseSuccess(@NonNull List<CircleRankListBean> data, boolean isLoadMoreRefresh) {
        // With 10 entries, the header gets indexes 0 to 2 and the list gets the 7 entries from
        // index 3 to 9. With 2 entries, the header gets both and the list is given an empty list.
        if (data.size() > 3) {
            bindTopRanks(data.subList(0, 3));
            super.onNetResponseSuccess(data.subList(3, data.size()), isLoadMoreRefresh);
        } else {
            bindTopRanks(data);
            super.onNetResponseSuccess(new ArrayList<>(), isLoadMoreRefresh);
        }
        // Runs after the base handling in both branches.
        closeLoadingView();
    }

    /**
     * Load-more is off for this page, and refresh is off as well below.
     */
    @Override
    public boolean isLoadingMoreEnable() {
        return false;
    }

    public boolean isNeedRefreshAnimation() {
        return false;
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    /**
     * Goes together with the presenter's requestCacheData, which always hands back null.
     */
    @Override
    public boolean isNeedRequestNetDataWhenCacheDataNull() {
        return true;
    }

    @Override
    public boolean setUseStatusView() {
        return false;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        // The parent fragment becomes the listener only if it implements onDataLoadedListener.
        // Otherwise the field stays null and the presenter skips its callbacks.
        if (getParentFragment() instanceof onDataLoadedListener) {
            dataLoadedListener = (onDataLoadedListener) getParentFragment();
        }
        // Injection happens first, with the module given this fragment as its view. pageType is
        // assigned before super.initView, so anything the base setup does that reads getPageType
        // already sees it.
        DaggerCircleRankListPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CircleRankListPresenterModule(CircleRankListFragment.this))
                .build()
                .inject(CircleRankListFragment.this);

        pageType = getArguments().getString(PAGE_TYPE_KEY);
        super.initView(rootView);
        mRlListContainer.setBackgroundResource(R.color.transparent);

        myCatAdapter = new MyCatScrollAdapter();
        mLimitScrollerView.setDataAdapter(myCatAdapter);
        // Read after injection. bindTopRanks later puts it into the tip texts.
        goldName = mPresenter.getGoldName();

        mRlListContainer.setBackgroundResource(R.color.white);
    }

    @Override
    public boolean setUseCenterLoading() {

        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops the scroller before the base tears down the view. The null check covers a scroller
        // field that was never set or has already been cleared.
        if (mLimitScrollerView != null) {
            mLimitScrollerView.cancel();
        }

        super.onDestroyView();
    }

    //数据获取完成的回调
    public interface onDataLoadedListener {

        /**
         * The presenter calls this on a successful fetch, only for the "24hours" page and only
         * before the list is filled.
         */
        void onDataLoaded();

        /**
         * The presenter calls this with the failure message and code on the "24hours" page, before
         * the view's error handling runs.
         */
        void onDataLoadedFail(String errMsg, int code);

        /**
         * Called for the "24hours" page when the request throws, before the view's error handling
         * runs.
         */
        void onDataLoadedException(Throwable throwable);
    }

    @Override
    public onDataLoadedListener getOnloadListener() {
        return dataLoadedListener;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public void updateMyCatList(List<CircleRankListBean> myTopics) {
        // A null list keeps the previous topics and does not restart the scroller.
        if (myTopics == null) {
            return;
        }
        myCatAdapter.setTopics(myTopics);
    }

    /**
     * Supplies views for the user's own ranked topics to mLimitScrollerView. setTopics replaces
     * the list and then restarts the scrolling, so the scroller always works from the latest
     * topics.
     */
    public class MyCatScrollAdapter implements LimitScrollerView.LimitScrollAdapter {
        public List<CircleRankListBean> topics;

        public void setTopics(List<CircleRankListBean> topics) {
            this.topics = topics;
            mLimitScrollerView.startScroll();
        }

        @Override
        public int getCount() {
            // Reports zero until setTopics has been called.
            return topics == null ? 0 : topics.size();
        }

        @Override
        public View getView(int position) {
            // Returns null when there is no live host activity, so nothing is inflated into a
            // destroyed one.
            if (mActivity == null || mActivity.isDestroyed()) return null;
            View view = LayoutInflater.from(mActivity).inflate(R.layout.limit_mycircle_scroller_item, null, false);
            ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_head);
            TextView tvName = (TextView) view.findViewById(cn.goodball.cut.R.id.tv_name);
            TextView tvTip = (TextView) view.findViewById(R.id.tv_msg);

            // Each view carries its bean as a tag.
            CircleRankListBean bean = topics.get(position);
            view.setTag(bean);
            // Loads a rounded logo with the spacing_tiny radius, using an empty path when the
            // topic has no logo.
            ImageUtils.loadRoundImageDefault(ivAvatar, bean.getTopic().getLogo() == null ? "" : bean.getTopic().getLogo().getUrl(), getResources().getDimensionPixelSize(R.dimen.spacing_tiny));
            tvName.setText(bean.getTopic().getName());
            String tipText;
            // Fills in the rank. "month", "week" and "city" have their own formats, and "24hours"
            // or any other value uses the 24-hour one.
            switch (getPageType()) {
                case "month":
                    tipText = getString(R.string.mycircle_rank_tip_month_format, bean.getRank());
                    break;
                case "week":
                    tipText = getString(R.string.mycircle_rank_tip_week_format, bean.getRank());
                    break;
                case "city":
                    tipText = getString(R.string.mycircle_rank_tip_city_format, bean.getRank());
                    break;
                default:
                    //其余都显示 24小时的
                    tipText = getString(R.string.mycircle_rank_tip_24hour_format, bean.getRank());
                    break;

            }
            tvTip.setText(tipText);
            // The name, avatar and tip each open the topic detail, each throttled to the first
            // click per second.
            RxView.clicks(tvName)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onNameClick(bean, aVoid));
            RxView.clicks(ivAvatar)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onAvatarClick(bean, aVoid));
            RxView.clicks(tvTip)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onTipClick(bean, aVoid));
            return view;
        }

        public final void onNameClick(CircleRankListBean bean, Void aVoid) {
            CircleDetailActivity.startDetail(mActivity, bean.getTopic().getId());
        }

        public final void onAvatarClick(CircleRankListBean bean, Void aVoid) {
            CircleDetailActivity.startDetail(mActivity, bean.getTopic().getId());
        }

        public final void onTipClick(CircleRankListBean bean, Void aVoid) {
            CircleDetailActivity.startDetail(mActivity, bean.getTopic().getId());
        }
    }
}
