/*
 * Loads and saves the current user's profile for UserInfoContract.View, turning each edit into a
 * repository call followed by a fresh fetch of the user. Each save chains the write and
 * getCurrentLoginUserInfo with flatMap, so the view is updated from what the server now holds
 * rather than from the input. Avatar and tag saves share headOrTagsSaved, which only touches the
 * avatar and tags on screen; a profile save goes through updateUserInfoSuccess. A failure at any
 * step ends in an error snack carrying the throwable's message.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;

import java.util.List;

import javax.inject.Inject;

public class UserInfoPresenter extends AppBasePresenter<UserInfoContract.View> implements UserInfoContract.Presenter {

    /**
     * These three fields are set by UserInfoPresenter_Factory after the constructor returns, so
     * the constructor can't use them.
     */
    public UpLoadRepository mUpLoadRepository;
    public ShopRepository mShopRepository;
    public UserTagBeanGreenDaoImpl mUserTagBeanGreenDao;

    @Inject
    public UserInfoPresenter(UserInfoContract.View rootView) {
        super(rootView);
    }

    @Override
    public void initUserInfo() {
        // The cached user, if any, shows at once; the network answer then replaces it through a
        // second setUserInfo.
        UserInfoBean cached = getUserInfoBeanGreenDao().getSingleDataFromCache(AppApplication.getCurrentUserId());
        if (cached != null) {
            mRootView.setUserInfo(cached);
        }
        addSubscrebe(getUserInfoRepository().getCurrentLoginUserInfo()
                .subscribe(mRootView::setUserInfo, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void changeUserInfo(String name, String intro, int sex, String location) {
        // A null, empty or whitespace-only name stops here with an error and no request.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.edit_user_name_empty));
            return;
        }
        UpdateUserInfoTaskParams params = new UpdateUserInfoTaskParams();
        // Only the name is trimmed; the intro and location go as given.
        params.setName(name.trim());
        params.setIntro(intro);
        params.setSex(sex);
        params.setLocation(location);
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.edit_user_saving));
        // The refetch runs only after changeUserInfo succeeds; a failure in either step skips the
        // success message and updateUserInfoSuccess.
        addSubscrebe(getUserInfoRepository().changeUserInfo(params)
                .flatMap(result -> getUserInfoRepository().getCurrentLoginUserInfo())
                .subscribe(user -> {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.edit_user_saved));
                    mRootView.updateUserInfoSuccess(user);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void changeUserHeadIcon(String filePath) {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.edit_user_saving));
        // The second argument is passed to the upload as given; after the upload, the user is
        // refetched so the view loads the avatar the server now has.
        addSubscrebe(mUpLoadRepository.uploadUserAvatar(filePath, true)
                .flatMap(result -> getUserInfoRepository().getCurrentLoginUserInfo())
                .subscribe(this::headOrTagsSaved, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void getAllTags() {
        addSubscrebe(getUserInfoRepository().getAllTags()
                .subscribe(mRootView::chooseTags, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void changeUserTags(List<UserTagBean> tags) {
        StringBuilder tagIds = new StringBuilder();
        for (UserTagBean tag : tags) {
            // Joins ids with commas and no trailing comma: ids 4, 7, 9 give "4,7,9", and an empty
            // list gives an empty string.
            tagIds.append(tagIds.length() == 0 ? "" : ",").append(tag.getId());
        }
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.edit_user_saving));
        addSubscrebe(getUserInfoRepository().setCurrentUserTags(tagIds.toString())
                .flatMap(result -> getUserInfoRepository().getCurrentLoginUserInfo())
                .subscribe(user -> {
                    // The cache holds the user's own tags, as the sign-up screen reads them.
                    mUserTagBeanGreenDao.clearTable();
                    // The table is cleared first, so tags the user dropped don't linger next to
                    // the saved ones.
                    mUserTagBeanGreenDao.saveMultiData(user.getTags());
                    headOrTagsSaved(user);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    /**
     * Shared success path for avatar and tag saves: a success snack, then refreshing only the
     * avatar and tags.
     */
    private void headOrTagsSaved(UserInfoBean user) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.edit_user_saved));
        mRootView.updateUserHeadAndTags(user);
    }
}
