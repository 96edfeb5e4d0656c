/*
 * Plain model of a voucher, read through getters. Only id and obtainStatus have setters, so those
 * are the values that can change on an existing object. The amounts value, cut and total are ints
 * in the unit the class note gives, and price is read in the unit that priceType names.
 */
package com.meta.android.mpg.common.api.bean;

/**
 * 代金券. obtainStatus 1: 已领取 2: 可领取 3: 待解锁; value/cut 面额, total 门槛 (分)
 */
public class Voucher {
    private String id;
    private String propId;
    private String name;
    private String validity;
    private int obtainStatus;
    private int price;
    private int priceType;
    private int value;
    private int cut;
    private int total;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPropId() {
        return propId;
    }

    public String getName() {
        return name;
    }

    public String getValidity() {
        return validity;
    }

    public int getObtainStatus() {
        return obtainStatus;
    }

    public void setObtainStatus(int obtainStatus) {
        this.obtainStatus = obtainStatus;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getValue() {
        return value;
    }

    public int getCut() {
        return cut;
    }

    public int getTotal() {
        return total;
    }
}
