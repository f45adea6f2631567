/*
 * Holds one mutable quantity that is one unless set otherwise.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class ShoppingCartUpdateRequestBean(
    var quantity: Int = 1
)
