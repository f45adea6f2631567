/*
 * Wraps a single integer count, which is zero when none is supplied.
 */
package com.ellevan.abcplus.data.beans.shop

data class ShoppingCartCountBean(
        var count: Int = 0
)
