/*
 * Carries two flags that decide how circle creation is shown.
 */
package com.ellevan.abcplus.data.beans.vip

class VipCircleCreateCheckBean {
    var visible = false // 是否显示创建圈子的入口
    var hidden = false  // 是否显示创建圈子的按钮
}
