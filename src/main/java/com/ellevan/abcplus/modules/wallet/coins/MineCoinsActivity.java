/*
 * Hosts a CoinsFragment created with newInstance(false) in the base activity; its component
 * injection step does nothing.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment;
import com.evratix.baseproject.base.TSActivity;

public class MineCoinsActivity extends TSActivity<MineCoinsPresenter, CoinsFragment> {

    @Override
    public CoinsFragment getFragment() {
        return CoinsFragment.newInstance(false);
    }

    @Override
    public void componentInject() {

    }
}
