/*
 * Response carrying a list of activity entries, each with an image, a name, a jump type and a jump
 * parameter. The fields have no setters, so callers can only read them.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.List;

public class ActivityBean extends BaseResult {

    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        private String activityImage;
        private String activityName;
        // 1: 网页 其他: 链接
        private int jumpType;
        /**
         * Read according to jumpType; the same string serves both kinds of jump.
         */
        private String jumpParam;

        public String getActivityImage() {
            return activityImage;
        }

        public String getActivityName() {
            return activityName;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpParam() {
            return jumpParam;
        }
    }
}
