/*
 * Holds an address-list reply: a code and rows of strings. With no setters, a row is filled either
 * by the eight-argument constructor or by code that writes the private fields directly.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 地址列表（Address/addressList），也用来装周边 POI 搜索结果
 */
public class AddressList {

    /**
     * Kept as the raw text received; nothing here interprets it.
     */
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String address_id;
        private String mobile;
        private String simple_address;
        private String detail_address;
        private String house_number;
        private String lng;
        private String lat;
        private String distance;

        /**
         * Leaves every field null, so each getter returns null until the fields are written.
         */
        public DataBean() {
        }

        /**
         * 参数顺序：地址ID, 电话, 简要地址, 详细地址, 门牌号, 经度, 纬度, 距离
         */
        public DataBean(String address_id, String mobile, String simple_address, String detail_address,
                        String house_number, String lng, String lat, String distance) {
            this.address_id = address_id;
            this.mobile = mobile;
            this.simple_address = simple_address;
            this.detail_address = detail_address;
            this.house_number = house_number;
            // Coordinates stay strings; callers must parse them before doing any maths.
            this.lng = lng;
            this.lat = lat;
            // Also a string; no unit is set or converted here.
            this.distance = distance;
        }

        public String getAddress_id() {
            return address_id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSimple_address() {
            return simple_address;
        }

        public String getDetail_address() {
            return detail_address;
        }

        public String getHouse_number() {
            return house_number;
        }

        public String getLng() {
            return lng;
        }

        public String getLat() {
            return lat;
        }

        public String getDistance() {
            return distance;
        }
    }
}
