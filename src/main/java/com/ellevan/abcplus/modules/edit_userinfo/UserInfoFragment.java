/*
 * Lets the signed-in user edit their profile and hands each save to the presenter, which answers
 * through setUserInfo, updateUserInfoSuccess or updateUserHeadAndTags. initData asks the presenter
 * for the user, and setUserInfo fills the fields and the tag row. Name, introduction, sex and city
 * stay on screen until the toolbar's right button sends them together. Avatar picks come back
 * through the photo selector's listener, tag picks through the dialog in chooseTags, and the city
 * through onActivityResult from the location screen. mSex is the one piece of form state kept
 * outside the views, so both the sex row and the save read it.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.modules.certification.detail.CertificationDetailActivity;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentActivity;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.evratix.baseproject.widget.edittext.DeleteEditText;
import com.wcy.overscroll.OverScrollLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit my profile: nickname, sex, city and introduction, saved by the toolbar's right button; the
 * avatar (picked with the photo selector) and the tags are saved when chosen; 认证 opens the
 * certification.
 */
public class UserInfoFragment extends TSFragment<UserInfoContract.Presenter> implements UserInfoContract.View,
        PhotoSelectorImpl.IPhotoBackListener {

    /**
     * Request code for the location screen; onActivityResult takes the city only when a result
     * carries this code, an OK status and extras.
     */
    public static final int REQUEST_LOCATION = 1002;

    public UserAvatarView mIvHeadIcon;
    public EditText mEtUserName;
    public TextView mTvSex;
    public TextView mTvCity;
    public LinearLayout mLlCityContainer;
    public UserInfoInroduceInputView mEtUserIntroduce;
    public OverScrollLayout mDvViewGroup;
    public TagFlowLayout mFlTags;
    public TextView mTvTagHint;
    public TextView mTvGoCertification;
    public CombinationButton mBtManageAddress;
    public ImageView mIvMerchantQR;
    public DeleteEditText mEtWechatNumber;

    /** 0 unknown, 1 man, 2 woman: the values the server keeps. */
    public int mSex;

    /**
     * Built in initView with this fragment as its listener; every activity result is passed to it.
     */
    public PhotoSelectorImpl mPhotoSelector;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.edit_user_title);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.edit_user_save);
    }

    @Override
    public void setRightClick() {
        // The name goes untrimmed; the presenter trims it and rejects a blank one, so "  abc " is
        // saved as "abc" while "   " shows an error and sends nothing. The city is whatever text
        // the city row shows, whether it was loaded or picked.
        mPresenter.changeUserInfo(mEtUserName.getText().toString(), mEtUserIntroduce.getInputContent(), mSex,
                mTvCity.getText().toString());
    }

    @Override
    protected void initView(View rootView) {
        // The view binding finds this row only: its tap is joined here.
        mTvGoCertification.setOnClickListener(this::onClick);
        // Built once the views exist, with this fragment passed twice, since the class is both the
        // fragment and the IPhotoBackListener.
        mPhotoSelector = DaggerPhotoSelectorImplComponent.builder()
                .photoSeletorImplModule(new PhotoSeletorImplModule(this, this, 1))
                .build().photoSelectorImpl();
    }

    @Override
    protected void initData() {
        // Starts the load that ends in setUserInfo, possibly twice: once from the cache and once
        // from the network.
        mPresenter.initUserInfo();
    }

    @Override
    public void setUserInfo(UserInfoBean userInfoBean) {
        // Overwrites all fields with the given user, including any unsaved edits; setSex keeps
        // mSex in step so a later save sends the shown sex.
        mEtUserName.setText(userInfoBean.getName());
        mEtUserIntroduce.setText(userInfoBean.getIntro());
        mTvCity.setText(userInfoBean.getLocation());
        setSex(userInfoBean.getSex());
        ImageUtils.loadCircleUserHeadPic(userInfoBean, mIvHeadIcon);
        setTags(userInfoBean.getTags());
    }

    @Override
    public void updateUserInfoSuccess(UserInfoBean userInfoBean) {
        // Refills the form from the user the server returned after the save, then sets the
        // activity's result to OK so the screen that opened it can tell the profile changed.
        setUserInfo(userInfoBean);
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void updateUserHeadAndTags(UserInfoBean userInfoBean) {
        // Only the avatar and tags are refreshed here, so unsaved edits in the text fields are
        // left untouched.
        ImageUtils.loadCircleUserHeadPic(userInfoBean, mIvHeadIcon);
        setTags(userInfoBean.getTags());
        getActivity().setResult(Activity.RESULT_OK);
    }

    public void setTags(List<UserTagBean> tags) {
        // Each call swaps in a new adapter built on the given list; the padding values are in
        // pixels.
        mFlTags.setAdapter(new TagAdapter<UserTagBean>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, UserTagBean tag) {
                TextView view = new TextView(parent.getContext());
                view.setText(tag.getTagName());
                view.setPadding(12, 4, 12, 4);
                return view;
            }
        });
    }

    @Override
    public void chooseTags(List<UserTagBean> tags) {
        // Two arrays indexed like tags: the names shown in the dialog, and the ticks, which start
        // from isMine_has.
        String[] names = new String[tags.size()];
        boolean[] checked = new boolean[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            names[i] = tags.get(i).getTagName();
            checked[i] = tags.get(i).isMine_has();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.edit_user_tags)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.determine, (dialog, which) -> {
                    // Collects the ticked tags in list order: with tags A, B, C and only B and C
                    // ticked, [B, C] is sent. Unticking all sends an empty list, which the
                    // presenter turns into an empty id string.
                    List<UserTagBean> chosen = new ArrayList<>();
                    for (int i = 0; i < tags.size(); i++) {
                        if (checked[i]) {
                            chosen.add(tags.get(i));
                        }
                    }
                    mPresenter.changeUserTags(chosen);
                })
                .show();
    }

    @Override
    public void getPhotoSuccess(List<ImageBean> photoList) {
        // Only the first image is used; an empty list does nothing.
        if (!photoList.isEmpty()) {
            mPresenter.changeUserHeadIcon(photoList.get(0).getImgUrl());
        }
    }

    @Override
    public void getPhotoFailure(String errorMsg) {
        showSnackErrorMessage(errorMsg);
    }

    public void setSex(int sex) {
        mSex = sex;
        // 1 and 2 map to man and woman. 0 and any other value show the secret text, while mSex
        // still keeps the raw value.
        mTvSex.setText(sex == 1 ? R.string.edit_user_sex_man : sex == 2 ? R.string.edit_user_sex_woman : R.string.edit_user_sex_secret);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_sex_container) {
            // Each tap steps the sex 0 to 1 to 2 and back to 0 without saving; for example, mSex 2
            // becomes (2+1)%3 = 0.
            setSex((mSex + 1) % 3);
        } else if (id == R.id.ll_city_container) {
            // The chosen city comes back to onActivityResult under REQUEST_LOCATION.
            startActivityForResult(new Intent(getActivity(), LocationRecommentActivity.class), REQUEST_LOCATION);
        } else if (id == R.id.rl_change_head_container) {
            mPhotoSelector.getPhotoListFromSelector(1, null);
        } else if (id == R.id.ll_tag_container) {
            // The presenter answers with chooseTags, which opens the tag dialog.
            mPresenter.getAllTags();
        } else if (id == R.id.tv_go_certification) {
            startActivity(new Intent(getActivity(), CertificationDetailActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector sees every result before the location check, so photo picks and location
        // picks share this one entry point.
        mPhotoSelector.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no extras, leaves the city text as it was.
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            LocationBean location = data.getExtras().getParcelable(LocationRecommentFragment.BUNDLE_DATA);
            mTvCity.setText(LocationBean.getlocation(location));
        }
    }

    /** Back keys are left to the activity. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
