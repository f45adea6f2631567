/*
 * A form fragment creates a new activity or edits an existing one, and it is in edit mode whenever
 * `activity` holds a bean, either from the arguments in onCreate or from a presenter success
 * callback. Each input writes into the shared `publishRequest`: the date picker, the address
 * screen result, the cover photo, the rich-text editor result and the category grid. The right
 * toolbar button copies the title and price into it and hands it to the presenter's publish or
 * edit call. Navigation after success waits until the success snackbar times out, which then opens
 * the detail screen or returns RESULT_OK.
 */
package com.ellevan.abcplus.modules.activities.create

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.activities.create.address.ChooseActivitiesAddressActivity
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity
import com.ellevan.abcplus.modules.editor.TSEditorActivity
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.recycleviewdecoration.CircleGridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_create_activities.*

import org.simple.eventbus.Subscriber

import rx.Subscription
import rx.functions.Action1

/**
 * Acts as the contract's view and also receives photo results through IPhotoBackListener and
 * picked dates through OnTimeSelectListener.
 */
class CreateActivitiesFragment : TSFragment<CreateActivitiesContract.Presenter>(), CreateActivitiesContract.View, PhotoSelectorImpl.IPhotoBackListener, TimePickerView.OnTimeSelectListener {

    private var photoSelector: PhotoSelectorImpl? = null
    private var photoPopup: ActionPopupWindow? = null
    private var cancelPopup: ActionPopupWindow? = null
    private var categoryAdapter: CommonAdapter<ActivitiesCategoryBean>? = null
    /**
     * Non-null means edit mode, and isEdit, titles, popups and request codes all branch on it. The
     * success callbacks replace it with the server's bean.
     */
    private var activity: ActivitiesBean? = null
    /**
     * The backing list is handed to the adapter by reference, so clearing or refilling it and then
     * calling notifyDataSetChanged updates the grid.
     */
    private val categories = ArrayList<ActivitiesCategoryBean>()
    /**
     * Collects every form value until setRightClick sends it. Fields the user never touches keep
     * their defaults, except content, which fillEditData seeds in edit mode.
     */
    private var publishRequest: PublishActivityRequestBean = PublishActivityRequestBean()
    private var timePickerView: TimePickerView? = null
    private var subscription: Subscription? = null


    override fun getBodyLayoutId(): Int = R.layout.fragment_create_activities

    /**
     * Categories are requested here, and the current selection is marked later in updateCategory
     * when the presenter answers.
     */
    override fun initData() {
        initToolbar()
        mPresenter.getCategories()
        fillEditData()
    }

    /**
     * The category grid shows three columns, and its adapter reads straight from `categories`.
     */
    fun initCategoryList() {
        rv_activities_category.layoutManager = createLayoutManager()
        rv_activities_category.addItemDecoration(createItemDecoration())
        categoryAdapter = createCategoryAdapter()
        rv_activities_category.adapter = categoryAdapter
    }

    override fun useEventBus(): Boolean = true

    /**
     * The status bar height is added to the toolbar's top padding so its content sits below the
     * bar. The picker is built before the click listeners, so the time button has something to
     * show.
     */
    override fun initView(rootView: View) {
        et_goods_price.setPriceIntLength(resources.getInteger(R.integer.price_int_part_length))
        bt_activities_time.combinedButtonLeftText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        bt_activities_time.combinedButtonRightTextView.hint = getString(R.string.choose_activity_time_hint)
        bt_activities_time.combinedButtonRightTextView.textSize = 15f
        bt_activities_address.combinedButtonLeftText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        bt_activities_address.combinedButtonRightTextView.hint = getString(R.string.edit_activity_address_hint)
        bt_activities_address.combinedButtonRightTextView.textSize = 15f
        bt_activities_time.setRightTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
        val toolbar = rootView.findViewById<View>(R.id.rl_toolbar_container)
        toolbar.setPadding(toolbar.paddingLeft
                , toolbar.paddingTop + DeviceUtils.getStatuBarHeight(context)
                , toolbar.paddingRight
                , toolbar.paddingBottom
        )
        initTimePicker()
        bindClickListeners()
        initCategoryList()
    }

    /**
     * Always returns true, so back is always consumed. In edit mode the screen closes at once, and
     * in create mode a confirmation popup appears instead.
     */
    override fun onBackPressed(): Boolean {
        if (isEdit()) {
            mActivity.finish()
            return true
        }
        showCancelPopup()
        return true
    }

    override fun usePermisson(): Boolean = true

    override fun isEdit(): Boolean {
        return activity != null
    }

