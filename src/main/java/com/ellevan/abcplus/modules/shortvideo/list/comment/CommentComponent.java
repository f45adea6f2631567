/*
 * Dagger component, fragment-scoped, that injects CommentFragment using AppComponent and
 * CommentPresenterModule.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = CommentPresenterModule.class)
public interface CommentComponent extends InjectComponent<CommentFragment> {
}
