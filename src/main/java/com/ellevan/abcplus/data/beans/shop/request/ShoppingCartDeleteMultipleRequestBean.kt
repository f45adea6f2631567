/*
 * Wraps a mutable list of shopping cart ids that starts empty.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class ShoppingCartDeleteMultipleRequestBean (
    var shopping_cart_ids : ArrayList<Int> = ArrayList<Int>()
)
