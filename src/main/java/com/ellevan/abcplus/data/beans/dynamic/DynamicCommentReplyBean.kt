package com.ellevan.abcplus.data.beans.dynamic

import com.ellevan.abcplus.data.beans.DynamicCommentBean

/**
 * 动态回复
 */
data class DynamicCommentReplyBean(var comment: DynamicCommentBean? = null,
                                   var replys: List<DynamicCommentBean> = ArrayList())
