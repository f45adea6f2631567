package com.ellevan.abcplus.modules.wallet.reward;

/**
 * What a reward is paid for: a feed, a news item, an answer, a circle post or a user.
 */
public enum RewardType {
    DYNAMIC,
    INFO,
    QA_ANSWER,
    POST,
    USER
}
