/*
 * Chat row for an activity card stored as JSON under the ts_features attribute. It renders the
 * card in one of two layouts, chosen by the activity's send flag. With the flag set it shows the
 * club-style card with interest counts and a send button. Otherwise it shows the plain card with
 * date, address and expense. A tap on the bubble opens the activity detail, and a tap on send
 * hands a parsed copy of the card to the supplied listener together with the row position.
 */
package com.ellevan.abcplus.modules.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity;
import com.ellevan.abcplus.utils.ShopUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.em.bean.TSEMFeatures;

import java.util.concurrent.TimeUnit;

public class ChatRowActivities extends ChatBaseRow {

    public TextView timeTipView;
    public TextView activityTimeView;
    public TextView addressTipView;
    public TextView addressView;
    public TextView expenseTipView;
    public TextView expenseView;
    public TextView titleView;
    public TextView sendView;
    public TextView desView;
    public ImageView coverView;
    /**
     * May be null; the send click does nothing then.
     */
    public OnActivityCardSendClickLisenler listener;

    public ChatRowActivities(Context context, EMMessage message, int position, BaseAdapter adapter, OnActivityCardSendClickLisenler listener) {
        super(context, message, position, adapter);
        this.listener = listener;
    }

    /**
     * Parses a fresh copy of the JSON and clears its send flag before handing it on. Rendered
     * through onSetUpView, that copy would take the plain-card branch, because a null flag counts
     * as false.
     */
    public final void onSendCardClick(Void v) {

        String extString = message.getStringAttribute("ts_features", "");
        if (!TextUtils.isEmpty(extString) && listener != null) {

            TSEMFeatures extBean = new Gson().fromJson(extString, TSEMFeatures.class);
            extBean.getActivity().setSend(null);
            listener.onActivityCardSendClick(extBean, position);
        }
    }

    /**
     * Only the top-level id from the features bean is carried to the detail screen. An empty
     * attribute does nothing.
     */
    public final void openActivityDetail(EMMessage message, Void v) {

        String extString = message.getStringAttribute("ts_features", "");
        if (!TextUtils.isEmpty(extString)) {

            TSEMFeatures extBean = new Gson().fromJson(extString, TSEMFeatures.class);

            ActivitiesBean activitiesBean = new ActivitiesBean();
            activitiesBean.setId(extBean.getId());

            ActivitiesDetailActivity.Companion.startActivitiesDetailActivity(getContext(),activitiesBean);
        }
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
        desView = (TextView) findViewById(R.id.tv_activities_des);
        timeTipView = (TextView) findViewById(R.id.tv_activities_time_tip);
        activityTimeView = (TextView) findViewById(cn.goodball.cut.R.id.tv_activities_time);
        addressTipView = (TextView) findViewById(R.id.tv_activities_adress_tip);
        addressView = (TextView) findViewById(R.id.tv_activities_adress);
        expenseTipView = (TextView) findViewById(R.id.tv_activities_expense_tip);
        expenseView = (TextView) findViewById(cn.goodball.cut.R.id.tv_activities_expense);
        titleView = (TextView) findViewById(cn.goodball.cut.R.id.tv_activities_title);
        sendView = (TextView) findViewById(R.id.tv_activities_msg_send);
        coverView = (ImageView) findViewById(cn.goodball.cut.R.id.iv_activities_cover);

        //限流点击
        RxView.clicks(sendView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> onSendCardClick(v), Throwable::printStackTrace);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.item_chat_list_activities, this);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();

        // A missing attribute defaults to "", so the row keeps only the base-row content.
        String extString = message.getStringAttribute("ts_features", "");
        if (!TextUtils.isEmpty(extString)) {
            TSEMFeatures extBean = new Gson().fromJson(extString, TSEMFeatures.class);
            if (extBean != null) {
                //活动标题
                titleView.setText(extBean.getActivity().getTitle());

                //微聚or普通活动
                boolean isClubCard = extBean.getActivity().getSend() != null && extBean.getActivity().getSend();

                bubbleLayout.setBackgroundResource(isClubCard ? R.drawable.shape_bg_chat_featuers_white : R.drawable.shape_bg_chat_features_gray_padding);

                //外发按钮
                sendView.setVisibility(isClubCard ? View.VISIBLE : View.GONE);
                //微聚（感兴趣/想参加的人数）
                desView.setVisibility(isClubCard ? View.VISIBLE : View.GONE);
                // 报名时间 地址
                timeTipView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);
                activityTimeView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);
                addressTipView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);
                addressView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);
                expenseTipView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);
                expenseView.setVisibility(isClubCard ? View.GONE : View.VISIBLE);

                if (isClubCard) {
                    // A count above 0 uses the format string; 0 or less uses the "no person" text.
                    // For example, 3 interested and 0 wanting to join gives the formatted 3-person
                    // text, a slash, then the want-join "no person" text.
                    String interestedStr = extBean.getActivity().getInteresteds_count() > 0 ? context.getString(R.string.activity_intrest_person_format, extBean.getActivity().getInteresteds_count()) : context.getString(R.string.activity_intrest_noperson);
                    String wantToJoinStr = extBean.getActivity().getWant_joins_count() > 0 ? context.getString(R.string.activity_want_join_person_format, extBean.getActivity().getWant_joins_count()) : context.getString(R.string.activity_want_join_noperson);
                    desView.setText(interestedStr + "/" + wantToJoinStr);
                } else {

                    String noActivitiesDate = context.getString(R.string.just_no);

                    // A null date shows the just_no string. Otherwise every "00:00:00" is removed
                    // and the ends trimmed, so a date with a midnight time keeps only its date
                    // part.
                    String formatDate = extBean.getActivity().getDate() !=null?extBean.getActivity().getDate()
                            .replace("00:00:00", "").trim(): noActivitiesDate;

                    activityTimeView.setText(formatDate);

                    // Area comes first, then a space and the address. With area null and address
                    // "X", the text is " X" with a leading space; with both null it is empty.
                    String addressStr = "";
                    if (extBean.getActivity().getArea() != null) {
                        addressStr += extBean.getActivity().getArea();
                    }
                    if (extBean.getActivity().getAddress() != null) {
                        addressStr += " " + extBean.getActivity().getAddress();
                    }
                    addressView.setText(addressStr);

                    // Expense above 0 is formatted by ShopUtils with the yuan suffix appended; 0
                    // or less shows the free string.
                    if(extBean.getActivity().getExpense()>0){
                        String priceStr = ShopUtils.convertPriceToStr(context, extBean.getActivity().getExpense())+ context.getString(R.string.yuan);
                        expenseView.setText(priceStr);
                    }else {
                        expenseView.setText(context.getString(R.string.free));
                    }

                }

                //图片
                Glide.with(context)
                        .load(extBean.getActivity().getImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_default_image)
                        .error(R.drawable.shape_default_image)
                        .into(coverView);
            }
        }
    }

    /**
     * The message argument is captured in the click lambda, so the bubble opens the detail for the
     * message given at setup time.
     */
    @Override
    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, EaseChatRow.EaseChatRowActionCallback itemActionCallback, EaseMessageListItemStyle itemStyle) {
        super.setUpView(message, position, itemClickListener, itemActionCallback, itemStyle);

        //限流点击
        RxView.clicks(bubbleLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> openActivityDetail(message, v), Throwable::printStackTrace);
    }

    /**
     * Receives the parsed card with its send flag cleared and the position of the row that was
     * tapped.
     */
    public interface OnActivityCardSendClickLisenler {
        void onActivityCardSendClick(TSEMFeatures extBean, int position);
    }
}
