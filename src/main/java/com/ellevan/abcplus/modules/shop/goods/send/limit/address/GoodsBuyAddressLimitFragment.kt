/*
 * Lets the user move area names between two grids, one holding every area and one holding the
 * chosen areas. onCreate reads the bean from the arguments, initView builds both adapters over the
 * choosedAreas and allAreas fields, and initData loads area.json from assets off the main thread.
 * The chosen grid is seeded from the bean's remote_areas, and the all grid lists the asset's areas
 * minus the chosen ones. A tap moves a name to the other grid. The right-title click writes the
 * chosen list back into the bean and returns it as the result.
 */
package com.ellevan.abcplus.modules.shop.goods.send.limit.address

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.BaseAddressBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.CircleGridDecoration
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.BufferedReader
import java.io.InputStreamReader

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GoodsBuyAddressLimitFragment : TSFragment<SendGoodsPresenter>() {
    private lateinit var sendGoodsBean: SendGoodsDataBean

    private lateinit var choosedAdapter: GoodsBuyAddressLimitAdapter
    private lateinit var allAdapter: GoodsBuyAddressLimitAdapter
    /**
     * Passed to the adapter constructors, so it is refilled in place with clear and addAll and
     * never reassigned.
     */
    private var choosedAreas: ArrayList<String> = arrayListOf()
    private var allAreas: ArrayList<String> = arrayListOf()

    /**
     * Hides the chosen header and its divider while nothing is chosen. It runs after the load and
     * after every tap.
     */
    private fun updateChoosedVisibility() {
        view!!.findViewById<TextView>(R.id.tv_choosed_address).visibility =
            if (choosedAreas.isEmpty()) View.GONE else View.VISIBLE
        view!!.findViewById<View>(R.id.v_goods_limit_address_line).visibility =
            if (choosedAreas.isEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        fun newInstance(bundle: Bundle?): GoodsBuyAddressLimitFragment {
            val fragment = GoodsBuyAddressLimitFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return CircleGridDecoration(
            ConvertUtils.dp2px(mActivity, 8f),
            ConvertUtils.dp2px(mActivity, 16f),
            false
        )
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mActivity, 3)
    }

    /**
     * Stripped names that are already in choosedAreas are skipped. Because choosedAreas is cleared
     * just before this runs, only repeats inside remote_areas itself are dropped: two entries that
     * strip to the same name yield one. A null remote_areas gives an empty list.
     */
    private fun buildRemoteAreas(): ArrayList<String> {
        return sendGoodsBean.remote_areas?.let {
            val list = arrayListOf<String>()

            for (area in it) {
                val name = area.pickAreaName()
                if (!choosedAreas.contains(name)) {
                    list.add(name)
                }
            }

            list
        } ?: arrayListOf()
    }

    private fun loadAreaData() {
        Observable.just("area.json")
            .observeOn(Schedulers.io())
            .map {
                val isr = InputStreamReader(context!!.assets.open("area.json"))
                val bufr = BufferedReader(isr)

                val areaBeans = bufr.use { Gson().fromJson<List<BaseAddressBean>>(it,
                    object : TypeToken<List<BaseAddressBean>>() {

                    }.type) }
                areaBeans
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ areaBeans ->
                if (view == null) return@subscribe
                // choosedAreas must be filled before allAreas, because buildAreaNames excludes
                // names already chosen.
                choosedAreas.clear()
                choosedAreas.addAll(buildRemoteAreas())

                allAreas.clear()
                allAreas.addAll(buildAreaNames(areaBeans))
                allAdapter.notifyDataSetChanged()
                choosedAdapter.notifyDataSetChanged()
                updateChoosedVisibility()
            }, {
                // Any failure to open or parse the asset ends here.
                showSnackErrorMessage(getString(R.string.prase_local_area_file_fail))
            })
    }

    private fun setupAllList() {
        allAdapter = GoodsBuyAddressLimitAdapter(context!!, allAreas)

        view!!.findViewById<RecyclerView>(R.id.rv_all_address).apply {
            adapter = allAdapter
            layoutManager = createLayoutManager()
            addItemDecoration(createItemDecoration())
        }

        allAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // The name is read from allAreas before removeItem shifts the positions. It is
                // appended to the end of the chosen grid.
                choosedAdapter.addItem(allAreas[position])
                allAdapter.removeItem(position)
                updateChoosedVisibility()
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                return false
            }
        })
    }

    private fun setupChoosedList() {
        choosedAdapter = GoodsBuyAddressLimitAdapter(context!!, choosedAreas, R.color.colorW3)
        view!!.findViewById<RecyclerView>(R.id.rv_choosed_address).apply {
            adapter = choosedAdapter
            layoutManager = createLayoutManager()
            addItemDecoration(createItemDecoration())
        }

        choosedAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // A name put back goes to the front of the all grid, not to its former place.
                allAdapter.addItem(choosedAreas[position], 0)
                choosedAdapter.removeItem(position)
                updateChoosedVisibility()
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                return false
            }
        })
    }

    // Strips the administrative-division suffixes to get the short area name
    private fun String.pickAreaName(): String {
        // replace removes each text wherever it appears, not just at the end. The three specific
        // autonomous-region strings run before the generic one, so if one of them contains the
        // generic text it is removed whole rather than leaving a remainder.
        return this
            .replace(getString(R.string.province), "")
            .replace(getString(R.string.city_prase), "")
            .replace(getString(R.string.zhuang_autonomous_region), "")
            .replace(getString(R.string.hui_autonomous_region), "")
            .replace(getString(R.string.uygur_autonomous_region), "")
            .replace(getString(R.string.autonomous_region), "")
    }

    /**
     * Skipping names already chosen keeps a name from showing in both grids at once.
     */
    private fun buildAreaNames(areaBeans: List<BaseAddressBean>): ArrayList<String> {
        val list = arrayListOf<String>()

        for (area in areaBeans) {
            val name = area.name.pickAreaName()
            if (!choosedAreas.contains(name)) {
                list.add(name)
            }
        }

        return list
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_buy_limit_address
    }

    override fun initData() {
        super.initData()
        loadAreaData()
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The all grid's click handler uses choosedAdapter, which is only set on the next line.
        // This is fine because no click can happen before both are set up.
        setupAllList()
        setupChoosedList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but lack the key, a fresh bean is used. The return skips the throw
        // below, so only a missing bundle fails.
        arguments?.let {
            sendGoodsBean =
                it.getParcelable(GoodsBuyAddressLimitActivity.goodsBeanDataKey) ?: SendGoodsDataBean()
            return
        }

        throw IllegalArgumentException("params not right!!!")
    }

    override fun setCenterTitle() = getString(R.string.limit_goods_address)

    override fun setRightClick() {
        // An empty selection is stored as null rather than an empty list. Otherwise the bean takes
        // the same choosedAreas instance.
        sendGoodsBean.remote_areas = if (choosedAreas.isEmpty()) null else choosedAreas
        // Reuses the launching intent, so the original bean extra is overwritten under the same
        // key.
        val intent = mActivity.intent
        val bundle = Bundle()
        bundle.putParcelable(GoodsBuyAddressLimitActivity.goodsBeanDataKey, sendGoodsBean)
        intent.putExtras(bundle)
        mActivity.setResult(Activity.RESULT_OK, intent)

        mActivity.finish()
    }

    override fun setRightTitle() = getString(R.string.determine)
}
