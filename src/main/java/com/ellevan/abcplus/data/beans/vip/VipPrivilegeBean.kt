/*
 * Pairs a privilege title with an integer resource id.
 */
package com.ellevan.abcplus.data.beans.vip

class VipPrivilegeBean {
    var title :String? =null // 特权title
    var resId = 0 //  资源id
}
