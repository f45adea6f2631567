/*
 * Hosts the publish-chapter screen. launch packs the knowledge id and the chapter into extras,
 * getFragment passes those extras to PublishChapterFragment, and componentInject gives the
 * activity a presenter that uses that fragment as its view. Activity results and back presses are
 * forwarded to the fragment.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean;
import com.evratix.baseproject.base.TSActivity;

public class PublishChapterActivity extends TSActivity<PublishChapterPresenter, PublishChapterFragment> {

    public static void launch(Context context, Long kownledgeId, ChapterBean chapterBean) {
        Intent intent = new Intent(context, PublishChapterActivity.class);
        Bundle bundle = new Bundle();
        // putLong unboxes kownledgeId, so a null id throws here, before the activity starts.
        bundle.putLong("bundle_kownledge_id", kownledgeId);
        bundle.putParcelable("bundle_chapter", chapterBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        // Passes mContanierFragment in as the presenter's view, so the fragment must already exist
        // when this runs.
        DaggerPublishChapterComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent())
                .publishChapterPresenterModule(new PublishChapterPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public PublishChapterFragment getFragment() {
        return PublishChapterFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the fragment alone decides whether the screen
        // closes.
        mContanierFragment.onBackPressed();
    }
}