    /**
     * In edit mode the current category is marked chosen. If the server list lacks it, it is
     * inserted at the front: for ids [1,2] and a current id 5, the list becomes [5,1,2] with 5
     * selected. That insertion casts `data`, so the caller must pass a mutable ArrayList.
     */
    override fun updateCategory(data: List<ActivitiesCategoryBean>) {
        categories.clear()
        if (isEdit()) {
            var needAddCurrent = true
            data.forEach {
                if (it.id == activity!!.category.id) {
                    it.isChoosed = true
                    needAddCurrent = false
                }
            }
            if (needAddCurrent) {
                activity!!.category.isChoosed = true
                (data as ArrayList<ActivitiesCategoryBean>).add(0, activity!!.category)
            }
            categories.addAll(data)
            categoryAdapter?.notifyDataSetChanged()
        } else {
            this.categories.addAll(data)
            categoryAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Storing the returned bean flips isEdit to true, and it is the bean that
     * snackViewDismissWhenTimeOut later opens.
     */
    override fun creatActivitySuccessed(data: ActivitiesBean) {
        activity = data
        showSnackSuccessMessage(getString(R.string.publish_success))
    }

    override fun editActivitySuccessed(data: ActivitiesBean) {
        activity = data
        showSnackSuccessMessage(getString(R.string.edit_success))
    }

    /**
     * Runs before the views exist, so isEdit is already correct in initView, initData and the
     * toolbar title setters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
            activity = requireArguments().getParcelable(ACTIVITIES_ARG_KEY)
    }

    /**
     * In edit mode the address screen is seeded with the original bean's area and address, not
     * with values picked since. The result comes back in onActivityResult under REQUEST_ADDRESS.
     */
    private fun onAddressButtonClick(aVoid: Void?) {
        DeviceUtils.hideSoftKeyboard(context, et_activities_title)
        ChooseActivitiesAddressActivity.start(mActivity, if (isEdit()) activity!!.area else publishRequest.area, if (isEdit()) activity!!.address else publishRequest.address, REQUEST_ADDRESS)
    }

    private fun onTimeButtonClick(aVoid: Void?) {
        DeviceUtils.hideSoftKeyboard(context, et_activities_title)
        timePickerView?.show()
    }

    private fun onCoverClick(void: Void?) {
        DeviceUtils.hideSoftKeyboard(context, et_activities_title)
        createPhotoPopup()
        photoPopup?.show()
    }

    private fun onContentClick(void: Void?) {
        DeviceUtils.hideSoftKeyboard(context, et_activities_title)
        // The request code depends on the mode, but both codes get identical handling in
        // onActivityResult. The current content is passed so the editor opens with it.
        TSEditorActivity.startForResult(mActivity, if (isEdit()) REQUEST_EDIT_CONTENT else REQUEST_PUBLISH_CONTENT, publishRequest.content, getString(R.string.activity_detail))
    }


    /**
     * The static page name lets onPhotoChooseCallback ignore album events meant for other screens.
     * At most one photo is requested.
     */
    private fun onPickFromAlbum() {
        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = CreateActivitiesFragment::class.java.simpleName
        photoSelector!!.getPhotoListFromSelector(1, null)
        photoPopup!!.hide()
    }

    private fun onTakePhoto() {
        photoSelector!!.getPhotoFromCamera(null)
        photoPopup!!.hide()

    }

    private fun onPhotoCancel() {
        photoPopup!!.hide()

    }

    /**
     * Both spacings are converted from dp to pixels for the device density.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return CircleGridDecoration(ConvertUtils.dp2px(mActivity, 9f), ConvertUtils.dp2px(mActivity, 18f), false)
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mActivity, 3)
    }

    /**
     * Only the day part is kept: the date is formatted as yyyy-MM-dd for display and sent with
     * TIME_SUFFIX appended. fillEditData strips that suffix again when showing an existing date.
     */
    override fun onTimeSelect(date: Date, v: View?) {
        val dateText = SimpleDateFormat("yyyy-MM-dd").format(date)
        bt_activities_time.setRightText(dateText)
        publishRequest.date = "$dateText $TIME_SUFFIX"
    }

    /**
     * The custom picker layout must contain views with ids btnSubmit and btnCancel, otherwise
     * findViewById fails here.
     */
    private fun bindPickerButtons(view: View) {
        val btnSubmit: TextView = view.findViewById(R.id.btnSubmit)
        val btnCancel: TextView = view.findViewById(R.id.btnCancel)
        btnSubmit.setOnClickListener(View.OnClickListener { v -> onPickerConfirm(v) })
        btnCancel.setOnClickListener(View.OnClickListener { v -> onPickerCancel(v) })
    }

    /**
     * returnData makes the picker call onTimeSelect with the wheel values before it closes. Cancel
     * only closes the picker, leaving the stored date unchanged.
     */
    private fun onPickerConfirm(view: View) {
        timePickerView?.returnData()
        timePickerView?.dismiss()
    }

    private fun onPickerCancel(view: View) {
        timePickerView?.dismiss()
    }

    /**
     * The popup is built once and then reused, so its texts reflect the mode at the moment of
     * first build.
     */
    private fun showCancelPopup() {
        DeviceUtils.hideSoftKeyboard(mActivity, mRootView.findFocus())
        if (cancelPopup != null) {
            cancelPopup!!.show()
        } else {
            cancelPopup = ActionPopupWindow.builder()
                    .desStr(getString(if (isEdit()) R.string.edit_activity_cancle_tip else R.string.create_activity_cancle_tip))
                    .item2Str(getString(if (isEdit()) R.string.edit_kownledge_cancle else R.string.create_kownledge_cancle))
                    .item3Str(getString(R.string.create_circle_go_on))
                    .item2ClickListener { onCancelConfirm() }
                    .item3ClickListener { onCancelGoOn() }
                    .isOutsideTouch(true)
                    .isFocus(true)
                    .backgroundAlpha(0.8f)
                    .with(getActivity())
                    .bottomClickListener { hideCancelPopup() }
                    .build()
            cancelPopup!!.show()
        }
    }

    private fun hideCancelPopup() {
        cancelPopup!!.hide()
    }

    /**
     * Confirming closes the whole screen and drops the unsent request. "Go on" only dismisses the
     * popup.
     */
    private fun onCancelConfirm() {
        mActivity.finish()
        if (null != cancelPopup) {
            cancelPopup!!.dismiss()
        }
    }

    private fun onCancelGoOn() {
        if (null != cancelPopup) {
            cancelPopup!!.dismiss()
        }
    }

    /**
     * Taps on an already chosen category do nothing, so once one is picked exactly one stays
     * selected. Picking clears every flag, marks this position, and stores its id converted to Int
     * in the request.
     */
    private fun onCategoryClick(category: ActivitiesCategoryBean, fragment: CreateActivitiesFragment, position: Int, void: Void?) {
        if (!category.isChoosed) {
            for (i in 0..categories.size - 1) {
                categories[i].isChoosed = false
            }
            categories[position].isChoosed = !category.isChoosed
            publishRequest.category_id = category.id.toInt()
            categoryAdapter?.notifyDataSetChanged()
        }
    }

    fun createCategoryAdapter(): CommonAdapter<ActivitiesCategoryBean> {
        return object : CommonAdapter<ActivitiesCategoryBean>(mActivity, R.layout.item_activity_tag, categories) {
            override fun convert(holder: ViewHolder, category: ActivitiesCategoryBean, position: Int) {
                val textView = holder.getTextView(R.id.tv_name)
                textView.text = category.name
                textView.isSelected = category.isChoosed
                // Each bind subscribes a fresh click stream on the row's view. throttleFirst lets
                // through only the first tap in any one-second window.
                RxView.clicks(textView).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(
                                Action1<Void?> { void ->
                                    onCategoryClick(category, this@CreateActivitiesFragment, position, void)
                                }, Action1<Throwable> { throwable -> throwable.printStackTrace() })
            }
        }
    }

    /**
     * Runs only in edit mode and copies the bean into the views. Area and address are joined with
     * no separator. Expense is stored in fen and shown in yuan, so 1250 becomes 12.5. The cursor
     * is placed at the end of the title.
     */
    fun fillEditData() {
        if (activity == null) return
        bt_activities_time.setRightText(activity!!.date.replace(TIME_SUFFIX, "").trim())
        bt_activities_address.setRightText("${activity!!.area}${activity!!.address}")
        et_goods_price.setPrice(ConvertUtils.fen2yuan(activity!!.expense).toDouble())
        et_activities_title.setText(activity!!.title)
        et_activities_title.setSelection(activity!!.title.length)
        // The cover loads only when the bean has an avatar, and the placeholder tip is hidden in
        // that case.
        activity!!.avatar?.run {
            tv_activities_conver_tip.visibility = View.GONE
            loadCoverImage(url)
        }
        // The content preview image comes from bytes saved in shared preferences under
        // SP_IMAGE_KEY. When nothing is stored, the preview stays empty.
        val contentBytes = SharePreferenceUtils.getBytes(context, SP_IMAGE_KEY);
        contentBytes?.run {
            iv_activities_content.setImageBitmap(BitmapFactory.decodeByteArray(this, 0, this.size))
        }
        // Seeding the content means saving an edit without opening the editor still sends the
        // existing text.
        publishRequest.content = activity!!.content
    }

    /**
     * Each button opens its own flow, and a one-second throttle drops repeated taps so no screen
     * or popup opens twice.
     */
    fun bindClickListeners() {
        RxView.clicks(bt_activities_time).throttleFirst(1, TimeUnit.SECONDS).subscribe { aVoid -> onTimeButtonClick(aVoid) }
        RxView.clicks(bt_activities_address).throttleFirst(1, TimeUnit.SECONDS).subscribe { aVoid -> onAddressButtonClick(aVoid) }
        RxView.clicks(iv_activities_cover).throttleFirst(1, TimeUnit.SECONDS).subscribe { aVoid -> onCoverClick(aVoid) }
        RxView.clicks(iv_activities_content).throttleFirst(1, TimeUnit.SECONDS).subscribe { aVoid -> onContentClick(aVoid) }
    }

    /**
     * The selector and the popup are both created lazily on the first cover tap, and later taps
     * reuse them. The early return keeps the popup from being rebuilt.
     */
    fun createPhotoPopup() {
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 4))
                    .build().photoSelectorImpl()
        }
        if (photoPopup != null) return
        photoPopup = ActionPopupWindow.builder()
                .item1Str(mActivity.getString(R.string.choose_from_photo))
                .item2Str(mActivity.getString(R.string.choose_from_camera))
                .bottomStr(mActivity.getString(R.string.cancel))
                .isOutsideTouch(true)
                .isFocus(true)
                .backgroundAlpha(0.8f)
                .with(mActivity)
                .item1ClickListener { onPickFromAlbum() }
                .item2ClickListener { onTakePhoto() }
                .bottomClickListener { onPhotoCancel() }
                .build()
    }

    /**
     * The range starts at the current moment, so earlier dates cannot be chosen. Only the first
     * three wheels (year, month, day) are enabled, although labels for all six are passed.
     */
    fun initTimePicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val selectedDate = Calendar.getInstance()
        endDate.set(2040, 11, 31)
        timePickerView = TimePickerView.Builder(mActivity, this).setDate(selectedDate).setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time) { view -> bindPickerButtons(view) }
                .setContentSize(16)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel(getString(R.string.pickerview_year), getString(R.string.pickerview_month), getString(R.string.pickerview_day), getString(R.string.pickerview_hours), getString(R.string.pickerview_minutes), getString(R.string.pickerview_seconds))
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build()
    }

    /**
     * Only the first returned image is used. Its local path goes into localAvatar and is also
     * shown as the cover. An empty list changes nothing.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        if (photoList.isNotEmpty()) {
            tv_activities_conver_tip.visibility = View.GONE
            publishRequest.localAvatar = photoList[0].imgUrl
            loadCoverImage(photoList[0].imgUrl)
        }
    }

    override fun getPhotoFailure(errorMsg: String) {}

    fun loadCoverImage(url: String?) {
        Glide.with(mActivity).load(url).into(iv_activities_cover)
    }

    fun initToolbar() {
        setLeftTextColor(R.color.themeColor)
        mToolbarLeft.text = getString(R.string.cancel)
    }

    /**
     * The photo selector gets every result before the null check, so results that come back
     * without an Intent still reach it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoSelector?.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            // Area is built as "province city county" from the non-empty parts, each of the first
            // two followed by a space: province "A", city "B" and county "C" give "A B C". The
            // area and the detail address are each replaced only when non-empty.
            REQUEST_ADDRESS -> {
                val address: GoodsAddressBean = data.getParcelableExtra("bundle_goods_address") ?: return
                var locationText = ""
                if (address.province != null && address.province!!.isNotEmpty()) {
                    locationText = address.province + " "
                }
                if (address.city != null && address.city!!.isNotEmpty()) {
                    locationText += address.city + " "
                }
                if (address.county != null && address.county!!.isNotEmpty()) {
                    locationText += address.county
                }
                if (locationText.isNotEmpty()) {
                    publishRequest.area = locationText
                }
                if (address.detail != null && address.detail!!.isNotEmpty()) {
                    publishRequest.address = address.detail
                }
                when {
                    // Coordinates from the picker take priority. Without a point, only edit mode
                    // may reset them, under the condition computed below.
                    address.latLonPoint != null -> {
                        publishRequest.latitude = address.latLonPoint!!.latitude
                        publishRequest.longitude = address.latLonPoint!!.longitude
                    }
                    isEdit() -> {
                        val needChangeCoords = activity!!.area != null && activity!!.area == locationText || activity!!.address != null && activity!!.address == address.detail
                        if (needChangeCoords) {
                            publishRequest.latitude = null
                            publishRequest.longitude = null
                        }
                    }
                }
                // The detail is appended only for display, after the area was already stored, so
                // "A B C" plus detail "D" shows "A B C D" while the request's area stays "A B C".
                if (address.detail != null && address.detail!!.isNotEmpty()) {
                    locationText += " " + address.detail!!
                }
                if (locationText.isNotEmpty()) {
                    bt_activities_address.setRightText(locationText)
                }
            }
            // The editor's saved content is read back, and its preview image is read only when
            // that content is non-empty. A null bitmap clears the preview.
            REQUEST_EDIT_CONTENT -> {
                val content = TSRichTextEditor.readContent(requireContext()) ?: ""
                val contentBytes = if (content.isNotEmpty()) TSRichTextEditor.readContentImage(requireContext()) else null
                val contentBitmap = contentBytes?.run { BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.size) }
                iv_activities_content.setImageBitmap(contentBitmap)
                publishRequest.content = content
            }
            REQUEST_PUBLISH_CONTENT -> {
                val content = TSRichTextEditor.readContent(requireContext()) ?: ""
                val contentBytes = if (content.isNotEmpty()) TSRichTextEditor.readContentImage(requireContext()) else null
                val contentBitmap = contentBytes?.run { BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.size) }
                iv_activities_content.setImageBitmap(contentBitmap)
                publishRequest.content = content
            }
        }
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setLeftTitle(): String {
        return getString(R.string.cancel)
    }

    override fun setLeftImg(): Int {
        return 0
    }

    override fun setCenterTitle(): String {
        return getString(if (isEdit()) R.string.edit_activities else R.string.pub_activities)
    }

    override fun setLeftClick() {
        onBackPressed()
    }

    /**
     * Title and price are read at send time, not as they change, and the price goes from yuan to
     * fen (12.5 becomes 1250). Only edit mode checks here that an address is shown before calling
     * the presenter.
     */
    override fun setRightClick() {
        publishRequest.title = et_activities_title.text.toString().trim()
        publishRequest.expense = ConvertUtils.yuan2fen(et_goods_price.doublePrice)

        if (isEdit()) {
            if (bt_activities_address.rightText == null || bt_activities_address.rightText!!.isEmpty()) {
                showSnackErrorMessage(getString(R.string.choose_activity_address_tip))
                return
            }
            mPresenter.editActivity(publishRequest, activity!!)
        } else {
            mPresenter.publishActivity(publishRequest)
        }
    }

    override fun setRightTitle(): String {
        return getString(R.string.publish)
    }

    /**
     * Popups and the picker are closed so they do not outlive the view. The editor cache is
     * cleared so the next opening does not pick up stale content.
     */
    override fun onDestroyView() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        dismissPop(cancelPopup)
        dismissPop(photoPopup)
        timePickerView?.dismiss()
        TSRichTextEditor.clearCache(requireContext())
        super.onDestroyView()
    }

    /**
     * The outcome is recognised by comparing the snackbar text with the two success strings. After
     * publishing, the detail screen opens with the content nulled and this screen closes. After
     * editing, RESULT_OK is returned to the caller.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        if (Prompt.SUCCESS == prompt && getString(R.string.publish_success) == message && activity != null) {
            activity?.let {
                it.content = null
                ActivitiesDetailActivity.startActivitiesDetailActivity(mActivity, it)
                mActivity.finish()
            }
        } else if (Prompt.SUCCESS == prompt && getString(R.string.edit_success) == message && activity != null) {
            mActivity.setResult(Activity.RESULT_OK, mActivity.intent)
            mActivity.finish()
        }
    }

    /**
     * Album results arriving over the event bus are passed to the selector only when this page
     * started the pick, as recorded in onPickFromAlbum.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun onPhotoChooseCallback(intent: Intent) {
        if (photoSelector != null && CreateActivitiesFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, intent)
        }
    }

    /**
     * The three request codes must differ so onActivityResult can tell the address, edit-content
     * and publish-content results apart. ACTIVITIES_ARG_KEY is the arguments key read in onCreate.
     */
    companion object {
        const val ACTIVITIES_ARG_KEY = "bundle_activities"
        const val SP_IMAGE_KEY = "bundle_activities_SP_IMAGE"
        const val REQUEST_ADDRESS = 1058
        const val REQUEST_EDIT_CONTENT = 1059
        const val REQUEST_PUBLISH_CONTENT = 1060
        const val TIME_SUFFIX = "00:00:00"
        fun newInstance(args: Bundle?): CreateActivitiesFragment {
            val fragment = CreateActivitiesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
