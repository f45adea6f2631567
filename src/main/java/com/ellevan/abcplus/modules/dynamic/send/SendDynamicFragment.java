/*
 * Runs the post editor screen. initView reads the draft and circle from the arguments and keeps
 * only the draft's photos that have an image URL, showing them in a four-column grid. It also
 * shows a card with the title of any goods, knowledge, news or activity being reposted. The right
 * toolbar button builds a DynamicDetailBean from the text, photos or video, question, repostable
 * item and circle, and passes it to the presenter's sendDynamicV2. mSending blocks repeat sends
 * until the presenter calls sendDynamicComplete, which closes the screen on success.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBeanV2;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 发布动态
 * The post editor: its text, the pictures the caller chose, and the circle it goes to. The
 * toolbar's right button sends it; the screen closes once the server has it.
 */
public class SendDynamicFragment extends TSFragment<SendDynamicContract.Presenter> implements SendDynamicContract.View {

    public RecyclerView mRvPhotoList;
    public RecyclerView mRvTopicList;
    public UserInfoInroduceInputView mEtDynamicTitle;
    public View mVLineTitle;
    public UserInfoInroduceInputView mEtDynamicContent;
    public LinearLayout mLlSendDynamic;
    public CombinationButton mTvAddTopic;
    public CombinationButton mTvAtUser;
    public TextView mTvAddCircle;
    public View mVLineCircleTop;
    public FrameLayout mFlForwardContainer;

    /**
     * The draft from the arguments; initView puts an empty draft in its place when none is given,
     * so later code reads it without null checks.
     */
    public SendDynamicDataBean mSendDynamicDataBean;
    public CircleListBean mCircle;
    /**
     * Holds the photos that have a non-empty image URL, in draft order; the grid's adapter shows
     * this same list.
     */
    public List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * True from the start of a send until sendDynamicComplete; a tap on send while it is true does
     * nothing.
     */
    public boolean mSending;

