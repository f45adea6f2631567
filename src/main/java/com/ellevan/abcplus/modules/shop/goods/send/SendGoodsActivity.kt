/*
 * Hosts SendGoodsFragment to create or edit goods. start opens it with no extras, while
 * startForEditResult passes a GoodsBean under KEY_EDIT_GOODS_BEAN and waits for a result.
 * getFragment forwards the intent extras to the fragment. Dagger injection wires
 * SendGoodsPresenter with the container fragment as its view. Activity results and back presses
 * are handed to the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.evratix.baseproject.base.TSActivity

/**
 * desc: 创建或编辑商品
 */
class SendGoodsActivity : TSActivity<SendGoodsPresenter, SendGoodsFragment>() {

    override fun componentInject() {
        // The container fragment is cast to SendGoodsContract.View here, so it must already exist
        // when injection runs.
        DaggerSendGoodsPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .sendGoodsPresenterModule(SendGoodsPresenterModule(mContanierFragment as SendGoodsContract.View))
                .build()
                .inject(this)
    }

    /**
     * Receives null extras when the activity was opened through start.
     */
    override fun getFragment(): SendGoodsFragment = SendGoodsFragment.newInstance(intent.extras)

    companion object {
        const val KEY_EDIT_GOODS_BEAN = "bundle_edit_goods_bean_data"
        fun start(context: Context){
            val intent = Intent(context, SendGoodsActivity::class.java)
            context.startActivity(intent)
        }


        // The resultCode argument is passed as the request code, so the caller matches it against
        // requestCode in its own onActivityResult.
        fun startForEditResult(activity: Activity, goodsBean: GoodsBean, resultCode: Int){
            val intent = Intent(activity, SendGoodsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(KEY_EDIT_GOODS_BEAN, goodsBean)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, resultCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so the fragment's onBackPressed alone decides whether the screen
     * closes.
     */
    override fun onBackPressed() {
        mContanierFragment.onBackPressed()
    }
}
