/*
 * Holds the reply of Order/orderList: a response code and an array of orders, each with its ids,
 * service type, status, both addresses and the courier's id and name. It is the per-order shape
 * behind the tabs in OrderAty.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 订单列表（Order/orderList）
 */
public class OrderList {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String order_id;
        private String order_sn;
        //1买 2运 3取 4送 5吃
        private String type;
        //1待支付 2待接单 3待取货 4配送中 5待评价 6已完成 7已取消
        private String status;
        private String address_address;
        private String receiving_address;
        private String delivery_id;
        private String delivery_name;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getType() {
            return type;
        }

        /**
         * The seven statuses here are finer than the tab type OrderAty sends. Tab "2" covers
         * statuses 2 to 4, and tab "4" covers 6 and 7, so one tab can show orders with different
         * status values.
         */
        public String getStatus() {
            return status;
        }

        public String getAddress_address() {
            return address_address;
        }

        public String getReceiving_address() {
            return receiving_address;
        }

        public String getDelivery_id() {
            return delivery_id;
        }

        public String getDelivery_name() {
            return delivery_name;
        }
    }
}
