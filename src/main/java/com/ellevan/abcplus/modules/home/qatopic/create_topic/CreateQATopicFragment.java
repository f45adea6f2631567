/*
 * Shows the title and description inputs for creating or editing a Q&A topic and acts on the
 * result. onCreate reads an optional topic from the arguments: null means create, otherwise edit.
 * That choice sets the screen titles, the prefill in initData, the rule in canSubmit and what
 * happens after success. Tapping the right title sends the inputs to the presenter, and once its
 * success snackbar times out the screen opens the new topic's detail or returns the edited topic,
 * then finishes.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trycatch.mysnackbar.Prompt;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;
import com.evratix.common.utils.DeviceUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class CreateQATopicFragment extends TSFragment<CreateQATopicContract.Presenter>
        implements CreateQATopicContract.View, PhotoSelectorImpl.IPhotoBackListener {

    @BindView(R.id.et_circle_title)
    UserInfoInroduceInputView mEtTopicTitle;
    @BindView(R.id.et_circle_desc)
    UserInfoInroduceInputView mEtTopicDesc;
    @BindView(R.id.tv_choose_topic_cover)
    ImageView mChooseTopicCover;
    /**
     * Null in create mode and the argument topic in edit mode. After a successful edit the
     * presenter writes the new title and description into this object, which is then sent back as
     * the result.
     */
    public QATopicListBean topic;

    public static CreateQATopicFragment newInstance(Bundle bundle) {

        CreateQATopicFragment fragment = new CreateQATopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_create_qa_topic;
    }

    @Override
    public boolean usePermisson() {
        return true;
    }

    @Override
    public void initView(View rootView) {

        mEtTopicTitle.getEtContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mEtTopicTitle.getEtContent().setTypeface(Typeface.DEFAULT_BOLD);
        mEtTopicDesc.getEtContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // Recomputes canSubmit whenever either of the two RxTextView.textChanges observables emits,
        // combining the latest title and description.
        Observable.combineLatest(RxTextView.textChanges(mEtTopicTitle.getEtContent()), RxTextView.textChanges(mEtTopicDesc.getEtContent()),
                (title, desc) -> CreateQATopicFragment.this.canSubmit(title, desc)
        ).subscribe(CreateQATopicFragment::handleInputValidity);

        // 点击选择封面
        RxView.clicks(mChooseTopicCover).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(this::onCoverClicked);

        // Set and clear the description once so the input streams emit an initial value
        mEtTopicDesc.setText("1");
        mEtTopicDesc.setText("");
    }

    private static void handleInputValidity(Boolean canSubmit) {
    }

    /**
     * Both inputs must be non-empty, because the product of the lengths is zero if either is
     * empty. For example, a title of length 5 and a description of length 0 give 0, so the result
     * is false. In edit mode at least one field must also differ from the stored topic, and that
     * comparison reads getInputContent of each input, not the title and desc arguments.
     */
    public final Boolean canSubmit(CharSequence title, CharSequence desc) {
        if (null == topic) {
            return title.length() * desc.length() > 0;
        }
        return (title.length() * desc.length() > 0) && (!topic.getTitle().equals(mEtTopicTitle.getInputContent())
                || !topic.getDescription().equals(mEtTopicDesc.getInputContent()));
    }

    @Override
    public void initData() {
        if (null != topic) {
            mEtTopicTitle.setText(topic.getTitle());
            mEtTopicDesc.setText(topic.getDescription());
            // Places the cursor after the prefilled title, for example at index 8 for an
            // 8-character title.
            mEtTopicTitle.getEtContent().setSelection(topic.getTitle().length());
        }
    }

    @Override
    public String setCenterTitle() {
        return topic == null ? getString(R.string.create_qa_topic) : getString(R.string.edit_qa_topic);
    }

    @Override
    public String setRightTitle() {
        return topic == null ? getString(R.string.create) : getString(R.string.complete);
    }

    @Override
    public void setRightClick() {
        super.setRightClick();
        // Passes topic, so a null topic makes the presenter create a topic and a non-null one
        // makes it update.
        mPresenter.createOrEditTopic(mEtTopicTitle.getInputContent(), mEtTopicDesc.getInputContent(), topic);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the same key that CreateQATopicActivity.start writes. With no such entry,
            // topic stays null and the screen runs in create mode.
            topic = getArguments().getParcelable("bundle_qa_topic_data");
        }
    }

    private void handleCoverClick() {

    }

    public final void onCoverClicked(Void aVoid) {
        handleCoverClick();
    }

    @Override
    public void getPhotoSuccess(List<ImageBean> photoList) {
        if (photoList.isEmpty()) {
            return;
        }
    }

    @Override
    public void getPhotoFailure(String msg) {

    }

    @Override
    public void snackViewDismissWhenTimeOut(Prompt option) {
        super.snackViewDismissWhenTimeOut(option);
        // Acts only on a success snackbar while the fragment is still attached to an activity, and
        // hides the keyboard before finishing.
        if (option == Prompt.SUCCESS && null != getActivity()) {
            DeviceUtils.hideSoftKeyboard(getContext(), mEtTopicTitle);
            if (topic == null) {
                QATopicDetailActivity.startWithTitle(mActivity, mEtTopicTitle.getInputContent());
            } else {
                // Sends the same topic object back under the key start uses. By this point it
                // carries the title and description the presenter set on success.
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("bundle_qa_topic_data", topic);
                result.putExtras(bundle);
                mActivity.setResult(Activity.RESULT_OK, result);
            }
            mActivity.finish();
        }
    }

    @Override
    public void enableInput(boolean enable) {
        mEtTopicTitle.getEtContent().setEnabled(enable);
        mEtTopicDesc.getEtContent().setEnabled(enable);
    }

    @Override
    public QATopicListBean getCurrenQATopic() {
        return topic;
    }
}
