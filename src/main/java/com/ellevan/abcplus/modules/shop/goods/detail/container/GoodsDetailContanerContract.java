/*
 * Defines the contract between the goods page view and its presenter. The view exposes the goods
 * it currently shows and its FragmentActivity. The presenter takes goods beans or ids for loads
 * and actions, and its results come back through the view's update and success callbacks. Two
 * default methods keep callers short: one builds a layout inflater from the activity, and a
 * three-argument checkBuyConditionSuccess forwards fullCondition as false.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container;

import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean;
import com.ellevan.abcplus.data.beans.vip.VipConfigBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;
import com.evratix.common.mvp.i.IBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods page (and the goods and order snapshots built on it): the goods, its buyers, the cart
 * count, collecting, buying, the seller's and the admin's actions, sharing.
 */
public interface GoodsDetailContanerContract {

    interface View extends IBaseView<Presenter> {
        GoodsBean getGoodsBean();

        FragmentActivity getActivity();

        /**
         * getActivity must return a non-null activity here, because a new inflater is looked up
         * from it on each call.
         */
        default LayoutInflater getLocalLayoutInflater() {
            return LayoutInflater.from(getActivity());
        }

        void updateCurrentGoods(GoodsBean data, boolean isNeedInitViewPager, boolean isNeedRefreshBanner);

        void updateCurrentGoodsData(GoodsBean goodsBean);

        /** fullCondition shows the buy conditions even when the goods name none. */
        void checkBuyConditionSuccess(GoodsBean data, boolean isFromOrigin, boolean isAddShoppingCart, boolean fullCondition);

        default void checkBuyConditionSuccess(GoodsBean data, boolean isFromOrigin, boolean isAddShoppingCart) {
            checkBuyConditionSuccess(data, isFromOrigin, isAddShoppingCart, false);
        }

        void getSnapshotSuccessed(GoodsBean data);

        void getVipConfigSuccess(VipConfigBean data);

        void showGoodsBuedOrderSubtitles(List<UserInfoBean> data);

        void updateShoppingCartCount(ShoppingCartCountBean data);

        void updateCollection(boolean isLiked);

        void updateFollowState();

        void goSendComment();

        void deleteGoods();

        void editGoods();

        void reportGoods();

        void goodsHasBeDeleted();

        void handleGoodsUpOrDownCallBack();
    }

    interface Presenter extends IBaseTouristPresenter {
        /**
         * Adds num units of the goods with this id to the cart, with the chosen option passed as a
         * string.
         */
        void addToShoppingCart(long id, int num, String option);

        void checkBuyCondition(GoodsBean goodsBean, boolean goodsBuyerLevelLimitIsOK, boolean fee);

        void checkCanComment(GoodsBean goodsBean);

        void deleteGoods(GoodsBean goodsBean, boolean mallAdmin);

        void doCollect(GoodsBean goodsBean);

        void getGoodsOrderSubtitles(long id);

        void getOrderSnapshot(long orderId);

        void getShoppingCartCount();

        void getVipCongifgBean();

        void handleGoodsUpOrDown(GoodsBean goodsBean, boolean isAdmin);

        void handleUserFollowState(UserInfoBean userInfo);

        void share(GoodsBean goodsBean, ArrayList<UmengSharePolicyImpl.ShareBean> list);

        void topAllOrCancel(GoodsBean goodsBean);

        void topClassifyOrCancel(GoodsBean goodsBean);

        /**
         * The presenter's own updateCurrentGoods takes three boolean flags, unlike the view method
         * of the same name.
         */
        void updateCurrentGoods(GoodsBean data, boolean upConut, boolean showPop, boolean updateLiked);
    }
}
