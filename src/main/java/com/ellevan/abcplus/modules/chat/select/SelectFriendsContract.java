package com.ellevan.abcplus.modules.chat.select;

/**
 * 选择好友: what the friend picker's repository is (SelectFriendsRepository, on the friends of
 * BaseFriendsRepository).
 */
public interface SelectFriendsContract {

    interface Repository {
    }
}
