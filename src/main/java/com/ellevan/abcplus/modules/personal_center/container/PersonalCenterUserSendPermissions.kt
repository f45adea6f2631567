package com.ellevan.abcplus.modules.personal_center.container

/**
 * 用户的其他权限，发布商品和发布优铺
 */
data class PersonalCenterUserSendPermissions(
    val canPubGoods: Boolean = false,
    val canPubKnowledge: Boolean = false,
)
