/*
 * Response telling whether an update is needed, with the URL. data can be null, so check it before
 * reading either value.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

public class UpgradeBean extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean needUpdate;
        private String url;

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public String getUrl() {
            return url;
        }
    }
}
