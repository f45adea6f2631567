package com.ellevan.abcplus.modules.shop.goods.list;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.shop.BrandBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean;
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

import java.util.List;

/**
 * The goods lists (shop home, category pages, search, coins exchange, collections): the view
 * names the filters of its list; the shop home also shows categories, brands, the top advert and
 * the cart count, which the other lists ignore.
 */
public interface GoodsListContract {

    interface View extends ITSListView<GoodsBean, Presenter> {
        /** "member", "score" or null: which goods the list shows. */
        String getSearchType();

        /** The seller whose goods are listed, or null for all. */
        Long getUserId();

        String getKeyWords();

        Long getCurrenCategoryId();

        int getType();

        /** Non-null lists only the collected goods. */
        default String getCollect() {
            return null;
        }

        default Integer getBrandId() {
            return null;
        }

        void doSearch(String searchWords);

        default void updateGoodsCategories(List<GoodsCategoriesBean> data) {
        }

        default void updateGoodsBrands(List<BrandBean> data) {
        }

        default void updateShoppingCartCount(ShoppingCartCountBean data) {
        }

        default void showTopAdvert(List<RealAdvertListBean> data) {
        }
    }

    interface Presenter extends ITSListPresenter<GoodsBean> {
        void getGoodsCategories();

        void getGoodsBrands();

        void getShopTopAdvert();

        void getShoppingCartCount();

        /** Cancels the running list request. */
        void releaseRequst();

        void shareGoods(GoodsBean goodsBean, Bitmap drawable2BitmapWithWhiteBg, int shareType);
    }
}
