/*
 * Shows the form for entering or editing shipping details for goods orders. The arguments set the
 * mode: with no existing express record the multi-number area is shown for adding logistics,
 * otherwise the single-number row is filled in for editing. The chosen company arrives from the
 * company list through the event bus. Text-change streams enable the toolbar submit button only
 * when a number and a company name are both present. Submit passes the company id and the trimmed
 * text to the presenter.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.ExpressCompany;
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.modules.shop.goods.order.express.company.CompanyListActivity;
import com.ellevan.abcplus.modules.shop.goods.order.look_return.LookReturnActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trycatch.mysnackbar.Prompt;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ActivityHandler;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.Subscriber;

import rx.Subscription;

public class ExpressInputFragment extends TSFragment<ExpressInputContract.Presenter> implements ExpressInputContract.View {
    /**
     * These argument keys are shared with ExpressInputActivity.start(), which writes the values
     * under the same names.
     */
    public static final String BUNDLE_EXPRESS_INFO = "bundle_express_info";
    public static final String BUNDLE_GOOD_ORDER = "bundle_good_order";
    public static final String BUNDLE_GOOD_MAIN_ORDER_ID = "bundle_good_main_order_id";
    public static final String BUNDLE_IS_BUYYER_REFUND = "bundle_is_buyyer_refund";
    public ExpressInfoBean expressInfo;
    public Subscription subscription;
    public boolean isBuyerRefund;
    public ArrayList<GoodsOrderBean> goodsOrders;

    public long mainOrderId;

    /**
     * The fragment must be registered on the event bus for updateChooseCompany to receive the
     * picked company.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }

    @BindView(R.id.et_express_content)
    EditText mEtExpressContent;
    @BindView(R.id.txt_choose_express)
    TextView mTxtChooseExpress;
    @BindView(R.id.rl_input_number)
    RelativeLayout mRlInputNumber;
    @BindView(R.id.ll_input_numbers)
    LinearLayout mLlInputNumbers;
    @BindView(R.id.et_express_number)
    EditText mEtSingleNumber;
    @BindView(R.id.tv_choosed_goods_tip)
    TextView mTvChoosedGoodsTip;
    @BindView(R.id.rv_choosed_goods)
    RecyclerView mRvChoosedGoods;

    public static ExpressInputFragment newInstance(@Nullable Bundle bundle) {
        ExpressInputFragment expressInputFragment = new ExpressInputFragment();
        expressInputFragment.setArguments(bundle);
        return expressInputFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its default, so expressInfo stays null and the
        // screen opens in add mode with the goods list hidden.
        if (getArguments() != null) {
            expressInfo = getArguments().getParcelable(BUNDLE_EXPRESS_INFO);
            goodsOrders = getArguments().getParcelableArrayList(BUNDLE_GOOD_ORDER);
            mainOrderId = getArguments().getLong(BUNDLE_GOOD_MAIN_ORDER_ID);
            isBuyerRefund = getArguments().getBoolean(BUNDLE_IS_BUYYER_REFUND);
        }
    }

    @Override
    public boolean showToolBarDivider() {
        return true;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.input_express_info);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.submit);
    }

    /**
     * Set from the existing record in edit mode or from the event-bus pick. While it is null,
     * submit sends company id 0.
     */
    public ExpressCompany company;

    @Override
    public void setRightClick() {
        // Reads the multi-number box when adding and the single-number box when editing, matching
        // the layout that bindExpressInfo shows.
        mPresenter.submitExpressInfo(company == null ? 0 : company.getId(),
                isAddNewLogistics()
                        ? mEtExpressContent.getText().toString().trim()
                        : mEtSingleNumber.getText().toString().trim());
    }

    @Override
    public void snackViewDismissWhenTimeOut(Prompt prompt, String msg) {
        super.snackViewDismissWhenTimeOut(prompt, msg);
        // The check compares message text, so it depends on the presenter using exactly these
        // strings. Only a timed-out success prompt removes the return-details activity and
        // finishes this one; error prompts leave the screen open.
        if (msg.equals(getString(R.string.upload_success)) || msg.equals(getString(R.string.edit_success))) {
            ActivityHandler.getInstance().removeActivity(LookReturnActivity.class);
            mActivity.finish();
        }
    }

    @Override
    public void showSnackSuccessMessage(String message) {
        super.showSnackSuccessMessage(message);
    }

    /**
     * Receives the company picked in CompanyListActivity under this tag and updates the submit
     * button, since the company name now counts toward validity.
     */
    @Subscriber(tag = "event_get_choose_company")
    public void updateChooseCompany(ExpressCompany expressCompany) {
        // 选中物流公司
        company = expressCompany;
        mTxtChooseExpress.setText(expressCompany.getName());
        // The company name was just set, so only the number box for the current mode needs
        // checking.
        if (isAddNewLogistics()) {
            mToolbarRight.setEnabled(!TextUtils.isEmpty(mEtExpressContent.getText().toString().trim()));
        } else {
            mToolbarRight.setEnabled(!TextUtils.isEmpty(mEtSingleNumber.getText().toString().trim()));
        }
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_express_input;
    }

    @Override
    public void initView(android.view.View rootView) {
        // Listeners are bound before bindExpressInfo so that filling the single-number box in edit
        // mode fires a text change. That change enables submit once the company name and the
        // number are both present.
        bindInputListeners();
        bindExpressInfo();
    }

    public final void bindInputListeners() {
        // Starts disabled; RxTextView.textChanges emits the current contents on subscribe, which
        // immediately replaces this state.
        mToolbarRight.setEnabled(false);
        // Both streams write to the same button, so whichever box changed last decides its state;
        // bindExpressInfo shows only one box for each mode.
        RxTextView.textChanges(mEtExpressContent)
                .map(text -> isNewLogisticsInputValid(text))
                .subscribe(this::setSubmitEnabledFromNew);

        RxTextView.textChanges(mEtSingleNumber)
                .map(text -> isSingleNumberInputValid(text))
                .subscribe(this::setSubmitEnabledFromSingle);

        // throttleFirst ignores further taps for one second after the first, so a double tap opens
        // the company list once; the stream ends with the fragment's lifecycle.
        RxView.clicks(mTxtChooseExpress)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(v -> openCompanyList(v));
    }

    /**
     * Requires non-empty trimmed text and a non-empty company label. For example, the text "   "
     * trims to empty and gives false whatever company is shown.
     */
    public final Boolean isNewLogisticsInputValid(CharSequence text) {
        return !TextUtils.isEmpty(text.toString().trim())
                && !TextUtils.isEmpty(mTxtChooseExpress.getText().toString().trim());
    }

    public final void setSubmitEnabledFromNew(Boolean isEnabled) {
        mToolbarRight.setEnabled(isEnabled);
    }

    public final Boolean isSingleNumberInputValid(CharSequence text) {
        return !TextUtils.isEmpty(text.toString().trim())
                && !TextUtils.isEmpty(mTxtChooseExpress.getText().toString().trim());
    }

    public final void setSubmitEnabledFromSingle(Boolean isEnabled) {
        mToolbarRight.setEnabled(isEnabled);
    }

    public final void openCompanyList(Void view) {
        // 展示物流公司列表
        startActivity(new Intent(getActivity(), CompanyListActivity.class));
    }

    /**
     * Non-null expressInfo switches to edit mode: it fills in the company and number, shows the
     * single-number row and puts the cursor at the end of the number. Null shows the multi-number
     * area with the add title.
     */
    public final void bindExpressInfo() {
        if (expressInfo != null) {
            // Keeping company set means an edit submitted without picking again still sends the
            // existing company id.
            company = expressInfo.getCompany();
            setCenterText(getString(R.string.edit_express_title));
            // 填充物流公司
            mTxtChooseExpress.setText(expressInfo.getCompany().getName());
            mEtSingleNumber.setText(expressInfo.getNumber());
            mEtSingleNumber.setSelection(mEtSingleNumber.getText().length());

            mLlInputNumbers.setVisibility(android.view.View.GONE);
            mRlInputNumber.setVisibility(android.view.View.VISIBLE);
        } else {
            setCenterText(getString(R.string.input_express_info));
            mLlInputNumbers.setVisibility(android.view.View.VISIBLE);
            mRlInputNumber.setVisibility(android.view.View.GONE);
        }
        // The tip and the list appear only for a non-null, non-empty list; an empty list hides
        // both.
        if (goodsOrders != null && !goodsOrders.isEmpty()) {
            mTvChoosedGoodsTip.setVisibility(android.view.View.VISIBLE);
            mRvChoosedGoods.setVisibility(android.view.View.VISIBLE);
            setupGoodsList();
        } else {
            mTvChoosedGoodsTip.setVisibility(android.view.View.GONE);
            mRvChoosedGoods.setVisibility(android.view.View.GONE);
        }
    }

    public final void setupGoodsList() {
        mRvChoosedGoods.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvChoosedGoods.addItemDecoration(new LinearDecoration(0, ConvertUtils.dp2px(getContext(), 10), 0, 0));
        mRvChoosedGoods.setAdapter(new CommonAdapter<GoodsOrderBean>(getContext(), R.layout.item_logistics_choosed_goods, goodsOrders) {
            @Override
            public void convert(ViewHolder holder, GoodsOrderBean goodsOrderBean, int position) {
                // Any failure reaching the first photo, such as a null photo list or an empty one,
                // is caught and falls back to the default image with a null URL, so the row still
                // binds.
                try {
                    int imageSize = holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.order_lsit_goods_image_size);
                    String imgUrl = ImageUtils.getImageResizeUrl(goodsOrderBean.getCommodity()
                            .getPhotos().get(0).getImage(), imageSize, imageSize, 100);
                    ImageUtils.loadImageDefault(holder.getImageViwe(R.id.pop_item_iv_goods_pic), imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    ImageUtils.loadImageDefault(holder.getImageViwe(R.id.pop_item_iv_goods_pic), null);
                }
                holder.setText(R.id.pop_item_tv_goods_name, goodsOrderBean.getCommodity().getTitle());
                // The option text shows only when it is non-empty; otherwise the view is hidden so
                // a recycled row does not keep a previous item's option.
                if (goodsOrderBean.getCommodity_option() != null && !goodsOrderBean.getCommodity_option().isEmpty()) {
                    holder.setText(R.id.pop_item_tv_goods_option, goodsOrderBean.getCommodity_option());
                    holder.setVisible(R.id.pop_item_tv_goods_option, android.view.View.VISIBLE);
                } else {
                    holder.setVisible(R.id.pop_item_tv_goods_option, android.view.View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public ExpressInfoBean getExpressInfo() {
        return expressInfo;
    }

    @Override
    public ArrayList<GoodsOrderBean> getGoodsOrder() {
        return goodsOrders;
    }

    @Override
    public long getMainOrderId() {
        return mainOrderId;
    }

    @Override
    public boolean isBuyyerRefund() {
        return isBuyerRefund;
    }

    @Override
    public boolean isAddNewLogistics() {
        // Add mode means no existing express record was passed in; every mode choice in this
        // fragment and in the presenter reads this method.
        return expressInfo == null;
    }
}
