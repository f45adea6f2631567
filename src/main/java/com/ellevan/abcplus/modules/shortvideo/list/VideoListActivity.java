package com.ellevan.abcplus.modules.shortvideo.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;

/**
 * Full-screen player of a list of videos, one a page, opened on the tapped one. The videos handed
 * in are shown first; lists that allow it page on from the server by their dynamic type.
 */
public class VideoListActivity extends TSActivity<VideoListPresenter, VideoListFragment> {

    public static void start(Context context, ArrayList<DynamicDetailBean> dynamics, String dynamicType, int position) {
        start(context, dynamics, dynamicType, 0L, 0L, 0L, "", position);
    }

    public static void start(Context context, ArrayList<DynamicDetailBean> dynamics, String dynamicType,
                             long qaTopicId, long infoId, long activityId, int position) {
        start(context, dynamics, dynamicType, qaTopicId, infoId, activityId, "", position);
    }

    /**
     * The extras are the ones VideoListFragment reads: the videos, the dynamic type, the ids of the
     * question topic, info and activity the list belongs to, the page it came from and the
     * position to open.
     */
    public static void start(Context context, ArrayList<DynamicDetailBean> dynamics, String dynamicType,
                             long qaTopicId, long infoId, long activityId, String pageFrom, int position) {
        Intent intent = new Intent(context, VideoListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("dynamic", dynamics);
        bundle.putString(VideoListFragment.DYNAMIC_TYPE_KEY, dynamicType);
        bundle.putLong("bundle_qa_topic_id", qaTopicId);
        bundle.putLong("bundle_info_id", infoId);
        bundle.putLong("bundle_activity_id", activityId);
        bundle.putString("bundle_page_from", pageFrom);
        bundle.putInt("bundle_position", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        DaggerVideoListComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .videoListPresenterModule(new VideoListPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public VideoListFragment getFragment() {
        return VideoListFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.instance().setNeedMute(true);
    }

    @Override
    public void onBackPressed() {
        // The comment sheet takes the back press first; then the fragment leaves full screen or
        // closes the screen.
        if (!mContanierFragment.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}
