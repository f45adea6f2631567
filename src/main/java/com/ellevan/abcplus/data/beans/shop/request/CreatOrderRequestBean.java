/*
 * Holds the parameters for placing a shop order as a plain mutable bean whose snake_case field
 * names match the request keys. Callers fill it through setters and read it back through getters.
 * Nothing here validates or defaults a value, so every wrapper field stays null until it is set.
 */
package com.ellevan.abcplus.data.beans.shop.request;

/**
 * @Describe 购物订单请求参数实体
 */

public class CreatOrderRequestBean {

    /**
     * pay_method is a free string, and these two constants are the values its field comment lists;
     * setPay_method does not reject any other string.
     */
    public static final String PAY_METHOD_ALIPAY_AOPAPP = "Alipay_AopApp";//支付宝支付
    public static final String PAY_METHOD_WECHATPAY_APP = "WechatPay_App";//微信支付

    private Long address_id;// 收货地址 id
    private Long commodity_id;// 商品id
    /**
     * A boxed Long rather than a long, so an unset balance stays null and can be told apart from a
     * balance of 0.
     */
    private Long pay_balance;// 消耗余额支付数额
    private String pay_method;// 支付方式   支付宝 Alipay_AopApp ,微信 WechatPay_App
    private String redirect_url;// 支付后重定向地址
    private String commodity_option;// 商品参数选择
    private String user_remark;// 用户留言
    /**
     * No range check is made, so a null, zero or negative quantity is stored and returned
     * unchanged.
     */
    private Integer quantity;// 购买数量

    /**
     * A Boolean wrapper, so it has three states: null, true or false. The getter keeps the is_
     * prefix in its name.
     */
    private Boolean is_orig_price;//原价支付

    public Long getAddress_id() {
        return address_id;
    }

    public Long getCommodity_id() {
        return commodity_id;
    }

    public String getCommodity_option() {
        return commodity_option;
    }

    public Boolean getIs_orig_price() {
        return is_orig_price;
    }

    public Long getPay_balance() {
        return pay_balance;
    }

    public String getPay_method() {
        return pay_method;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setAddress_id(Long address_id) {
        this.address_id = address_id;
    }

    public void setCommodity_id(Long commodity_id) {
        this.commodity_id = commodity_id;
    }

    public void setCommodity_option(String commodity_option) {
        this.commodity_option = commodity_option;
    }

    public void setIs_orig_price(Boolean is_orig_price) {
        this.is_orig_price = is_orig_price;
    }

    public void setPay_balance(Long pay_balance) {
        this.pay_balance = pay_balance;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }
}
