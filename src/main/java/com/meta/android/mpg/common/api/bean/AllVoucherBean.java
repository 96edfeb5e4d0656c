/*
 * Response whose data splits vouchers into received, available and locked lists. Only the received
 * list has a setter; the other two can only be read, and any list is null when it is absent from
 * the response.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.List;

public class AllVoucherBean extends BaseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private List<Voucher> received;
        private List<Voucher> available;
        private List<Voucher> locked;

        public Item() {
        }

        public List<Voucher> getReceived() {
            return received;
        }

        public void setReceived(List<Voucher> received) {
            this.received = received;
        }

        public List<Voucher> getAvailable() {
            return available;
        }

        public List<Voucher> getLocked() {
            return locked;
        }
    }
}
