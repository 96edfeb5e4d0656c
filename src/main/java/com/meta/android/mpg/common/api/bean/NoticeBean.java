/*
 * Response holding a list of notices, each with an int type, a count num and a description text.
 * The types are the ones listed in the field note; the count is kept as received.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.List;

public class NoticeBean extends BaseResult {

    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        // 1: 礼包 2: 代金券 3: 活动
        private int type;
        private int num;
        private String description;

        public int getType() {
            return type;
        }

        public int getNum() {
            return num;
        }

        public String getDescription() {
            return description;
        }
    }
}
