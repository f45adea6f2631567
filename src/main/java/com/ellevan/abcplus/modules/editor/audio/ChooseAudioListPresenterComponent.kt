/*
 * Dagger component for the audio picker: it depends on AppComponent, binds the view through
 * ChooseAudioListPresenterModule and injects ChooseAudioListActivity.
 */
package com.ellevan.abcplus.modules.editor.audio

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [ChooseAudioListPresenterModule::class])
interface ChooseAudioListPresenterComponent : InjectComponent<ChooseAudioListActivity>
