/*
 * Hosts the topic list screen; it injects nothing itself and shows a QATopicListFragment made with
 * newInstance(true).
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import com.evratix.baseproject.base.TSActivity;

public class QATopicListActivity extends TSActivity<QATopicListPresenter, QATopicListFragment> {
    @Override
    public void componentInject() {
    }

    @Override
    public QATopicListFragment getFragment() {
        return QATopicListFragment.newInstance(true);
    }
}
