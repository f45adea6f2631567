/*
 * Builds a FollowFansListFragment whose arguments hold a page type and a source id. The subclass
 * adds no behaviour, so the parent decides how those arguments are used.
 */
package com.ellevan.abcplus.modules.activities.detail.users

import android.os.Bundle

import com.ellevan.abcplus.modules.follow_fans.FollowFansListFragment

class ActivitiesUserListFragment : FollowFansListFragment() {

    companion object {

        fun newInstance(sourceId: Int, type: Int): ActivitiesUserListFragment {
            val fragment = ActivitiesUserListFragment()
            val bundle = Bundle()
            bundle.putInt("page_type", type)
            bundle.putInt("page_source_id", sourceId)
            fragment.arguments = bundle
            return fragment
        }

    }

}
