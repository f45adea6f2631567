/*
 * Plain holder for one reward entry: an id, the rewarding user as a nested UserInfoBean, a name
 * and a count held in numbers.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Someone who rewarded a feed, and with what.
 */
public class RewardLogBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Under Gson the JSON key user fills this field despite its different Java name, so the field
     * can be renamed but the annotation value must stay.
     */
    @SerializedName("user")
    private UserInfoBean userInfoBean;
    private String name;
    private int numbers;

    public RewardLogBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }
}
