/*
 * Serializable holder of a delivery record: order ids, a company id, one number or an array of
 * numbers, and an optional refund id, all set through setters with no checks.
 */
package com.ellevan.abcplus.data.beans.shop;

import java.io.Serializable;
import java.util.List;

/**
 * The delivery to record for orders or a refund.
 */
public class SendExpressBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> orders;
    private long company_id;
    private String number;
    /**
     * The array is stored and returned by reference, so later writes by the caller show through.
     */
    private String[] numbers;
    /**
     * Boxed, so it can be null, unlike company_id which defaults to 0.
     */
    private Long refund_id;

    public SendExpressBean() {
    }

    public List<Long> getOrders() {
        return orders;
    }

    public void setOrders(List<Long> orders) {
        this.orders = orders;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String[] getNumbers() {
        return numbers;
    }

    public void setNumbers(String[] numbers) {
        this.numbers = numbers;
    }

    public Long getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(Long refund_id) {
        this.refund_id = refund_id;
    }
}
