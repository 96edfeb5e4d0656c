/*
 * Response whose data splits gift packs into received and available lists. Only the received list
 * has a setter, so it is the one list that code can replace on an existing object; either list is
 * null when it is absent.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.List;

public class AllPackBean extends BaseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private List<Pack> received;
        private List<Pack> available;

        public Item() {
        }

        public List<Pack> getReceived() {
            return received;
        }

        public void setReceived(List<Pack> received) {
            this.received = received;
        }

        public List<Pack> getAvailable() {
            return available;
        }
    }
}
