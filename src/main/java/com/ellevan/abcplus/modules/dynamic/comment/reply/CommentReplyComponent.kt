/*
 * Fragment-scoped Dagger component that draws on `AppComponent` and `CommentReplyModule` to inject
 * `CommentReplyActivity`.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [(CommentReplyModule::class)])
interface CommentReplyComponent : InjectComponent<CommentReplyActivity>
