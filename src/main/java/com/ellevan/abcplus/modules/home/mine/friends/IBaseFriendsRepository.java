/*
 * Declares the friend and group-chat operations as rx Observables, so that callers choose the
 * threading and receive results only when they subscribe. The friends list is requested for a user
 * id together with the string s. Members are added to or removed from a group by group id and user
 * id. Groups are created or updated with their name, description, visibility, member limit,
 * invitation settings and avatar URL, and each of these calls emits a ChatGroupBean.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.util.List;

import rx.Observable;

public interface IBaseFriendsRepository {

    Observable<List<UserInfoBean>> getUserFriendsList(long currentUserId, String s);

    Observable<Object> removeGroupMember(String groupId,
                                         String userId);

    Observable<Object> addGroupMember(String groupId,

                                      String userId);

    Observable<ChatGroupBean> createGroup(String groupName,
                                          String description,
                                          boolean isPublic,
                                          int maxMembers,
                                          boolean allowInvites,
                                          boolean allowMemberInvite,
                                          long currentUserId,
                                          String avatarUrl);

    Observable<ChatGroupBean> updateGroup(String groupId,
                                          String groupName,
                                          String description,
                                          int groupType,
                                          boolean isPublic,
                                          int maxMembers,
                                          String tags,
                                          boolean allowInvites,
                                          String avatarUrl);

}
