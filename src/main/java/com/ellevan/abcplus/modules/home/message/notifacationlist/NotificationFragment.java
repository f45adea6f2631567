/*
 * Lists system notices on top of TSListFragment, which owns mListDatas and the loading. This class
 * only supplies the row adapter and the title.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.evratix.baseproject.base.TSListFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 系统通知：每条显示内容和时间。
 */
public class NotificationFragment extends TSListFragment<NotificationContract.Presenter, UserNoticeBean>
        implements NotificationContract.View {

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter reads mListDatas itself, so its rows are whatever the base class holds in
        // that list.
        return new CommonAdapter<UserNoticeBean>(getContext(), R.layout.item_notification, mListDatas) {
            @Override
            public void convert(ViewHolder holder, UserNoticeBean notice, int position) {
                holder.setText(R.id.tv_notice_content, notice.getContent());
                // The creation time is shown as the string the bean holds, with no formatting.
                holder.setText(R.id.tv_notice_time, notice.getCreated_at());
            }
        };
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.system_notification);
    }
}
