/*
 * Turns the form input into a shipping request and reports the result to the view. In add mode it
 * splits the text into tracking numbers, collects the id of each goods order, and sends either a
 * buyer-refund shipment or a multi-order shipment. In edit mode it updates the existing record
 * with the raw number text. A loading prompt shows on subscribe, results show as prompts, and a
 * successful edit is posted on the event bus.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.data.beans.shop.SendExpressBean;
import com.ellevan.abcplus.data.source.repository.ShopRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.simple.eventbus.EventBus;

import rx.Observable;

public class ExpressInputPresenter extends AppBasePresenter<ExpressInputContract.View> implements ExpressInputContract.Presenter {

    @Inject
    public ExpressInputPresenter(ExpressInputContract.View rootView) {
        super(rootView);
    }

    @Inject
    public ShopRepository shopRepository;

    /**
     * Extracts runs of ASCII letters and digits, so every other character, including spaces,
     * commas and non-ASCII text, acts as a separator. For example, "SF123, YT456 " gives [SF123,
     * YT456], and "---" gives an empty array.
     */
    public final String[] splitNumbers(String string) {
        List<String> matches = new ArrayList<>();
        Pattern p = Pattern.compile("[A-Za-z0-9]+");
        Matcher m = p.matcher(string);
        while (m.find()) {
            if (!m.group().isEmpty()) {
                matches.add(m.group());
            }
        }

        String[] result = new String[matches.size()];
        return matches.toArray(result);
    }

    public final void showSubmitLoading() {
        mRootView.showSnackLoadingMessage(mRootView.isAddNewLogistics()
                ? mContext.getString(R.string.uploading)
                : mContext.getString(R.string.editing));
    }

    @Override
    public void submitExpressInfo(Long companyId, String number) {
        Observable observable;
        // Only add mode validates the number; edit mode passes the text to updExpress unchanged,
        // separators included.
        if (mRootView.isAddNewLogistics()) {
            // Input with no letter-or-digit run, such as empty or all-punctuation text, shows an
            // error and sends no request.
            if (splitNumbers(number).length <= 0) {
                mRootView.showSnackErrorMessage(mContext.getString(R.string.express_nun_error));
                return;
            }
            SendExpressBean sendExpressBean = new SendExpressBean();
            ArrayList<Long> orders = new ArrayList<>();
            for (GoodsOrderBean goodsOrderList : mRootView.getGoodsOrder()) {
                orders.add(goodsOrderList.getId());
            }
            sendExpressBean.setOrders(orders);
            sendExpressBean.setCompany_id(companyId);
            // A single number goes in the number field and several go in the numbers array; for
            // example, "A1 B2" sets numbers to [A1, B2].
            if (splitNumbers(number).length == 1) {
                sendExpressBean.setNumber(splitNumbers(number)[0]);
            } else {
                sendExpressBean.setNumbers(splitNumbers(number));
            }

            if (mRootView.isBuyyerRefund()) {
                // The refund id comes from the first goods order only, so this path needs a
                // non-empty list whose first entry has a refund.
                sendExpressBean.setRefund_id(mRootView.getGoodsOrder().get(0).getRefund().getId());
                observable = shopRepository.addBuyerRefundExpress(sendExpressBean);
            } else {
                observable = shopRepository.addMultipleExpress(sendExpressBean);
            }
        } else {
            observable = shopRepository
                    .updExpress(mRootView.getExpressInfo().getId(), companyId, number, null);
        }
        addSubscribe(observable
                .doOnSubscribe(this::showSubmitLoading)
                .subscribe(new BaseSubscribeForV2<ExpressInfoBean>() {
                    @Override
                    public void onSuccess(ExpressInfoBean data) {
                        // The fragment matches these exact strings when the prompt times out to
                        // decide whether to close the screen.
                        mRootView.showSnackSuccessMessage(mRootView.isAddNewLogistics()
                                ? mContext.getString(R.string.upload_success)
                                : mContext.getString(R.string.edit_success));

                        if (!mRootView.isAddNewLogistics()) {
                            EventBus.getDefault().post(data, "event_update_goods_order_express");
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Any thrown error shows the generic upload-failure text, even in edit
                        // mode.
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.upload_fail));
                    }
                }));
    }
}
