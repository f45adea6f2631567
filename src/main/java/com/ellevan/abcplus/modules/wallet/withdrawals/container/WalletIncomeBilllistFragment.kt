/*
 * Income bill list page, shown as a tab, that renders RechargeSuccessV2Bean rows through
 * WalletIncomeAdapter. onCreate starts Dagger injection on an IO thread. Only when that completes
 * is initData posted to the fragment's view on the main thread. autoLoadInitData returns false so
 * the base class does not load before the injected fields exist. Toolbar, status bar and center
 * text are turned off because the hosting container supplies its own header.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean
import com.ellevan.abcplus.modules.wallet.withdrawals.container.pop.WalletIncomeAdapter
import com.evratix.baseproject.base.TSListFragment
import javax.inject.Inject
import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class WalletIncomeBilllistFragment : TSListFragment<WalletIncomeContract.Presenter, RechargeSuccessV2Bean>(), WalletIncomeContract.View {

    /**
     * Set only by the component's inject call in initInjection, so it is uninitialized until the
     * background injection finishes.
     */
    @Inject
    lateinit var mWalletInComePresenter: WalletInComePresenter


    override fun getAdapter(): RecyclerView.Adapter<*> {
        // The adapter shares mListDatas, so the base list code changes the rows by editing that
        // list.
        return WalletIncomeAdapter(
            mActivity,
            mListDatas
        )
    }


    override fun isLayzLoad(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initInjection()
    }

    // Injects on an IO thread, then loads the data on the main thread once the view exists
    private fun initInjection() {

        // The emitter never emits a value; completion alone signals that injection is done, which
        // is why onNext below is empty.
        Observable.create(Action1<Emitter<Any>> {
            DaggerWalletIncomeComponent.builder()
                    .appComponent(AppApplication.AppComponentHolder.getComponent())
                    .walletIncomeModule(WalletIncomeModule(this))
                    .build().inject(this)
            it.onCompleted()
        }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                        try {
                            // If the view is null here, because it is not created yet or already
                            // destroyed, the NullPointerException is swallowed and initData never
                            // runs for this fragment.
                            view!!.post(Runnable {
                                initData()
                            })
                        } catch (e: NullPointerException) {
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(o: Any?) {

                    }
                })
    }

    override fun setCenterText(centerText: String?) {
    }

    /**
     * Off because loading must wait for the asynchronous injection above, which calls initData
     * itself.
     */
    override fun autoLoadInitData(): Boolean {
        return false
    }

    override fun setListBackColor(): Int {
        return R.color.white
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {

        return false
    }

}
