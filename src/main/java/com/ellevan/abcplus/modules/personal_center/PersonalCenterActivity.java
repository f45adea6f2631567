package com.ellevan.abcplus.modules.personal_center;

import com.ellevan.abcplus.modules.personal_center.container.PersonalCenterContainerFragment;
import com.evratix.baseproject.base.TSActivity;

/**
 * @Describe 个人中心
 * Hosts the page of the user in the "personal_center_data" extra. The page's presenter belongs to
 * the PersonalCenterFragment inside the container, which builds its own component.
 */
public class PersonalCenterActivity extends TSActivity<PersonalCenterPresenter, PersonalCenterContainerFragment> {

    @Override
    public PersonalCenterContainerFragment getFragment() {
        return PersonalCenterContainerFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void componentInject() {
    }

    @Override
    public void onBackPressed() {
        if (mContanierFragment != null && mContanierFragment.backPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
