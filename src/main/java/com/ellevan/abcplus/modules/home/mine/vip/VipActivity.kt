/*
 * Hosts the VIP screen: start opens it with an empty extras bundle, getFragment passes those
 * extras to VipFragment, and componentInject builds the Dagger graph from the app component and a
 * presenter module wrapping the container fragment.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class VipActivity : TSActivity<VipPresenter, VipFragment>() {


  public override fun componentInject() {
    // The cast throws ClassCastException unless the container fragment implements
    // VipContract.View.
    val vipPresenterModule = VipPresenterModule(
      mContanierFragment as VipContract.View
    )

    DaggerVipComponent //如找不到该类,请编译一下项目
      .builder()
      .appComponent(AppApplication.AppComponentHolder.getComponent())
      .setModule(vipPresenterModule)
      .build()
      .inject(this)
  }

  fun onDestroyed() {

  }

  override fun getFragment(): VipFragment {
    return VipFragment.newInstance(intent.extras)
  }

  companion object {
    fun start(context: Context) {
      val bundle = Bundle()
      val intent = Intent(context, VipActivity::class.java)
      intent.putExtras(bundle)
      context.startActivity(intent)
    }
  }

}
