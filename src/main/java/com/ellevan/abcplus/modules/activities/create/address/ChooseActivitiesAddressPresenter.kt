/*
 * Presenter with no logic of its own; Dagger builds it with the fragment as view and passes that
 * view to AppBasePresenter.
 */
package com.ellevan.abcplus.modules.activities.create.address

import com.ellevan.abcplus.base.AppBasePresenter
import javax.inject.Inject

class ChooseActivitiesAddressPresenter @Inject constructor(rootView: ChooseActivitiesAddressContract.View) : AppBasePresenter<ChooseActivitiesAddressContract.View>(rootView), ChooseActivitiesAddressContract.Presenter{

}
