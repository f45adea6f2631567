/*
 * Decides VIP membership from a MineVipBean's end time and formats that end time for display.
 * checkIsMember compares the end time, converted by TimeUtils.utc2LocalLong, with the current
 * clock. isCurrentUserMember applies that check to the user from AppApplication.currentAuth(), and
 * shouldShowVipBadge is its negation. getVipEndTimeDisplay first treats an end time more than
 * three years ahead as unlimited, then picks a string resource by comparing the end date's year,
 * month and day with today's.
 */
package com.ellevan.abcplus.utils;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.vip.MineVipBean;
import com.evratix.common.utils.TimeUtils;

import java.util.Calendar;

/**
 * @Description VIP 相关工具
 */
public class VipUtils {

    public static String getMemberDisplayName(@Nullable MineVipBean vip) {
        // A null bean, a null name or a name that is blank after trimming all fall back to the
        // literal VIP.
        String name = vip != null && vip.getName() != null ? vip.getName().trim() : "";
        return name.isEmpty() ? "VIP" : name;
    }

    public static boolean checkIsMember(@Nullable MineVipBean vip) {
        // Membership holds only while the current time is strictly before the end time, and a null
        // bean is never a member.
        return vip != null && System.currentTimeMillis() < TimeUtils.utc2LocalLong(vip.getEnd_time());
    }

    public static boolean shouldShowVipBadge() {
        return !isCurrentUserMember();
    }

    public static boolean isCurrentUserMember() {
        AuthBean auth = AppApplication.currentAuth();
        // A missing auth or a missing user makes the current user a non-member.
        UserInfoBean currentUser = auth == null ? null : auth.getUser();
        return currentUser != null && checkIsMember(currentUser.getVip());
    }

    /**
     * 到期时间超过当前时间三年即视为永久
     */
    private static boolean isUnlimitedEndTime(String endTime) {
        Calendar calendar = Calendar.getInstance();
        // The threshold moves with the clock, so an end time three years and one day from now
        // counts as unlimited.
        calendar.add(Calendar.YEAR, 3);

        return TimeUtils.utc2LocalLong(endTime) > calendar.getTimeInMillis();
    }

    public static boolean isUnlimitedMember(@Nullable MineVipBean vip) {
        return vip != null && isUnlimitedEndTime(vip.getEnd_time());
    }

    /**
     * 会员到期时间
     */
    public static String getVipEndTimeDisplay(String endTime) {
        // The unlimited check runs first, so a far-future end time is never formatted as a date.
        if (isUnlimitedEndTime(endTime)) {
            return AppApplication.getAppInstance().getString(R.string.vip_end_time_unlimited);
        }

        long vipEndTime = TimeUtils.utc2LocalLong(endTime);
        long vipEndTime_current = System.currentTimeMillis();
        String vipEndTime_ymd = TimeUtils.getYeayMonthDay(vipEndTime);
        String vipEndTime_Year = TimeUtils.getTime(vipEndTime, "yyyy"); // 年
        String vipEndTime_Month = TimeUtils.getTime(vipEndTime, "MM"); // 月
        String vipEndTime_day = TimeUtils.getTime(vipEndTime, "dd"); // 天
        String vipEndTime_current_Year = TimeUtils.getTime(vipEndTime_current, "yyyy"); // 年
        String vipEndTime_current_Month = TimeUtils.getTime(vipEndTime_current, "MM"); // 月
        String vipEndTime_current_day = TimeUtils.getTime(vipEndTime_current, "dd"); // 天

        // Fields are compared as formatted strings, so these checks follow calendar dates rather
        // than elapsed time.
        boolean isYearEqual = vipEndTime_Year.equals(vipEndTime_current_Year);
        boolean isMonthEqual = vipEndTime_Month.equals(vipEndTime_current_Month);
        boolean isDayTimEqual = vipEndTime_day.equals(vipEndTime_current_day);

        if (isDayTimEqual && isMonthEqual && isYearEqual) {
            return AppApplication.getAppInstance().getString(R.string.vip_end_time_display_format_today);
        } else if (isMonthEqual && isYearEqual) {

            int vipEndTime_day_int = 0;
            int vipEndTime_current_day_int = 0;
            try {
                vipEndTime_day_int = Integer.valueOf(TimeUtils.getTime(vipEndTime, "dd"));
                vipEndTime_current_day_int = Integer.valueOf(vipEndTime_current_day);
            } catch (NumberFormatException e) {
                // If parsing fails, both values stay 0, so diffDay is 0 and the month format is
                // used.
                e.printStackTrace();
            }

            // If the end date is the 12th and today is the 10th, diffDay is 2 and the acquired
            // string is returned; the 11th gives 1 and the tomorrow string. Any other difference,
            // including a negative one, falls through to the month format with the day.
            int diffDay = vipEndTime_day_int - vipEndTime_current_day_int;

            if (diffDay == 2) {
                return AppApplication.getAppInstance().getString(R.string.vip_end_time_display_format_acquired);
            } else if (diffDay == 1) {
                return AppApplication.getAppInstance().getString(R.string.vip_end_time_display_format_tomorrow);
            } else {
                return AppApplication.getAppInstance()
                        .getString(R.string.vip_end_time_display_format_month, TimeUtils.getTime(vipEndTime, "dd"));
            }
        } else if (isYearEqual) {
            // A different month in the same year shows MM-dd, and a different year shows the full
            // date from getYeayMonthDay.
            return AppApplication.getAppInstance()
                    .getString(R.string.vip_end_time_display_format, TimeUtils.getTime(vipEndTime, "MM-dd"));
        } else {
            return AppApplication.getAppInstance()
                    .getString(R.string.vip_end_time_display_format, vipEndTime_ymd);
        }
    }
}