    public static SendDynamicFragment newInstance(Bundle bundle) {
        SendDynamicFragment fragment = new SendDynamicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_send_dynamic;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.send_dynamic);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.publish);
    }

    @Override
    protected void initView(View rootView) {
        if (getArguments() != null) {
            mSendDynamicDataBean = getArguments().getParcelable(SendDynamicActivity.SEND_DYNAMIC_DATA);
            mCircle = getArguments().getParcelable(SendDynamicActivity.SEND_DYNAMIC_TOPIC);
        }
        if (mSendDynamicDataBean == null) {
            mSendDynamicDataBean = new SendDynamicDataBean();
        }
        // A null photo or one with an empty image URL is dropped: a draft of [a, null, b with an
        // empty URL] leaves only a.
        if (mSendDynamicDataBean.getDynamicPrePhotos() != null) {
            for (ImageBean photo : mSendDynamicDataBean.getDynamicPrePhotos()) {
                if (photo != null && !TextUtils.isEmpty(photo.getImgUrl())) {
                    mPhotos.add(photo);
                }
            }
        }
        // With no photos, the grid is hidden entirely.
        mRvPhotoList.setVisibility(mPhotos.isEmpty() ? View.GONE : View.VISIBLE);
        mRvPhotoList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRvPhotoList.setAdapter(new CommonAdapter<ImageBean>(getContext(), R.layout.item_send_dynamic_photo, mPhotos) {
            @Override
            protected void convert(ViewHolder holder, ImageBean imageBean, int position) {
                ImageView photo = holder.getView(R.id.iv_dynamic_img);
                Glide.with(mContext).load(imageBean.getImgUrl()).placeholder(R.drawable.shape_default_image).into(photo);
            }
        });
        mRvTopicList.setVisibility(View.GONE);
        mEtDynamicTitle.setVisibility(View.GONE);
        mVLineTitle.setVisibility(View.GONE);
        // A throwaway bean is passed only to learn the repostable item's title; setRightClick puts
        // the item on the real post later. A null title means nothing is reposted and the card
        // stays hidden, while an empty title still shows the card.
        String repostTitle = putRepostable(new DynamicDetailBean());
        mFlForwardContainer.setVisibility(repostTitle == null ? View.GONE : View.VISIBLE);
        if (repostTitle != null) {
            View card = LayoutInflater.from(getContext()).inflate(R.layout.detail_forward_for_word_feed, mFlForwardContainer, true);
            ((TextView) card.findViewById(R.id.tv_forward_content)).setText(repostTitle);
        }
        // A circle with no name shows the no-circle text, yet setRightClick still sends it as long
        // as its id is set.
        boolean inCircle = mCircle != null && !TextUtils.isEmpty(mCircle.getName());
        mTvAddCircle.setText(inCircle ? mCircle.getName() : getString(R.string.send_dynamic_no_circle));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setRightClick() {
        String content = mEtDynamicContent.getInputContent();
        // Text made only of spaces counts as empty. A post is refused only when the trimmed text
        // is empty and there are no photos, so a post with photos and no text goes through.
        if (TextUtils.isEmpty(content == null ? null : content.trim()) && mPhotos.isEmpty()) {
            showSnackErrorMessage(getString(R.string.send_dynamic_empty));
            return;
        }
        // This check comes after the empty test, so an empty post still shows its error while a
        // send is running.
        if (mSending) {
            return;
        }
        mSending = true;
        DynamicDetailBean dynamic = new DynamicDetailBean();
        dynamic.setFeed_mark(System.currentTimeMillis());
        dynamic.setFeed_content(content == null ? "" : content.trim());
        // Only dynamic type 2 sends its video; any other type sends the photos, even when the
        // draft holds a VideoInfo.
        VideoInfo videoInfo = mSendDynamicDataBean.getDynamicType() == 2 ? mSendDynamicDataBean.getVideoInfo() : null;
        // A video draft carries its file as its one photo: it goes as the post's video instead.
        dynamic.setImages(videoInfo == null ? new ArrayList<>(mPhotos) : new ArrayList<>());
        if (videoInfo != null) {
            DynamicDetailBean.Video video = new DynamicDetailBean.Video();
            video.setUrl(videoInfo.getPath());
            video.setCoverlocal(videoInfo.getCoverPath());
            video.setWidth(videoInfo.getWidth());
            video.setHeight(videoInfo.getHeight());
            dynamic.setVideo(video);
        }
        dynamic.setQaBean(mSendDynamicDataBean.getmQabean());
        // Sets the repostable type, id and item on the real post; the returned title is not needed
        // here.
        putRepostable(dynamic);
        // A circle without an id is left off, so the post goes out with no topics.
        if (mCircle != null && mCircle.getId() != null) {
            List<CircleListBean> topics = new ArrayList<>();
            topics.add(mCircle);
            dynamic.setTopics(topics);
        }
        // The loading message stays until sendDynamicComplete dismisses it.
        showSnackLoadingMessage(getString(R.string.send_dynamic_doing));
        mPresenter.sendDynamicV2(dynamic);
    }

    /**
     * Puts the goods, knowledge, news or activity the caller handed on the post as its repostable
     * item (a review's goods or knowledge carries its order id), and gives its title, or null.
     */
    private String putRepostable(DynamicDetailBean dynamic) {
        // Checked in a fixed order, goods first: a draft holding both goods and a news item
        // reposts only the goods.
        SendDynamicDataBean data = mSendDynamicDataBean;
        if (data.getGoodsBean() != null) {
            dynamic.setCommodity(data.getGoodsBean());
            return repostable(dynamic, "mall_commodities", data.getGoodsBean().getId(), data.getGoodsBean().getTitle());
        } else if (data.getmKownledgeBean() != null) {
            dynamic.setKnowledge(data.getmKownledgeBean());
            return repostable(dynamic, "knowledge", data.getmKownledgeBean().getId(), data.getmKownledgeBean().getTitle());
        } else if (data.getmInfoBean() != null) {
            dynamic.setInfoBean(data.getmInfoBean());
            return repostable(dynamic, "infos", data.getmInfoBean().getId(), data.getmInfoBean().getTitle());
        } else if (data.getmActivitiesBean() != null) {
            dynamic.setActivitiesBean(data.getmActivitiesBean());
            return repostable(dynamic, "events", data.getmActivitiesBean().getId(), data.getmActivitiesBean().getTitle());
        }
        return null;
    }

    private static String repostable(DynamicDetailBean dynamic, String type, Long id, String title) {
        dynamic.setRepostable_type(type);
        dynamic.setRepostable_id(id);
        // A null title becomes empty, so a present item always shows its card.
        return title == null ? "" : title;
    }

    @Override
    public void sendDynamicComplete(boolean sendSuccess) {
        // Cleared on failure as well, so the user can tap send again.
        mSending = false;
        dismissSnackBar();
        // mActivity may be null once the fragment is detached, and then nothing is closed.
        if (sendSuccess && mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void packageDynamicStorageDataV2(SendDynamicDataBeanV2 sendDynamicDataBeanV2) {
    }

    @Override
    public SendDynamicDataBean getDynamicSendData() {
        return mSendDynamicDataBean;
    }

    @Override
    public QATopicListBean getCurrentQATopic() {
        return mSendDynamicDataBean.getQATopicListBean();
    }

    @Override
    public void initInstructionsPop(String InstructionsUrl) {
    }

    @Override
    public void updateMyCircles(List<CircleListBean> circleList, boolean needSelectFirst) {
        // Only a non-empty list with needSelectFirst set changes the circle; an empty list or
        // false leaves the current one.
        if (needSelectFirst && circleList != null && !circleList.isEmpty()) {
            updateMyCirclesAndChoosedFirst(circleList);
        }
    }

    @Override
    public void updateMyCirclesAndChoosedFirst(List<CircleListBean> circleList) {
        // Takes the first circle, so the list must hold at least one, or get(0) throws.
        mCircle = circleList.get(0);
        mTvAddCircle.setText(mCircle.getName());
    }

    @Override
    public boolean needGetCoverFromVideo() {
        // True only for a draft with a VideoInfo and no cover path; the presenter then grabs a
        // frame from the video file.
        return mSendDynamicDataBean.getVideoInfo() != null && TextUtils.isEmpty(mSendDynamicDataBean.getVideoInfo().getCoverPath());
    }
}
