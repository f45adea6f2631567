/*
 * Declares one report call for each kind of content and one for users, all of the same shape: the
 * item's id as a string plus the user's reason, emitting the server's ReportResultBean.
 */
package com.ellevan.abcplus.data.source.repository.i

import com.ellevan.abcplus.data.beans.ReportResultBean

import rx.Observable

/**
 * Reports of content to the server, one call per kind of content; reason is the user's text.
 */
interface IReportRepository {

    fun reportActivity(activityId: String, reason: String): Observable<ReportResultBean>

    fun reportChapter(chapterId: String, reason: String): Observable<ReportResultBean>

    fun reportComment(commentId: String, reason: String): Observable<ReportResultBean>

    fun reportDynamic(dynamicId: String, reason: String): Observable<ReportResultBean>

    fun reportGoods(goodsId: String, reason: String): Observable<ReportResultBean>

    fun reportInfo(infoId: String, reason: String): Observable<ReportResultBean>

    fun reportKownledge(kownledgeId: String, reason: String): Observable<ReportResultBean>

    fun reportQA(qaId: String, reason: String): Observable<ReportResultBean>

    fun reportTopic(topicId: String, reason: String): Observable<ReportResultBean>

    /**
     * Users are reported through the same shape of call as content, with the user id passed as a
     * string.
     */
    fun reportUser(userId: String, reason: String): Observable<ReportResultBean>
}
