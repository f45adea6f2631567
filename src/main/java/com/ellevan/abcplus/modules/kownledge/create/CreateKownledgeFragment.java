/*
 * Runs the screen for creating a new knowledge item, or editing one passed in the fragment
 * arguments. initData reads the bundle and fills the form through showKownledge, then asks the
 * presenter for categories. The presenter returns them in showCategoriesView, which feeds the
 * single-choice grid adapter. A cover picked through the photo selector is stored as the tag of
 * mTvKownCover, and both hasUnsavedContent and submitKownledge read it there. Save and publish
 * both go through submitKownledge to createOrModifyKownledge. createOrEditSuccess then posts
 * EventBus updates for an edit, or opens the detail page for a new item, and finishes the
 * activity.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trycatch.mysnackbar.Prompt;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule;
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.UIUtils;
import com.evratix.common.utils.recycleviewdecoration.CircleGridDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CreateKownledgeFragment extends TSFragment<CreateKownledgeContract.Presenter> implements CreateKownledgeContract.View, PhotoSelectorImpl.IPhotoBackListener {

	/*--------------------------view start-------------------------------*/
	public static final String KOWNLEDGE_BUNDLE_KEY = "bundle_kownledge";

	/**
	 * Bundle key for the edited item's index in the caller's list; it is attached to the server
	 * result with setPos so the list can update that row.
	 */
	public static final String POS_BUNDLE_KEY = "bundle_pos";

	/**
	 * The TYPE_ values are passed as the last argument of createOrModifyKownledge: the toolbar
	 * save button uses TYPE_SAVE and the publish button uses TYPE_PUBLISH.
	 */
	public static final int TYPE_SAVE = 0;

	public static final int TYPE_PUBLISH = 1;


	/**
	 * Created lazily by updateCategoryView; while it is null the RecyclerView has no layout
	 * manager, decoration or adapter yet.
	 */
	public CommonAdapter categoryAdapter;

	/**
	 * Cover chooser, built on the first cover tap and reused afterwards.
	 */
	public ActionPopupWindow photoPopup;

	@BindView(R.id.iv_kownledge_cover)
	ImageView mIvKownCover;

	/**
	 * After a photo is picked, this view's tag holds the picked image's URL; a null tag means no
	 * new cover was chosen.
	 */
	@BindView(R.id.tv_kownledge_cover)
	TextView mTvKownCover;

	@BindView(R.id.v_transparent)
	View mVTransparent;

	@BindView(R.id.ol_scroll)
	View mDvViewGroup;

	@BindView(R.id.et_kownledge_title)
	EditText mEtKownTitle;

	@BindView(R.id.et_simple_intro)
	EditText mEtSimpleIntro;

	@BindView(R.id.rv_kind_list)
	RecyclerView mRvKindList;

	@BindView(R.id.et_take_price)
	EditText mEtTakePrice;

	@BindView(R.id.et_take_gold)
	EditText mEtTakeGold;

	@BindView(R.id.et_kownledge_desc)
	EditText mEtKownDesc;

	@BindView(R.id.tv_limit_tip)
	TextView mTvLimitLip;

	@BindView(R.id.tv_publish)
	TextView mTvPublish;

	@BindView(R.id.tv_change_rules)
	TextView mTvChangeRules;

	@BindView(R.id.iv_price_add)
	View mIvPriceAdd;


	/*--------------------------view end-------------------------------*/

	public List<KownCategorysBean> categories = new ArrayList<>();

	public PhotoSelectorImpl photoSelector;

	public ActionPopupWindow cancelPopup;

	/**
	 * 需要编辑的知识
	 */
	public KownledgeBean modifiedKownledge;

	/**
	 * Stays 0 when the arguments carry no position.
	 */
	public int position = 0;

	public Subscription keyboardSubscription;

	/**
	 * Set from the edited item's id in showKownledge; when creating, it is not set by this
	 * fragment.
	 */
	public Long kownledgeId;

	/**
	 * The static accessors let the anonymous adapter in createCategoryAdapter reach the fragment's
	 * list and adapter.
	 */
	public static List getCategoryList(CreateKownledgeFragment fragment) {
		return fragment.categories;
	}

	public static CommonAdapter getCategoryAdapter(CreateKownledgeFragment fragment) {
		return fragment.categoryAdapter;
	}

	@Override
	public int getBodyLayoutId() {
		return R.layout.fragment_create_kownledge;
	}

	private void initPhotoPopup() {


		// A new selector is built on every cover tap, replacing the one made in initView.
		photoSelector = DaggerPhotoSelectorImplComponent.builder()
				.photoSeletorImplModule(new PhotoSeletorImplModule(this, this, 2))
				.build().photoSelectorImpl();


		// The popup is built only once and then reused across taps.
		if (photoPopup == null) {

			photoPopup = ActionPopupWindow.builder()
					.item1Str(mActivity.getString(R.string.choose_from_photo))
					.item2Str(mActivity.getString(R.string.choose_from_camera))
					.bottomStr(mActivity.getString(R.string.cancel))
					.isOutsideTouch(true)
					.isFocus(true)
					.backgroundAlpha(0.8f)
					.with(mActivity)
					.item1ClickListener(this::pickPhotoFromAlbum)
					.item2ClickListener(this::takePhotoFromCamera)
					.bottomClickListener(this::hidePhotoPopup)
					.build();
		}
	}

	/**
	 * 从相册选择
	 */
	private void pickPhotoFromAlbum() {
		// Records this page's name so sendDynamicPhotFirstOpenSendDynamicPage only forwards
		// selector results meant for this fragment.
		PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = CreateKownledgeFragment.class.getSimpleName();
		photoSelector.getPhotoListFromSelector(1, null);
		photoPopup.hide();
	}

	/**
	 * 拍照
	 */
	private void takePhotoFromCamera() {
		photoSelector.getPhotoFromCamera(null);
		photoPopup.hide();
	}

	/**
	 * 隐藏封面选择 popup
	 */
	public final void hidePhotoPopup() {
		photoPopup.hide();
	}

	@Override
	public boolean useEventBus() {
		return true;
	}

	public static CreateKownledgeFragment newInstance(Bundle args) {
		CreateKownledgeFragment fragment = new CreateKownledgeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initView(View rootView) {
		// Built here so onActivityResult and the EventBus handler have a selector even before the
		// cover popup is opened.
		photoSelector = DaggerPhotoSelectorImplComponent.builder()
				.photoSeletorImplModule(new PhotoSeletorImplModule(this, this, 2))
				.build().photoSelectorImpl();

		// The cover is sized to half the screen width, e.g. 1080 px wide gives a 540 px tall
		// cover.
		mIvKownCover.getLayoutParams().height = DeviceUtils.getScreenWidth(getContext()) / 2;

	}

	private void updateCategoryView() {
		// The first call wires up the RecyclerView. Later calls only refresh it, because adding
		// the decoration again would stack the spacing.
		if (categoryAdapter == null) {
			mRvKindList.setLayoutManager(createLayoutManager());
			mRvKindList.addItemDecoration(createItemDecoration());
			categoryAdapter = createCategoryAdapter();
			mRvKindList.setAdapter(categoryAdapter);
		} else {
			categoryAdapter.notifyDataSetChanged();
		}
	}

	public CommonAdapter createCategoryAdapter() {
		mRvKindList.setPadding(ConvertUtils.dp2px(mActivity, 15), 0, ConvertUtils.dp2px(mActivity, 15), 0);
		// The adapter shares the fragment's categories list instance, so later edits to that list
		// show up after notifyDataSetChanged.
		return new CommonAdapter<KownCategorysBean>(mActivity, R.layout.item_knowledge_tag, categories) {
			@Override
			public void convert(ViewHolder holder, KownCategorysBean kownCategorysBean, int position) {
				TextView kindName = holder.getTextView(cn.goodball.cut.R.id.tv_name);
				kindName.setText(kownCategorysBean.getName());
				kindName.setSelected(kownCategorysBean.isChoosed());
				// throttleFirst drops further taps within one second, so a double tap does not
				// toggle the category twice.
				RxView.clicks(kindName)
						.throttleFirst(1, TimeUnit.SECONDS)
						.subscribe(aVoid -> onItemChosen(kownCategorysBean, position, aVoid), Throwable::printStackTrace);
			}

			// Single-choice toggle. Tapping an unchosen tag clears every tag and then selects it;
			// tapping the chosen tag deselects it, leaving none chosen. E.g. A is chosen and B is
			// tapped: all are cleared and B is set. Tapping B again clears B.
			public final void onItemChosen(KownCategorysBean kownCategorysBean, int position, Void aVoid) {
				if (!kownCategorysBean.isChoosed()) {
					for (int i = 0; i < getCategoryList(CreateKownledgeFragment.this).size(); i++) {
						((KownCategorysBean) getCategoryList(CreateKownledgeFragment.this).get(i)).setChoosed(false);
					}
				}
				((KownCategorysBean) getCategoryList(CreateKownledgeFragment.this).get(position)).setChoosed(!kownCategorysBean.isChoosed());

				getCategoryAdapter(CreateKownledgeFragment.this).notifyDataSetChanged();
			}
		};
	}

	/**
	 * Returns the id of the first chosen category, or 0 when none is chosen; the Long id is
	 * narrowed with intValue.
	 */
	public final int getSelectedCategoryId() {
		if (categories != null) {
			for (KownCategorysBean categoryBean : categories) {
				if (categoryBean.isChoosed()) {
					return categoryBean.getId().intValue();
				}
			}
		}
		return 0;
	}

	public RecyclerView.ItemDecoration createItemDecoration() {
		return new CircleGridDecoration(ConvertUtils.dp2px(mActivity, 9),
				ConvertUtils.dp2px(mActivity, 18), false);
	}

	@Override
	public void showCategoriesView(List<KownCategorysBean> categories) {
		// When editing, the item's current category is preselected. If the server list lacks that
		// category, the item's own category is inserted at the front, already chosen, so the old
		// choice stays visible. This changes the passed-in list.
		if (getModifyKownledge() != null) {
			boolean oldNotInCategories = true;
			for (KownCategorysBean kownCategorysBean : categories) {
				if (kownCategorysBean.getId().longValue() == modifiedKownledge.getCategory_id()) {
					kownCategorysBean.setChoosed(true);
					oldNotInCategories = false;
				}
			}
			if (oldNotInCategories) {
				KownCategorysBean oldCategory = modifiedKownledge.getCategory();
				oldCategory.setChoosed(true);
				categories.add(0, oldCategory);
			}
		}
		// Clearing and refilling, rather than reassigning, keeps the same list instance the
		// adapter was built with.
		this.categories.clear();

		this.categories.addAll(categories);
		updateCategoryView();
	}

	public RecyclerView.LayoutManager createLayoutManager() {
		// Categories are laid out three per row.
		return new GridLayoutManager(mActivity, 3);
	}

	@Override
	public void initData() {

		// Without arguments the fragment is in create mode, and setupToolbar is not called here.
		if (getArguments() != null) {
			modifiedKownledge = getArguments().getParcelable(KOWNLEDGE_BUNDLE_KEY);
			position = getArguments().getInt(POS_BUNDLE_KEY);
			if (modifiedKownledge != null) {
				showKownledge(modifiedKownledge);
			}
			setupToolbar(modifiedKownledge);
		}
		// The result arrives asynchronously in showCategoriesView.
		mPresenter.getCategories();

		// Each global layout of the scroll container is mapped to a keyboard-visible flag. The
		// flags are debounced by the medium animation time so a burst of layouts yields one value.
		// When the keyboard hides, focus is cleared from the text fields.
		keyboardSubscription = RxView.globalLayouts(mDvViewGroup)
				.flatMap(this::isKeyboardShown)
				.debounce(getResources().getInteger(android.R.integer.config_mediumAnimTime), TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(this::clearFocusIfKeyboardHidden);

		// Tied to the fragment lifecycle, so the counter stops updating once the view is gone.
		RxTextView.textChanges(mEtKownDesc)
				.compose(bindToLifecycle())
				.subscribe(this::updateDescCounter);

		RxView.clicks(mTvPublish)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(this::onPublishClicked);

		// The gold field's hint is formatted with the gold name that the presenter supplies.
		mEtTakeGold.setHint(getString(R.string.goods_price_gold_format,mPresenter.getGoldName()));

		// "price" hides the gold input, "score" hides the price input, and "both" keeps both and
		// shows the at-least-one-price rule. Any other value leaves the layout unchanged.
		final String supportPay = TSUerPerMissonUtil.getInstance().getKnowledgePricePolicy();
		switch (supportPay) {
			case "price":
				mTvChangeRules.setVisibility(View.GONE);
				mIvPriceAdd.setVisibility(View.GONE);
				mEtTakeGold.setVisibility(View.GONE);
				break;
			case "score":
				mTvChangeRules.setVisibility(View.GONE);
				mIvPriceAdd.setVisibility(View.GONE);
				mEtTakePrice.setVisibility(View.GONE);
				break;
			case "both":
				mTvChangeRules.setVisibility(View.VISIBLE);
				mTvChangeRules.setText(String.format(getString(R.string.at_least_one_price), mPresenter.getGoldName()));
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// The discard prompt appears only when creating and something has been entered; an edit
		// always leaves directly. Both branches return true, so the back event is consumed.
		if (getModifyKownledge() == null && hasUnsavedContent()) {
			showCancelPopup();
			return true;
		} else {
			mActivity.finish();
			return true;
		}
	}

	@Override
	public boolean usePermisson() {
		return true;
	}

	/**
	 * 显示放弃编辑提示 cancelPopup
	 */
	public void showCancelPopup() {
		// The keyboard is hidden first so the popup is not drawn behind it.
		DeviceUtils.hideSoftKeyboard(mActivity, mRootView.findFocus());
		if (cancelPopup != null) {
			cancelPopup.show();
			return;
		}
		cancelPopup = ActionPopupWindow.builder()
				.desStr(getString(R.string.create_kownledge_cancle_tip))
				.item2Str(getString(R.string.create_kownledge_cancle))
				.item3Str(getString(R.string.create_circle_go_on))
				.item2ClickListener(this::confirmLeave)
				.item3ClickListener(this::dismissCancelPopup)
				.isOutsideTouch(true)
				.isFocus(true)
				.backgroundAlpha(0.8f)
				.with(getActivity())
				.bottomClickListener(this::hideCancelPopup)
				.build();
		cancelPopup.show();
	}

	/**
	 * Any non-blank text field or a picked cover counts as unsaved. Loaded edit data also fills
	 * the fields, but onBackPressed skips this check when editing.
	 */
	public final boolean hasUnsavedContent() {
		return !TextUtils.isEmpty(mEtKownDesc.getText().toString().trim())
				|| !TextUtils.isEmpty(mEtKownTitle.getText().toString().trim())
				|| !TextUtils.isEmpty(mEtTakePrice.getText().toString().trim())
				|| !TextUtils.isEmpty(mEtTakeGold.getText().toString().trim())
				|| !TextUtils.isEmpty(mEtSimpleIntro.getText().toString().trim())
				|| !TextUtils.isEmpty((String) mTvKownCover.getTag());
	}

	/**
	 * The keyboard counts as shown when the covered part of the screen exceeds a third of the
	 * window height. The covered part is the root view height minus the bottom of the visible
	 * frame. E.g. root 1920, visible bottom 1100 gives a difference of 820, which is more than 640
	 * for a 1920 window, so the result is true. A null view yields false.
	 */
	public final Observable<Boolean> isKeyboardShown(Void v) {
		if (mDvViewGroup == null) {
			return Observable.just(false);
		}
		Rect r = new Rect();
		mDvViewGroup.getWindowVisibleDisplayFrame(r);
		int screenHeight = mDvViewGroup.getRootView().getHeight();

		int heightDiff = screenHeight - (r.bottom);
		return Observable.just(heightDiff > UIUtils.getWindowHeight(getContext()) * (1 / 3f));
	}

	/**
	 * keyboardSubscription
	 *
	 * @param isKeyboardShowing keyboardVisibility
	 */
	public final void clearFocusIfKeyboardHidden(Boolean isKeyboardShowing) {
		// Focus is only cleared on a hide, so typing is not interrupted while the keyboard is
		// open.
		if (!isKeyboardShowing) {
			if (mEtKownDesc != null && mEtKownTitle != null) {
				if (mEtKownDesc.hasFocus()) {
					mEtKownDesc.clearFocus();
				}
				if (mEtKownTitle != null && mEtKownTitle.hasFocus()) {
					mEtKownTitle.clearFocus();
				}
			}
		}
	}

	/**
	 * mEtKownDesc
	 *
	 * @param charSequence event
	 */
	public final void updateDescCounter(CharSequence charSequence) {
		// Shows the typed length against the configured maximum, e.g. 12 characters gives "12/"
		// followed by the max.
		mTvLimitLip.setText(String.format("%s/%s", charSequence.length(), getResources().getInteger(R.integer.kownledge_input_max_size)));
	}

	public final void onPublishClicked(Void v) {
		// The button stays disabled to block repeat submits until snackViewDismissWhenTimeOut
		// enables it again.
		mTvPublish.setEnabled(false);
		submitKownledge(TYPE_PUBLISH);
	}

	/**
	 * 取消
	 */
	public final void hideCancelPopup() {
		// Bound to the popup's bottom item; it only hides the popup, so showCancelPopup can show
		// the same instance again.
		cancelPopup.hide();
	}

	/**
	 * 隐藏 cancelPopup
	 */
	public final void dismissCancelPopup() {
		cancelPopup.dismiss();
	}

	/**
	 * cancelPopup confirm
	 */
	public final void confirmLeave() {
		// The discard confirmation finishes the activity without submitting anything.
		mActivity.finish();
		cancelPopup.dismiss();
	}

	public final void showKownledge(KownledgeBean kownledgeBean) {
		Glide.with(mActivity).load(kownledgeBean.getCover().getUrl()).into(mIvKownCover);
		setKownledgeId(kownledgeBean.getId());

		// The first time through, the cover label moves from its centered empty-state look to a
		// bottom-left overlay with no text or icon. The check on the GONE state keeps this from
		// being applied twice.
		if (mVTransparent.getVisibility() == View.GONE) {
			mVTransparent.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTvKownCover.getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.spacing_mid);
			params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
			mTvKownCover.setText("");
			mTvKownCover.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		mEtKownTitle.setText(kownledgeBean.getTitle());
		mEtKownTitle.setSelection(mEtKownTitle.getText().length());
		mEtKownDesc.setText(kownledgeBean.getIntro());
		// The counter is set directly from the loaded intro so it matches the prefilled text.
		mTvLimitLip.setText(String.format("%s/%s", kownledgeBean.getIntro().length(), getResources().getInteger(R.integer.kownledge_input_max_size)));
		mEtSimpleIntro.setText(kownledgeBean.getSubtitle());
		// The stored price is converted with ConvertUtils.fen2yuan before it is shown; the gold
		// field shows the score as is.
		mEtTakePrice.setText("" + ConvertUtils.fen2yuan(kownledgeBean.getPrice()));
		mEtTakeGold.setText(String.valueOf(kownledgeBean.getScore()));
		updateCategoryView();
	}

	public final void submitKownledge(int type) {
		// A newly picked cover (the tag) wins. Otherwise an edited item keeps its existing cover
		// node, and a new item with no pick sends an empty string. The boolean argument tells the
		// presenter whether a new cover was picked.
		String coverStr = mTvKownCover.getTag() == null
				&& getModifyKownledge() == null ? "" : mTvKownCover.getTag() != null ? (String) mTvKownCover.getTag()
				: getModifyKownledge().getCover().getNode();
		mPresenter.createOrModifyKownledge(mEtKownTitle.getText().toString().trim(),
				mEtSimpleIntro.getText().toString().trim(),
				mEtKownDesc.getText().toString().trim(),
				mEtTakePrice.getText().toString().trim(),
				mEtTakeGold.getText().toString().trim(),
				getSelectedCategoryId(),
				coverStr,
				mTvKownCover.getTag() != null,
				type);
	}

	public final void setupToolbar(KownledgeBean kownledgeBean) {
		setLeftTextColor(R.color.themeColor);
		mToolbarLeft.setText(getString(R.string.cancel));
		// Save is offered only for a new item or one whose status is 0; otherwise the right
		// toolbar button is hidden.
		mToolbarRight.setText((kownledgeBean == null || kownledgeBean.getStatus() == 0) ?
				getString(R.string.save) : "");
		mToolbarRight.setVisibility((kownledgeBean == null || kownledgeBean.getStatus() == 0) ?
				View.VISIBLE : View.GONE);
		setCenterText(getString(R.string.pub_knowledge));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the selector can finish a camera or album request it started.
		photoSelector.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({R.id.iv_kownledge_cover, R.id.tv_kownledge_cover})
	public void onViewClicked(View view) {
		DeviceUtils.hideSoftKeyboard(getContext().getApplicationContext(), mEtKownDesc);
		switch (view.getId()) {
			case R.id.iv_kownledge_cover:
			case R.id.tv_kownledge_cover:
				initPhotoPopup();

				photoPopup.show();
				break;
		}
	}

	/**
	 * 相册或拍照返回
	 *
	 * @param photoList
	 */
	@Override
	public void getPhotoSuccess(List<ImageBean> photoList) {
		// An empty result is ignored. Only the first image is used: its URL goes into the tag and
		// the placeholder label is hidden.
		if (photoList.isEmpty()) {
			return;
		}
		mTvKownCover.setVisibility(View.GONE);
		mTvKownCover.setTag(photoList.get(0).getImgUrl());
		Glide.with(mActivity).load(photoList.get(0).getImgUrl()).into(mIvKownCover);
	}

	/**
	 * 相册或拍照返回
	 *
	 * @param errorMsg
	 */
	@Override
	public void getPhotoFailure(String errorMsg) {

	}

	@Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
	public void sendDynamicPhotFirstOpenSendDynamicPage(Intent data) {
		// Picker results delivered over EventBus are replayed as a successful selector result, but
		// only when this page made the request.
		if (photoSelector != null && CreateKownledgeFragment.class.getSimpleName().equals(PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME)) {
			photoSelector.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data);
		}
	}

	@Override
	public void createOrEditSuccess(boolean isModify, KownledgeBean serviceKownledge) {
		// After an edit, the detail page is told to refresh and the list receives the updated item
		// with its original position. After a create, the new item's detail page is opened. The
		// activity is finished in both cases.
		if (isModify) {
			EventBus.getDefault().post("", "event_update_kownledge_detail");
			serviceKownledge.setPos(position);
			EventBus.getDefault().post(serviceKownledge, "event_update_kownledge_list");
		} else {
			KownledgeDetailActivity.Companion.start(getContext(), serviceKownledge);
		}
		getActivity().finish();
	}

	@Override
	public KownledgeBean getModifyKownledge() {
		return modifiedKownledge;
	}


	@Override
	public String setCenterTitle() {
		return getString(R.string.pub_knowledge);
	}

	@Override
	public String setRightTitle() {
		return getString(R.string.save);
	}

	@Override
	public void setLeftClick() {
		onBackPressed();
	}

	@Override
	public void setRightClick() {
		submitKownledge(TYPE_SAVE);
	}

	@Override
	public int setLeftImg() {
		return 0;
	}

	@Override
	public String setLeftTitle() {
		return getString(R.string.cancel);
	}

	@Override
	public long getKownledgeId() {
		return kownledgeId;
	}

	@Override
	public void setKownledgeId(Long id) {
		this.kownledgeId = id;
	}

	@Override
	public void onDestroyView() {
		// This subscription is not bound to the lifecycle, so it is released here along with both
		// popups.
		if (keyboardSubscription != null && !keyboardSubscription.isUnsubscribed()) {
			keyboardSubscription.unsubscribe();
		}
		dismissPop(cancelPopup);
		dismissPop(photoPopup);
		super.onDestroyView();
	}

	@Override
	public void snackViewDismissWhenTimeOut(Prompt promptStatus) {
		super.snackViewDismissWhenTimeOut(promptStatus);
		// Re-enables publish once the prompt for a submission times out, so the user can try
		// again.
		mTvPublish.setEnabled(true);
	}
}
