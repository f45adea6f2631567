/*
 * Hosts the screen for paying coins to pin a dynamic or one of its comments. The fragment is built
 * from the launching intent's extras. The presenter is assembled by hand from the app-wide
 * component, not through a generated component class.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.StickTopRepsotory;
import com.evratix.baseproject.base.TSActivity;

public class StickTopActivity extends TSActivity<StickTopPresenter, StickTopFragment> {

    @Override
    public StickTopFragment getFragment() {
        // The extras are those packed by StickTopFragment.startStickTop or
        // startStickTopForComment, so the fragment reads its source and comment ids from them.
        return StickTopFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void componentInject() {
        AppComponent component = AppApplication.AppComponentHolder.getComponent();
        // The view comes from a module wrapping the container fragment. Each lambda builds a new
        // repository or DAO on the shared service manager whenever the factory calls it, and get()
        // yields the presenter at once.
        mPresenter = StickTopPresenter_Factory.create(
                StickTopPresenterModule_ProvideStickTopContractViewFactory.create(new StickTopPresenterModule(mContanierFragment)),
                component::Application,
                () -> new BaseDynamicRepository(component.serviceManager()),
                () -> new CommentRepository(component.serviceManager()),
                () -> new StickTopRepsotory(component.serviceManager()),
                () -> new DynamicCommentBeanGreenDaoImpl(component.Application())).get();
    }
}
