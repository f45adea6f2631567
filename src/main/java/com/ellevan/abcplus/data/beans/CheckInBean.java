/*
 * Gson-mapped daily check-in state: a day count, a signed-in flag, the coins earned, and a list of
 * per-day entries. Two fields take their JSON keys from @SerializedName; the rest use their field
 * names as the keys.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's daily check-in state.
 */
public class CheckInBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the JSON key sign_day.
     */
    @SerializedName("sign_day")
    private int signDay;
    /**
     * These two fields have no annotation, so Gson matches the JSON keys is_sign and get_integral
     * exactly.
     */
    private boolean is_sign;
    private int get_integral;
    @SerializedName("sign_list")
    private List<CheckInBean.CheckInListBean> signList;

    public CheckInBean() {
    }

    public int getSignDay() {
        return signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public boolean isIs_sign() {
        return is_sign;
    }

    public void setIs_sign(boolean is_sign) {
        this.is_sign = is_sign;
    }

    public int getGet_integral() {
        return get_integral;
    }

    public void setGet_integral(int get_integral) {
        this.get_integral = get_integral;
    }

    public List<CheckInBean.CheckInListBean> getSignList() {
        return signList;
    }

    public void setSignList(List<CheckInBean.CheckInListBean> signList) {
        this.signList = signList;
    }

    /**
     * Has a getter only; Gson sets integral by reflection, so no setter is needed.
     */
    public static class CheckInListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Coins this day of the week gives. */
        private int integral;

        public int getIntegral() {
            return integral;
        }
    }
}
