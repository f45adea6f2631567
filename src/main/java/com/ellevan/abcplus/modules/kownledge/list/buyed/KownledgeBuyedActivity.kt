/*
 * Hosts the purchased-knowledge list screen: the base activity pairs the presenter type with the
 * fragment returned by getFragment, and this activity's intent extras become that fragment's
 * arguments.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity

/**
 * @desc 我购买的知识列表
 */
class KownledgeBuyedActivity : TSActivity<KownledgeBuyedPresenter, KownledgeBuyedFragment>() {

    companion object {

        /**
         * 跳转到该 aty
         */
        fun start(context: Context) {
            // The extras are an empty bundle, so the fragment receives no arguments unless the
            // caller adds them.
            val intent = Intent(context, KownledgeBuyedActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    fun initListeners() {
    }

    override fun componentInject() {
    }

    override fun getFragment(): KownledgeBuyedFragment {
        return KownledgeBuyedFragment.newInstance(intent.extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //适配刘海屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }
}
