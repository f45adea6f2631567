/*
 * Supplies the QA topic list fragment with cached and network data, and keeps a local table for
 * the all-topics list. Cache reads run on the io scheduler and deliver on the main thread. Network
 * requests pick the user-theme or the all-topics endpoint from the view's page key. A first-page
 * result replaces the cached table, while load-more pages are not stored. Topic-update events
 * replace matching items in the view's list and set needsRefresh, which setUserVisibleHint
 * consumes by refreshing once the page is visible.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.dagger.scope.FragmentScoped;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * QA Topic List presenter
 */
@FragmentScoped
public class QATopicListPresenter extends AppBasePresenter<QATopicListContract.View> implements QATopicListContract.Presenter {
    /**
     * Set when an update event replaced a listed item; cleared after the refresh it triggers.
     */
    public boolean needsRefresh;

    @Inject
    public QATopicListPresenter(QATopicListContract.View rootView) {
        super(rootView);
    }

    /**
     * Local table holding the last first page of the all-topics list; replaceCache writes it and
     * loadCachedList reads it.
     */
    @Inject
    public QATopicListBeanGreenDaoImpl beanDao;

    @Override
    public boolean useEventBus() {
        // Registers with the event bus so that qaTopicUpdated receives its tagged events.
        return true;
    }

    @Override
    public List<RealAdvertListBean> getQATopicHeadAdvert() {
        // Falls back to an empty list when no QA topic advert record is cached.
        AllAdverListBean listBean = new AllAdvertListBeanGreenDaoImpl(mContext).getQATopicAdvert();
        return listBean == null ? new ArrayList<>() : listBean.getMRealAdvertListBeen();
    }

    @Override
    public boolean insertOrUpdateData(@NotNull List<QATopicListBean> data, boolean isLoadMore) {
        // Only first pages replace the cache; the method returns true in both cases.
        if (isLoadMore) {
            return true;
        }

        addSubscrebe(Observable
                .create(e -> replaceCache(data, e), Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                }));

        return true;
    }

    /**
     * The clear and the save both run on the io scheduler; afterwards the table holds only the
     * latest first page.
     */
    private void replaceCache(@NotNull List<QATopicListBean> data, Emitter e) {
        beanDao.clearTable();
        beanDao.saveMultiDataIfNotNull(data);
        e.onCompleted();
    }

    @org.simple.eventbus.Subscriber(tag = "event_qa_topic_updated")
    public void qaTopicUpdated(QATopicListBean topicListBean) {
        // Null events are ignored. Matching items are replaced on the main thread, and the list
        // is redrawn only the next time the page becomes visible.
        if (topicListBean == null) {
            return;
        }
        addSubscrebe(Observable
                .just(topicListBean)
                .observeOn(AndroidSchedulers.mainThread())
                .map(t -> updateListBean(t))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasUpdated -> {
                    // Only a real replacement flags a refresh; events for topics not in the list
                    // change nothing.
                    if (hasUpdated) {
                        needsRefresh = true;
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        addSubscrebe(Observable.just(isLoadMore)
                .observeOn(Schedulers.io())
                .map(t -> loadCachedList(t))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> deliverCacheResponse(t), Throwable::printStackTrace));
    }

    private List loadCachedList(Boolean loadMore) {
        List dataList = new ArrayList();
        // The user page has no cache and gets an empty list; any other key reads the sorted topics
        // from the table.
        switch (mRootView.getPageKey()) {
            case QATopicListFragment.USER_PAGE:
                dataList = new ArrayList<>();

                break;
            case QATopicListFragment.ALL_PAGE:
            default:
                dataList = beanDao.querySortedTopics();

                break;
        }
        return dataList;
    }

    private void deliverCacheResponse(List dataList) {
        // Cached data is always delivered as a first page, never as a load-more page.
        mRootView.onCacheResponseSuccess(dataList, false);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // 确保不为空
        String pageKey = (mRootView.getPageKey() == null ? "" : mRootView.getPageKey());
        Observable<List<QATopicListBean>> topicListBeanListObservable;

        switch (pageKey) {
            case QATopicListFragment.USER_PAGE:
                // A first page sends 0 as the max id; later pages send the given maxId.
                topicListBeanListObservable = mBaseDynamicRepository.getMyThemeList(isLoadMore ? maxId : 0, TSListFragment.DEFAULT_PAGE_SIZE);
                break;
            case QATopicListFragment.ALL_PAGE:
            default:
                // Advert theme ids are always sent. On load more, the ids of the first three
                // listed topics are added as well. With fewer than three items, the index
                // exception stops copying after the ones present; for example, two items add two
                // ids.
                List<Long> ids = new ArrayList<>();
                ids.addAll(mRootView.getAdvertIds());
                if (isLoadMore) {
                    try {
                        QATopicListBean topicListBean = mRootView.getListDatas().get(0);
                        ids.add(topicListBean.getId());
                        topicListBean = mRootView.getListDatas().get(1);
                        ids.add(topicListBean.getId());
                        topicListBean = mRootView.getListDatas().get(2);
                        ids.add(topicListBean.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Here maxId is passed as given, both on refresh and on load more.
                topicListBeanListObservable = mBaseDynamicRepository.getQATopicList(maxId, ids,
                        mRootView.getAdvertNames(), mRootView.getKeyWord());
        }


        Subscription subscription = topicListBeanListObservable
                .subscribe(new BaseSubscribeForV2<List<QATopicListBean>>() {
                    @Override
                    public void onSuccess(List<QATopicListBean> data) {
                        mRootView.onNetResponseSuccess(data, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        mRootView.showSnackErrorMessage(message);
                        mRootView.hideRefreshState(isLoadMore, false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Walks the whole list and replaces every position whose id matches, not only the first.
     */
    private Boolean updateListBean(QATopicListBean topicListBean) {
        boolean hasUpdate = false;
        for (int i = 0; i < mRootView.getListDatas().size(); i++) {
            if (mRootView.getListDatas().get(i).getId() == topicListBean.getId()) {
                mRootView.getListDatas().set(i, topicListBean);
                hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes at most once per pending update, and only while the page is visible.
        if (isVisibleToUser && needsRefresh) {
            mRootView.refreshData();
            needsRefresh = false;
        }
    }
}
