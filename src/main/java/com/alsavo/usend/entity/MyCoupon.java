/*
 * Holds the reply of Member/myCoupon, where data is an array of coupons, each with id, amount,
 * description and expiry, all kept as strings.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 我的优惠券（Member/myCoupon）
 */
public class MyCoupon {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String cou_id;
        private String money;
        private String cou_desc;
        //到期时间（秒）
        private String end_time;

        public String getCou_id() {
            return cou_id;
        }

        public String getMoney() {
            return money;
        }

        public String getCou_desc() {
            return cou_desc;
        }

        /**
         * Seconds; multiply by 1000 before DateUtils.stampToDate, which expects milliseconds.
         */
        public String getEnd_time() {
            return end_time;
        }
    }
}
