/*
 * Coin contract that reuses the integration contract's types unchanged.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;

public interface MineCoinsContract extends MineIntegrationContract {
}
