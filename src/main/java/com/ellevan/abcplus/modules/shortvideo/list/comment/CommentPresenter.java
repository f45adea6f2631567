/*
 * Presents the comment list of the feed item held by the view. It loads comments from the network
 * and merges locally stored ones in. Sends and deletes change the list and the local database
 * first, then call the repository. sendCommentV2 and deleteCommentV2 adjust the view's list, the
 * feed's comment count and the cached rows, refresh the view and broadcast the feed through
 * updateList, and only then call the repository. handleSendComment receives a send's result by
 * event bus and matches it to the entry already shown. Every method reads and changes the view's
 * list and current feed directly, so that state is shared with the view.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBeanV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.evratix.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mRootView, mContext, mBaseDynamicRepository, addSubscribe and getUserInfoBeanGreenDao are
 * inherited, not declared here.
 */
public class CommentPresenter extends AppBasePresenter<CommentContract.View>
    implements CommentContract.Presenter {

  @Inject
  public CommentPresenter(CommentContract.View rootView) {
    super(rootView);
  }

  /**
   * Both DAOs come from the application's auth repository when the presenter is built, so the
   * application instance must exist by then.
   */
  public DynamicDetailBeanGreenDaoImpl dynamicDetailDao = AppApplication.getAppInstance().getAuthRepository().getDynamicDetailBeanGreenDao();
  public DynamicCommentBeanGreenDaoImpl dynamicCommentDao = AppApplication.getAppInstance().getAuthRepository().getDynamicCommentBeanGreenDao();

  @Override
  public void requestCacheData(Long max_id, boolean isLoadMore) {
    // The cache is never read: the view always gets an empty list, and content arrives through
    // requestNetData.
    mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
  }

  @Override
  public void sendCommentV2(long pId, UserInfoBean replybean, long replyId, String comment_content) {
    DynamicCommentBean parent = new DynamicCommentBean();
    // State 1 is also what reSendComment sets; handleSendComment later copies the server's state
    // over it.
    parent.setState(1);
    parent.setComment_content(comment_content);
    parent.setFeed_mark(mRootView.getCurrentDynamic().getFeed_mark());
    // The mark is the current millis; handleSendComment matches the result by it.
    parent.setComment_mark(System.currentTimeMillis());
    if (replybean != null) {
      parent.setReply_to_user_id(replybean.getUser_id());
    }
    parent.setPid(pId);
    parent.setReply_id(replyId);

    // A pId of 0 means a top-level comment; any other value is the comment_id of the comment it
    // replies under.
    boolean isLevel_one = pId == 0L;

    // For a top-level comment replyUser is never null: without replybean a placeholder user with
    // id 0 is attached. For a reply, replyUser is replybean as given.
    if (isLevel_one) {
      UserInfoBean replyUserBean = new UserInfoBean();
      replyUserBean.setUser_id(0L);
      if (replybean != null) {
        replyUserBean.setUser_id(replybean.getUser_id());
        parent.setReplyUser(replybean);
      } else {
        parent.setReplyUser(replyUserBean);
      }
    } else {
      parent.setReplyUser(replybean);
    }

    parent.setUser_id(AppApplication.getCurrentUserId());
    parent.setCommentUser(AppApplication.currentAuth().getUser());

    parent.setCreated_at(TimeUtils.getCurrenZeroTimeStr());

    // The entry is stored locally before any server request, so it outlives the call;
    // reSendComment later reuses its fields.
    dynamicCommentDao.insertOrReplace(parent);

    //评论数加1
    mRootView.getCurrentDynamic().setFeed_comment_count(mRootView.getCurrentDynamic().getFeed_comment_count() + 1);
    dynamicDetailDao.insertOrReplace(mRootView.getCurrentDynamic());

    if (!isLevel_one) {
      // A reply goes to the front of its parent's replys and raises that parent's reply_count. If
      // no loaded comment has comment_id equal to pId, only the feed count changes.
      for (DynamicCommentBean dynamicCommentBean : mRootView.getListDatas()) {
        if (dynamicCommentBean.getComment_id() != null && dynamicCommentBean.getComment_id().longValue() == pId) {
          dynamicCommentBean.setReply_count(dynamicCommentBean.getReply_count() + 1);
          dynamicCommentBean.getReplys().add(0, parent);
          break;
        }
      }
    } else {
      // One entry with empty content is the placeholder deleteCommentV2 adds when the list
      // empties; it is dropped before the first real comment goes in.
      if (mRootView.getListDatas().size() == 1
          && TextUtils.isEmpty(mRootView.getListDatas().get(0).getComment_content())) {
        mRootView.getListDatas().clear();
      }
      mRootView.getListDatas().add(0, parent);
      // The feed gets a new list with the same entries, so later adds and removes on the view's
      // list don't change it.
      mRootView.getCurrentDynamic().setComments(new ArrayList<>(mRootView.getListDatas()));
    }
    mRootView.refreshData();
    updateList();

    // The reply user id is 0 when replybean is null; the mark is sent so the posted result can be
    // matched back.
    mBaseDynamicRepository.sendCommentV2(
        comment_content,
        mRootView.getCurrentDynamic().getId(),
        pId,
        parent.getComment_mark(),
        replyId,
        replybean != null ? replybean.getUser_id() : 0L);
  }

  /**
   * 删除评论
   *
   * @param comment_id
   * @param groupPosition
   * @param cuurentPostion 一级评论，不需要传
   */
  @Override
  public void deleteCommentV2(Long comment_id, int groupPosition, int cuurentPostion) {
    // cuurentPostion of -1 marks a top-level delete. Any other value is an index into the replys
    // of the comment at groupPosition.
    boolean isLevelTwo = cuurentPostion != -1;

    // The feed count is lowered and saved to the feed cache before the list changes.
    mRootView.getCurrentDynamic().setFeed_comment_count(mRootView.getCurrentDynamic().getFeed_comment_count() - 1);
    dynamicDetailDao.insertOrReplace(mRootView.getCurrentDynamic());
    if (isLevelTwo) {
      List<DynamicCommentBean> replys = mRootView.getListDatas().get(groupPosition).getReplys();
      // A bad reply index is caught and only printed, so that reply stays in both the list and the
      // comment cache.
      try {
        DynamicCommentBean dynamicCommentBean = replys.get(cuurentPostion);
        replys.remove(cuurentPostion);
        dynamicCommentDao.deleteSingleCache(dynamicCommentBean);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      //删除一级评论
      dynamicCommentDao.deleteSingleCache(mRootView.getListDatas().get(groupPosition));
      mRootView.getListDatas().remove(groupPosition);
    }
    mRootView.getCurrentDynamic().setComments(new ArrayList<>(mRootView.getListDatas()));
    // An emptied list gets one empty comment as a placeholder, which sendCommentV2 clears on the
    // next top-level send.
    if (mRootView.getListDatas().isEmpty()) {
      DynamicCommentBean dynamicCommentBean = new DynamicCommentBean();
      mRootView.getListDatas().add(dynamicCommentBean);
    }
    mRootView.refreshData();
    updateList();
    // A null comment_id stops after the local update with no server request. Entries built by
    // sendCommentV2 have none until handleSendComment copies one in.
    if (comment_id == null)
      return;
    // use v2
    if (TSUerPerMissonUtil.getInstance().canDeleteComment()) {
      TSUerPerMissonUtil.getInstance().deleteComment(mContext, comment_id);
    } else {
      mBaseDynamicRepository.deleteCommentV2(mRootView.getCurrentDynamic().getId(), comment_id);
    }
  }

  /**
   * 刷新动态列表中的本条动态
   */
  private void updateList() {
    // Posts the current feed with both refresh flags set under the tag event_update_dynamic, for
    // subscribers of that tag.
    Bundle bundle = new Bundle();
    bundle.putParcelable("dynamic_detail_data", mRootView.getCurrentDynamic());
    bundle.putBoolean("dynamic_list_need_refresh", true);
    bundle.putBoolean("dynamic_comment_need_refresh", true);
    EventBus.getDefault().post(bundle, "event_update_dynamic");
  }

  /**
   * 发送评论
   */
  @Subscriber(mode = ThreadMode.POST, tag = "event_send_dynamic_comment_to_List")
  public void handleSendComment(DynamicCommentBean data) {
    // The map finds the shown entry by comment_mark and copies state, errorMsg, comment_id and
    // city from the posted result onto it.
    addSubscribe(Observable.just(data)
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<DynamicCommentBean, Integer>() {
          @Override
          public Integer call(DynamicCommentBean comment) {
            // 如果列表中有评论id和当前发送的id和id一致的，则更新该评论的评论id
            int positon = -1;
            // For a reply, the parent is found by comment_id equal to pid, then the reply by mark
            // inside its replys.
            boolean isTopLevel = comment.getPid() == 0;
            int size = mRootView.getListDatas().size();
            for (int i = 0; i < size; i++) {
              DynamicCommentBean listBean = mRootView.getListDatas().get(i);
              if (isTopLevel) {
                // Top-level entries are matched by comment_mark alone.
                if (listBean.getComment_mark().equals(comment.getComment_mark())) {
                  mRootView.getListDatas().get(i).setState(comment.getState());
                  mRootView.getListDatas().get(i).setErrorMsg(comment.getErrorMsg());
                  mRootView.getListDatas().get(i).setComment_id(comment.getComment_id());
                  mRootView.getListDatas().get(i).setComment_mark(comment.getComment_mark());
                  mRootView.getListDatas().get(i).setCity(comment.getCity());
                  positon = i;
                  break;
                }
              } else {
                if (listBean.getComment_id().longValue() == comment.getPid()) {
                  for (DynamicCommentBean dynamicCommentBean : listBean.getReplys()) {
                    if (dynamicCommentBean.getComment_mark() != null
                        && dynamicCommentBean.getComment_mark().equals(comment.getComment_mark())) {
                      dynamicCommentBean.setState(comment.getState());
                      dynamicCommentBean.setErrorMsg(comment.getErrorMsg());
                      dynamicCommentBean.setComment_id(comment.getComment_id());
                      dynamicCommentBean.setComment_mark(comment.getComment_mark());
                      dynamicCommentBean.setCity(comment.getCity());
                      // For a reply positon is the parent's index; the break leaves only the
                      // replys loop, so the outer scan goes on.
                      positon = i;
                      break;
                    }
                  }
                }
              }
            }
            // A result with no matching entry is inserted at index 0, so it still shows and 0 is
            // returned.
            if (positon == -1) {
              mRootView.getListDatas().add(0, data);
              positon = 0;
            }
            return positon;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override
          public void call(Integer postion) {
            // positon is never -1 after the map, so every result refreshes the view.
            if (postion != -1) {
              mRootView.refreshData();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        }));
  }

  @Override
  public boolean insertOrUpdateData(@NotNull List<DynamicCommentBean> data, boolean isLoadMore) {
    // Runs on the io scheduler. It deletes all cached comments with the feed's mark, then saves
    // the given list, so old and new rows don't mix.
    addSubscribe(Observable.just(data).observeOn(Schedulers.io()).map(new Func1<List<DynamicCommentBean>, Object>() {
      @Override
      public Object call(List<DynamicCommentBean> initDynamics) {
        dynamicCommentDao.deleteCacheByFeedMark(mRootView.getCurrentDynamic().getFeed_mark());
        dynamicCommentDao.saveMultiData(data);
        return true;
      }
    }).subscribe(new Action1<Object>() {
      @Override
      public void call(Object result) {
      }
    }));
    // True is returned at once, before the write has run.
    return true;
  }

  /**
   * 重新发送
   */
  @Override
  public void reSendComment(DynamicCommentBean dynamicCommentBean, long feedId) {
    // The same content, pid, mark, reply id and reply user id are sent again, so the result
    // matches the entry already shown. State returns to 1 and the view redraws at once.
    dynamicCommentBean.setState(1);
    mBaseDynamicRepository.sendCommentV2(
        dynamicCommentBean.getComment_content(),
        feedId,
        dynamicCommentBean.getPid(),
        dynamicCommentBean.getComment_mark(),
        dynamicCommentBean.getReply_id(),
        dynamicCommentBean.getReply_to_user_id());
    mRootView.refreshData();
  }

  public boolean isCacheEnabled() {
    return true;
  }

  @Override
  public void requestNetData(Long max_id, boolean isRefresh) {

    // Nothing is requested without a current feed.
    if (mRootView.getCurrentDynamic() == null) {
      return;
    }

    // Comments are fetched by the feed's mark and id after max_id; the map below runs on io.
    addSubscribe(mBaseDynamicRepository.getDynamicCommentListV2(mRootView.getCurrentDynamic().getFeed_mark(), mRootView.getCurrentDynamic().getId(),
        max_id).observeOn(Schedulers.io())
        .map(new Func1<DynamicCommentBeanV2, DynamicCommentBeanV2>() {
          @Override
          public DynamicCommentBeanV2 call(DynamicCommentBeanV2 listBaseJson) {
            // When isRefresh is false, locally stored comments get their users from the user cache
            // and are placed before the server's pinneds. For example, two local and three server
            // entries give the two local ones followed by the three.
            if (!isRefresh) {
              List<DynamicCommentBean> datas = dynamicCommentDao.getLocalCommentsByFeedMark(mRootView.getCurrentDynamic().getFeed_mark());
              if (!datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                  datas.get(i).setCommentUser(getUserInfoBeanGreenDao().getSingleDataFromCache(datas.get(i).getUser_id()));
                  // A reply_to_user_id of 0 means no reply target, so replyUser is left unset.
                  if (datas.get(i).getReply_to_user_id() != 0) {
                    datas.get(i).setReplyUser(getUserInfoBeanGreenDao().getSingleDataFromCache(datas.get(i).getReply_to_user_id()));
                  }

                }
                // The merged list is written back into the same pinneds list, so onSuccess sees it
                // there.
                datas.addAll(listBaseJson.getPinneds());
                listBaseJson.getPinneds().clear();
                listBaseJson.getPinneds().addAll(datas);
              }
            }
            return listBaseJson;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseSubscribeForV2<DynamicCommentBeanV2>() {
          @Override
          public void onException(Throwable throwable) {
            mRootView.onResponseError(throwable, isRefresh);
          }

          @Override
          public void onFailure(String message, int code) {
            mRootView.showMessage(message);
          }

          @Override
          public void onSuccess(DynamicCommentBeanV2 dynamicBeanV2) {

            // Digg, view and share counts, hot and has_digg always take the server values. The
            // comment count, its text and the broadcast change only when the server count differs.
            if (dynamicBeanV2.getFeed() != null) {

              mRootView.getCurrentDynamic().setFeed_digg_count(dynamicBeanV2.getFeed().getFeed_digg_count());
              mRootView.getCurrentDynamic().setFeed_view_count(dynamicBeanV2.getFeed().getFeed_view_count());
              mRootView.getCurrentDynamic().setFeed_share_count(dynamicBeanV2.getFeed().getFeed_share_count());
              mRootView.getCurrentDynamic().setHot(dynamicBeanV2.getFeed().getHot());
              mRootView.getCurrentDynamic().setHas_digg(dynamicBeanV2.getFeed().getHas_digg());
              if (dynamicBeanV2.getFeed().getFeed_comment_count() != mRootView.getCurrentDynamic().getFeed_comment_count()) {
                mRootView.getCurrentDynamic().setFeed_comment_count(dynamicBeanV2.getFeed().getFeed_comment_count());
                mRootView.updateCommentCountTexT();
                updateList();
              }
            }
            // These pinneds are the merged list when isRefresh was false.
            mRootView.onNetResponseSuccess(dynamicBeanV2.getPinneds(), isRefresh);
          }
        }));
  }

  /**
   * Visibility changes are ignored.
   */
  @Override
  public void setUserVisibleHint(boolean visible) {
  }
}
