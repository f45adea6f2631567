/*
 * Binds UserInfoBean rows into item_my_friends_list, for either the friends list or the friend
 * search depending on which constructor is used. bindItem fills the name, the signature with a
 * default, a likes line whose number is drawn in the theme colour, and the avatar. It also
 * attaches click streams throttled to one second: the chat icon opens ChatActivity for the user's
 * id, and a tap on the whole row opens the personal centre.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.MessageItemBeanV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.chat.ChatActivity;
import com.ellevan.abcplus.modules.home.mine.friends.search.SearchFriendsContract;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.ColorPhrase;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class MyFriendsListAdapter extends CommonAdapter<UserInfoBean> {

    /**
     * Each constructor sets only one of these two presenters and leaves the other null; this class
     * reads neither of them.
     */
    public MyFriendsListContract.Presenter friendsPresenter;
    public SearchFriendsContract.Presenter searchPresenter;

    public MyFriendsListAdapter(Context context, List<UserInfoBean> dataSets, MyFriendsListContract.Presenter friendsPresenter) {
        super(context, R.layout.item_my_friends_list, dataSets);
        this.friendsPresenter = friendsPresenter;
    }

    public MyFriendsListAdapter(Context context, List<UserInfoBean> dataSets, SearchFriendsContract.Presenter searchPresenter) {
        super(context, R.layout.item_my_friends_list, dataSets);
        this.searchPresenter = searchPresenter;
    }

    @Override
    public void convert(ViewHolder holder, UserInfoBean userInfoBean, int position) {

        bindItem(holder, userInfoBean, position);
    }

    /**
     * For a null bean the method returns early, so the recycled row keeps whatever it showed
     * before.
     */
    private void bindItem(ViewHolder holder, UserInfoBean userInfoBean, int position) {
        if (userInfoBean == null) {
            return;
        }
        //点击进入聊天
        RxView.clicks(holder.getView(R.id.iv_to_chat))
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> startChat(userInfoBean, aVoid));

        holder.setText(cn.goodball.cut.R.id.tv_name, userInfoBean.getName());
        holder.setText(R.id.tv_user_signature,TextUtils.isEmpty(userInfoBean.getIntro())? getContext().getString(R.string.intro_default):userInfoBean.getIntro());

        //点赞
        String diggCount = "" + userInfoBean.getExtra().getLikes_count();
        if (TextUtils.isEmpty(diggCount)) {
            diggCount = "0";
        }

        // ColorPhrase draws the text inside "<>" in the inner colour and the rest in the outer
        // colour. A likes count of 12 becomes the label plus "<12>", with 12 in the theme colour.
        CharSequence diggCountStr = ColorPhrase.from(mContext.getString(R.string.like_with_empty) + "<" + diggCount + ">").
                withSeparator("<>").
                innerColor(ContextCompat.getColor(getContext(), R.color.themeColor)).
                outerColor(ContextCompat.getColor(getContext(), R.color.normal_for_assist_text)).format();
        TextView tvCollectsCount = holder.getView(R.id.tv_dig_count);
        tvCollectsCount.setText(diggCountStr);
        // 加载头像圆形
        ImageUtils.loadCircleUserHeadPic(userInfoBean, (UserAvatarView) holder.getView(R.id.iv_headpic));

        //点击整个条目
        RxView.clicks(holder.getConvertView())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> openProfile(userInfoBean, aVoid));
    }

    private void openProfile(UserInfoBean userInfoBean, Void aVoid) {
        openPersonalCenter(getContext(), userInfoBean);
    }

    /**
     * Opens the chat with the user id as a string and the literal 1 as the third argument. Any
     * exception from the launch is printed and swallowed, so a failed start does not crash the
     * list.
     */
    private void startChat(UserInfoBean userInfoBean, Void aVoid) {
        MessageItemBeanV2 messageItemBeanV2 = new MessageItemBeanV2();
        messageItemBeanV2.setUserInfo(userInfoBean);
        try {
            ChatActivity.start(mContext, String.valueOf(userInfoBean.getUser_id()), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openPersonalCenter(Context context, UserInfoBean userInfoBean) {
        PersonalCenterFragment.startPersonalCenter(context, userInfoBean);
    }
}
