package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtGeometry
import kotlin.math.hypot

/**
 * 实际篮球场(单侧)
 */
object AICourt {

    /**
     * getDistanceToCenter measures distance from this point.
     */
    const val CENTER_X: Double = 7.5
    const val CENTER_Y: Double = 1.575

    // 三分弧线到弧顶距离
    const val THREE_POINT_RADIUS: Double = 6.75

    // 三分 点A 的X坐标
    const val MARGIN_A: Double = 0.9
    // 三分 点B 的X坐标
    const val MARGIN_B: Double = 5.05
    // 三分 点C 的X坐标
    const val MARGIN_C: Double = 9.95

    // 移动范围辅助 点D 的X坐标
    const val MARGIN_D: Double = 5.8

    // 禁区判定辅助 点E 的X坐标
    const val MARGIN_E: Double = 1.8


    // 识别范围辅助 点F 的X坐标
    const val MARGIN_F: Double = 0.3

    @JvmField
    val MAX_DISTANCE: Double = BasketballCourtGeometry.arcEndY

    /**
     * 根据投篮位置获取投篮区域名称
     */
    fun getShotZoneName(point: DoubleArray): String {
        // point must hold x at index 0 and y at index 1; a shorter array throws.
        val zone = BasketballCourtGeometry.zoneLabel(point[0], point[1])
        if (zone == "禁区") return zone
        // Every mid-range variant collapses to one name. A space is added after the degree sign,
        // so "X°三分" becomes "X° 三分".
        if (zone.contains("中距离")) return "中距离"
        return zone.replace("°三分", "° 三分")
    }

    /**
     * 获取投篮点到篮筐的直线距离
     */
    fun getDistanceToCenter(point: DoubleArray): Double {
        // Example: point (7.5, 7.575) gives hypot(0.0, 6.0) = 6.0.
        val dx = point[0] - CENTER_X
        val dy = point[1] - CENTER_Y
        return hypot(dx, dy)
    }

    /**
     * 获取最大投篮距离
     */
    fun getMaxDistance(): Double {
        return MAX_DISTANCE
    }

    /**
     * 获取投篮角度
     * @param point 投篮位置坐标 [x, y]
     */
    fun getShotAngle(point: DoubleArray): Double {
        // The value is BasketballCourtGeometry.signedArcDistance for the same x and y.
        return BasketballCourtGeometry.signedArcDistance(point[0], point[1])
    }
}
