/*
 * Shows the QA topic list, optionally topped by a row of up to three header advert images. After
 * the activity is created, a background task builds the dependency graph for this fragment and
 * reads the cached head adverts. When that finishes, initData runs on the main thread: it wraps
 * the list adapter with a header row (except on the user page) and then starts loading. Automatic
 * initial loading is turned off so that this order holds. While the header is filled, advert links
 * starting with "theme:" are split into numeric ids and plain names, which the presenter sends
 * along with the topic list request.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.SearchModel;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.config.TouristConfig;
import com.evratix.baseproject.widget.imageview.RoundImageView;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * QA Topic List
 */
public class QATopicListFragment extends TSListFragment<QATopicListContract.Presenter, QATopicListBean>
        implements QATopicListContract.View, MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Argument keys written by newInstanceWithPageType and read back in onCreate.
     */
    public static final String SHOW_TOOLBAR_KEY = "bundle_show_toolbar";
    public static final String PAGE_TYPE_KEY = "bundle_key_page_type";

    /**
     * 分页类型：问答主题我的主题
     */
    public static final String USER_PAGE = "user";
    public static final String ALL_PAGE = "all";

    /**
     * Set by QATopicListFragment_MembersInjector when the component built in
     * injectAndLoadHeadAdverts injects this fragment.
     */
    @Inject
    public QATopicListPresenter mQATopicListPresenter;

    public boolean showToolbarFlag;

    /**
     * Filled from "theme:" advert links in fillHeadAdvertViews, cleared and refilled on each
     * header rebuild, and read by the presenter through getAdvertIds and getAdvertNames.
     */
    public List<Long> advertIds = new ArrayList<>();
    public List<String> advertNames = new ArrayList<>();
    public LinearLayout headerLayout;
    /**
     * Loaded on a background thread in injectAndLoadHeadAdverts. fillHeadAdvertViews and
     * onHeadAdvertClick both index it by the same position, so it must not change between building
     * the header and a click.
     */
    public List<RealAdvertListBean> headAdverts;

    /**
     * Kept so that onDestroyView can cancel the load before its completion calls initData.
     */
    private Subscription mHeadAdvertSubscription;

    /**
     * 我的主题 or 主题列表
     */
    public String pageKey = ALL_PAGE;

    /**
     * Passed to the presenter through getKeyWord for the all-topics request; it is null unless set
     * from outside.
     */
    public String keyWord = null;

    /**
     * Wraps mAdapter so the header occupies the first adapter position and list items shift down
     * by the header count. The RecyclerView is then switched to the wrapper and refreshed.
     */
    private void setupHeaderView() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        headerLayout = new LinearLayout(getContext());
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        fillHeadAdvertViews();
        mHeaderAndFooterWrapper.addHeaderView(headerLayout);

        mRvList.setAdapter(mHeaderAndFooterWrapper);
        refreshData();
    }

    /**
     * Runs on the io scheduler. Building the component injects this fragment, and the presenter
     * then reads the cached adverts. Completing the emitter is what triggers initData on the main
     * thread.
     */
    private void injectAndLoadHeadAdverts(Emitter e) {
        QATopicListPresenterModule module = new QATopicListPresenterModule(QATopicListFragment.this);
        DaggerQATopicListComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent()).qATopicListPresenterModule(module).build().inject(QATopicListFragment.this);
        headAdverts = mPresenter.getQATopicHeadAdvert();
        e.onCompleted();
    }

    /**
     * onError only prints the stack trace, and onNext is empty, so initData runs only when the
     * emitter completes.
     */
    private void startHeadAdvertLoading() {
        mHeadAdvertSubscription = Observable.create(e -> injectAndLoadHeadAdverts(e), Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                initData();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * Uses the all-topics page type.
     */
    public static QATopicListFragment newInstance(boolean showToolbar) {
        return newInstanceWithPageType(showToolbar, ALL_PAGE);
    }

    /**
     * 对应页面类型 问答主题界面/我的主题界面
     */
    public static QATopicListFragment newInstanceWithPageType(boolean showToolbar, String pagaType) {
        // The page type is stored in the arguments as given and becomes pageKey in onCreate.
        QATopicListFragment fragment = new QATopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_TOOLBAR_KEY, showToolbar);
        bundle.putString(PAGE_TYPE_KEY, pagaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Position is the loop index captured in fillHeadAdvertViews, so it indexes headAdverts
     * directly.
     */
    private void onHeadAdvertClick(int position, View v) {
        RealAdvertListBean.handleAdervtClick(mActivity, headAdverts.get(position).getAdvertFormat().getImage().getLink(), headAdverts.get(position).getTitle());
    }

    /**
     * 是否不是我的主题页
     */
    public boolean isPageKeyNotUser() {
        // Also true when pageKey is null.
        return !USER_PAGE.equals(getPageKey());
    }

    /**
     * Does nothing when headAdverts is null or empty, which leaves the header layout with no
     * children. Example: on a 1080 px screen with 36 px padding and divider and three adverts,
     * width = 1080 - 72 = 1008, item width = (1008 - 2*36) / 3 = 312 and height = 312 / 1.77 =
     * 176.
     */
    public final void fillHeadAdvertViews() {
        if (headAdverts != null && !headAdverts.isEmpty()) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_mid_offset_12);
            int divWidth = getResources().getDimensionPixelOffset(R.dimen.spacing_mid_offset_12);
            headerLayout.removeAllViews();
            advertIds.clear();
            advertNames.clear();
            headerLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            ShapeDrawable divider = new ShapeDrawable();
            divider.getPaint().setColor(Color.TRANSPARENT);
            divider.setIntrinsicWidth(divWidth);
            headerLayout.setDividerDrawable(divider);
            int width = (DeviceUtils.getScreenWidth(headerLayout.getContext()) - padding * 2);

            // Limits the sizing to three items; the loop below breaks after index 2 for the same
            // limit.
            int maxEntryNum = Math.min(headAdverts.size(), 3);

            int itemWidth = (int) ((width - (maxEntryNum - 1) * divWidth) / (maxEntryNum * 1f));
            int itemHeight = (int) (itemWidth / 1.77f);

            for (int i = 0; i < headAdverts.size(); i++) {
                if (i > 2) {
                    break;
                }
                View view = mLayoutInflater.inflate(R.layout.view_qa_list_header_item, null);
                headerLayout.addView(view);
                RoundImageView imageView = view.findViewById(R.id.iv_head);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Under LinearLayout params the image shares the row width by weight; otherwise it
                // takes the computed itemWidth. Either way it gets itemHeight.
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    layoutParams.width = 0;
                    ((LinearLayout.LayoutParams)layoutParams).weight = 1;
                } else {
                    layoutParams.width = itemWidth;
                }
                layoutParams.height = itemHeight;
                ImageUtils.loadRoundImageDefault(imageView, headAdverts.get(i).getAdvertFormat().getImage().getImage(), getResources().getDimensionPixelOffset(R.dimen.spacing_normal_8dp), R.drawable.shape_default_image_raduis8, R.drawable.shape_default_image_raduis8);
                String link = headAdverts.get(i).getAdvertFormat().getImage().getLink();
                // An advert without a link still shows its image, but it gets no click listener
                // and adds no id or name.
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                // 容错处理，如果解析出来包含有theme标记，则准备走专题列表请求
                if (link.startsWith("theme:")) {
                    // For example, "theme:42" adds 42 to advertIds, while a remainder that does
                    // not parse as a long is added to advertNames.
                    String idOrName = link.replaceFirst("theme:", "");
                    try {
                        long id = Long.parseLong(idOrName);
                        advertIds.add(id);
                    } catch (Exception e) {
                        advertNames.add(idOrName);
                    }
                }
                // Copied into an effectively final local so the lambda can capture the index.
                int finalI = i;
                imageView.setOnClickListener(v -> onHeadAdvertClick(finalI, v));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header adverts start loading here; the list itself starts only when this load completes.
        startHeadAdvertLoading();
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending load so its completion cannot call initData after the view is gone.
        if (mHeadAdvertSubscription != null && !mHeadAdvertSubscription.isUnsubscribed()) {
            mHeadAdvertSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public boolean autoLoadInitData() {
        // 延迟加载，因为有可能还需要等待拿到头部广告位
        return false;
    }

    @Override
    public List<Long> getAdvertIds() {
        // An empty list returns a new empty list. A non-empty one returns the field itself, which
        // later header rebuilds clear and refill.
        return advertIds.isEmpty() ? (new ArrayList<>()) : advertIds;
    }

    @Override
    public List<String> getAdvertNames() {
        return advertNames.isEmpty() ? (new ArrayList<>()) : advertNames;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // The 12 dp spacing is converted to pixels for the current screen density.
        return new LinearDecoration(ConvertUtils.dp2px(QATopicListFragment.this.getContext(), 12), 0, 0, 0);
    }

    @Override
    public String getKeyWord() {
        return keyWord;
    }

    @Override
    public String getPageKey() {
        return pageKey;
    }

    @Override
    public CommonAdapter<QATopicListBean> getAdapter() {
        // This anonymous subclass lets the adapter ask the fragment for the page type and for the
        // live header count. The header count is zero until setupHeaderView has created the
        // wrapper.
        QATopicListAdapter topicAdapter = new QATopicListAdapter(getContext(), R.layout.item_qa_topic, mListDatas) {
            @Override
            public boolean shouldShowCountBackground() {
                return QATopicListFragment.this.isNotUserPage();
            }

            @Override
            public int getHeaderCount() {
                return QATopicListFragment.this.getHeaderCount();
            }
        };
        topicAdapter.setOnItemClickListener(this);
        return topicAdapter;
    }

    public int getHeaderCount() {
        // Returns zero before the wrapper exists, which stays the case on the user page because
        // the header is never set up there.
        return mHeaderAndFooterWrapper == null ? 0 : mHeaderAndFooterWrapper.getHeadersCount();
    }

    @Override
    public void initData() {
        // 头部有广告位 才需要这个header
        if (isPageKeyNotUser()) {
            setupHeaderView();
        }
        // Runs after the header is in place. Because autoLoadInitData returns false, it is reached
        // through the advert loader's completion.
        super.initData();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mRlListContainer.setBackgroundResource(R.color.white);
        mRvList.setPadding(getResources().getDimensionPixelOffset(R.dimen.spacing_mid), 0, getResources().getDimensionPixelOffset(R.dimen.spacing_mid), 0);
    }

    @Override
    public boolean isLayzLoad() {
        // Only the user page loads lazily.
        return USER_PAGE.equals(pageKey);
    }

    @Override
    public boolean isNeedRefreshDataWhenComeIn() {
        return true;
    }

    @Override
    public boolean isNeedRequestNetDataWhenCacheDataNull() {
        return true;
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        // Any inserted range triggers a full refresh instead of a range notification.
        refreshData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments lack a page type, pageKey becomes null rather than keeping
            // ALL_PAGE.
            showToolbarFlag = getArguments().getBoolean(SHOW_TOOLBAR_KEY);
            pageKey = getArguments().getString(PAGE_TYPE_KEY);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Adapter positions include header rows; for example, with one header a click at position
        // 3 opens mListDatas item 2.
        position = position - mHeaderAndFooterWrapper.getHeadersCount();
        QATopicDetailActivity.startQATopicDetailActivity(mActivity, mListDatas.get(position));
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the visibility on so that a pending update from qaTopicUpdated refreshes the list
        // when the page shows.
        if (mPresenter != null) {
            mPresenter.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.the_qa_topic);
    }

    @Override
    public void setRightClick() {
        // Returns early only when the tourist check fails and the presenter reports that it
        // handled the case; otherwise it opens search in QA-topic history mode.
        if (!TouristConfig.checkTouristCanUse(false) && mPresenter.handleTouristControl()) {
            return;
        }
        SearchContainerActivity.start(mActivity, SearchModel.HISTORY_MODE_QATOPIC);
    }

    @Override
    public int setRightImg() {
        return R.mipmap.ico_title_search;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mPresenter can still be null if this call arrives before injection has finished.
        if (mPresenter != null) {
            mPresenter.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    @Override
    public boolean showToolbar() {
        return showToolbarFlag;
    }

    public boolean isNotUserPage() {
        // Same test as isPageKeyNotUser, but reads the field directly; the adapter uses it to
        // decide whether to show the count background.
        return !USER_PAGE.equals(pageKey);
    }
}
