/*
 * Plain model of a gift pack, read through getters. Only obtainStatus and code have setters, so a
 * claim can change the status and store the received code on the same object. price is read in the
 * unit that priceType names.
 */
package com.meta.android.mpg.common.api.bean;

/**
 * 礼包. obtainStatus 1: 已领取 2: 可领取; priceType 1: 金币 2: 分
 */
public class Pack {
    private String propId;
    private String name;
    private String validity;
    private String propDesc;
    private int obtainStatus;
    private int price;
    private int priceType;
    /**
     * Null until set through setCode.
     */
    private String code;

    public String getPropId() {
        return propId;
    }

    public String getName() {
        return name;
    }

    public String getValidity() {
        return validity;
    }

    public String getPropDesc() {
        return propDesc;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
