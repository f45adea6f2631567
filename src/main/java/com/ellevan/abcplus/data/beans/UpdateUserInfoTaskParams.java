/*
 * Holds optional profile fields to change; every field starts null, including sex, which is an
 * Integer so that it too can be unset.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * Fields of the user's profile to change; unset ones are left out.
 */
public class UpdateUserInfoTaskParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String avatar;
    private String bg;
    private String intro;
    /**
     * Stays null until setSex is called; setSex takes an int, so once set it cannot be put back to
     * null through this class.
     */
    private Integer sex;
    private String location;

    public UpdateUserInfoTaskParams() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returns null if setSex was never called, so unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
