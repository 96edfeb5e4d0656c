/*
 * Response holding data.results, a list of switch results, each with a string key, an int isHit
 * and a Params object with two string values, need_real_name and white_list. Every level is a
 * separate nested object, so data, results, any Result's params, and either string can be null,
 * and a reader must check each level before going deeper.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.List;

public class ControllerBean extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }
    }

    public static class Result {
        private String key;
        private int isHit;
        private Params params;

        public String getKey() {
            return key;
        }

        public int getIsHit() {
            return isHit;
        }

        public Params getParams() {
            return params;
        }
    }

    public static class Params {
        private String need_real_name;
        private String white_list;

        public String getNeed_real_name() {
            return need_real_name;
        }

        public String getWhite_list() {
            return white_list;
        }
    }
}
