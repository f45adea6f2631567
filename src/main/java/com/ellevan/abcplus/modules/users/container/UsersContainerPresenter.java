/*
 * Presenter for the find-people container. Its only work is to report the signed-in user's id,
 * read from AppApplication each time it is asked.
 */
package com.ellevan.abcplus.modules.users.container;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;

import javax.inject.Inject;

public class UsersContainerPresenter extends AppBasePresenter<UsersContainerContract.View>
        implements UsersContainerContract.Presenter {

    public AllAdvertListBeanGreenDaoImpl mAllAdvertListBeanGreenDao;

    @Inject
    public UsersContainerPresenter(UsersContainerContract.View rootView) {
        super(rootView);
    }

    @Override
    public long getCurrentUserId() {
        // Delegates to AppApplication on every call instead of keeping a copy.
        return AppApplication.getCurrentUserId();
    }
}
