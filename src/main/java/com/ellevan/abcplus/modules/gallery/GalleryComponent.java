/*
 * A fragment-scoped Dagger component that takes shared objects from AppComponent and the view
 * binding from GalleryPresenterModule to inject GalleryPictureFragment.
 */
package com.ellevan.abcplus.modules.gallery;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = GalleryPresenterModule.class)
public interface GalleryComponent extends InjectComponent<GalleryPictureFragment> {

}
