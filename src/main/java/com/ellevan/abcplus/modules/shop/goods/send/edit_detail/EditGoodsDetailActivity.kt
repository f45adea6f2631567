/*
 * Hosts EditGoodsDetailFragment and builds its Dagger component, with the fragment serving as the
 * presenter's view. Activity results and back presses are forwarded to the fragment. start() packs
 * the goods data and two photo lists into the extras and launches the screen for a result.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSActivity

/**
 * 编辑商品详情
 */
class EditGoodsDetailActivity : TSActivity<EditGoodsDetailPresenter, EditGoodsDetailFragment>() {
    override fun componentInject() {
        // The view passed to the module is mContanierFragment cast to the contract, so the
        // fragment must already be set when this runs.
        DaggerEditGoodsDetailPresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .editGoodsDetailPresenterModule(EditGoodsDetailPresenterModule(mContanierFragment as EditGoodsDetailContract.View))
                .build()
                .inject(this)
    }

    override fun getFragment(): EditGoodsDetailFragment {
        // The whole extras bundle goes to the fragment, so it reads the three keys written by
        // start().
        return EditGoodsDetailFragment.newInstance(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from screens launched through this activity reach the fragment only because of
        // this forwarding.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super is not called, so pressing back closes the screen only if the fragment itself
        // finishes it.
        mContanierFragment.onBackPressed()
    }

    companion object {
        const val REQUEST_CODE_EDIT_DETAIL = 1006

        /**
         * context is cast to Activity, so calling this with any other Context throws. The caller
         * gets the outcome in onActivityResult under REQUEST_CODE_EDIT_DETAIL (1006).
         */
        fun start(context: Context, sendGoodsDataBean: SendGoodsDataBean, mSelectedPhotos: ArrayList<ImageBean>, mSelectedContentPhotos: ArrayList<ImageBean>) {
            val starter = Intent(context, EditGoodsDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("bundle_send_goods_data", sendGoodsDataBean)
            bundle.putSerializable("bundle_send_goods_selected_local_photos", mSelectedPhotos)
            bundle.putSerializable("bundle_send_goods_content_selected_local_photos", mSelectedContentPhotos)
            starter.putExtras(bundle)
            (context as Activity).startActivityForResult(starter, REQUEST_CODE_EDIT_DETAIL)
        }
    }
}
