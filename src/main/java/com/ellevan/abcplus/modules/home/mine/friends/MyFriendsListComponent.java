/*
 * A Dagger component for the friends list activity that takes app-wide objects from AppComponent
 * and the contract view from MyFriendsListPresenterModule, under FragmentScoped.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = MyFriendsListPresenterModule.class)
public interface MyFriendsListComponent extends InjectComponent<MyFriendsListActivity> {
}
