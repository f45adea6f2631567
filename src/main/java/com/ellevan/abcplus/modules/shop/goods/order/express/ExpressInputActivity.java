/*
 * Hosts the express-input screen. start() packs the express info, goods orders, main order id and
 * refund flag into intent extras, and the fragment reads them back under its own keys.
 * componentInject() builds the injection component with the container fragment as the presenter's
 * view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.evratix.baseproject.base.TSActivity;

import java.util.ArrayList;

public class ExpressInputActivity extends TSActivity<ExpressInputPresenter, ExpressInputFragment> {

    /**
     * Passing a null expressInfoBean opens the screen in add mode; a non-null one puts the
     * fragment in edit mode, because isAddNewLogistics() tests that value for null.
     */
    public static void start(Context context,
                             ExpressInfoBean expressInfoBean,
                             ArrayList<GoodsOrderBean> goodsOrderBeans,
                             long mainOrderId,
                             boolean isBuyyerRefund) {
        Intent intent = new Intent(context, ExpressInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ExpressInputFragment.BUNDLE_EXPRESS_INFO, expressInfoBean);
        bundle.putParcelableArrayList(ExpressInputFragment.BUNDLE_GOOD_ORDER, goodsOrderBeans);
        bundle.putLong(ExpressInputFragment.BUNDLE_GOOD_MAIN_ORDER_ID, mainOrderId);
        bundle.putBoolean(ExpressInputFragment.BUNDLE_IS_BUYYER_REFUND, isBuyyerRefund);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        // The module receives mContanierFragment as the view, so that fragment must already exist
        // when this runs.
        DaggerExpressInputComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .expressInputPresenterModule(new ExpressInputPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public ExpressInputFragment getFragment() {
        return ExpressInputFragment.newInstance(getIntent().getExtras());
    }
}
