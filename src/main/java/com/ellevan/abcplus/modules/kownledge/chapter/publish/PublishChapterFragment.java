/*
 * Edits and sends one chapter. The form is filled from the chapter argument when there is one. The
 * publish button hands the trimmed text and the free flag to the presenter, which answers through
 * sendChapterSuccess. The knowledge id and chapter are read from the arguments each time they are
 * asked for.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean;
import com.evratix.baseproject.base.TSFragment;

import org.simple.eventbus.EventBus;

/**
 * Writes a chapter: title, content, and whether the content is free to read. On success the
 * knowledge detail's chapter list is refreshed and the screen closes.
 */
public class PublishChapterFragment extends TSFragment<PublishChapterContract.Presenter> implements PublishChapterContract.View {

    public EditText mEtChapterTitle;
    public EditText mEtChapterContent;
    public CheckBox mCbFree;

    public static PublishChapterFragment newInstance(Bundle bundle) {
        PublishChapterFragment fragment = new PublishChapterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_publish_chapter;
    }

    @Override
    public void initView(View rootView) {
        mEtChapterTitle = rootView.findViewById(R.id.et_chapter_title);
        mEtChapterContent = rootView.findViewById(R.id.et_chapter_content);
        mCbFree = rootView.findViewById(R.id.cb_chapter_free);
        ChapterBean chapter = getChapterBean();
        if (chapter != null) {
            mEtChapterTitle.setText(chapter.getTitle());
            // A chapter counts as free when it has no paid content, and its text then comes from
            // the free field; otherwise it comes from the paid field. For example, a chapter with
            // paid content gives an unchecked box showing the paid text.
            boolean free = chapter.getPaid_content() == null;
            mCbFree.setChecked(free);
            mEtChapterContent.setText(free ? chapter.getFree_content() : chapter.getPaid_content());
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.publish_chapter);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.publish);
    }

    @Override
    public void setRightClick() {
        // Text is trimmed before the presenter checks it, so a title of only spaces counts as
        // empty; no cover image is sent.
        mPresenter.sendChapter(mEtChapterTitle.getText().toString().trim(),
                mEtChapterContent.getText().toString().trim(), null, mCbFree.isChecked());
    }

    @Override
    public void sendChapterSuccess(Boolean isSucess, ChapterBean newChapterBean) {
        // Null or false does nothing here. On success, the chapter list is told to refresh with an
        // empty payload under the tag event_update_chapter_list, and the screen closes.
        if (Boolean.TRUE.equals(isSucess)) {
            EventBus.getDefault().post("", "event_update_chapter_list");
            mActivity.finish();
        }
    }

    @Override
    public void showWithdrawalsInstructionsPop() {
    }

    @Override
    public Long getKownledgeId() {
        // Bundle.getLong gives 0 when the key is missing, so null only means there are no
        // arguments at all.
        return getArguments() == null ? null : getArguments().getLong("bundle_kownledge_id");
    }

    @Override
    public ChapterBean getChapterBean() {
        // Null, meaning a new chapter, when there are no arguments or no chapter under the key.
        return getArguments() == null ? null : getArguments().getParcelable("bundle_chapter");
    }
}
