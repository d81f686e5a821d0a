/*
 * Holds a vehicle-type reply: a code and rows describing each type by id, name, load, size,
 * loading volume, icon and the three multiple fields. There are no setters or constructors, so the
 * fields stay null until written directly.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 车型列表（Car/carList）
 */
public class CarList {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String car_id;
        private String car_type;
        /**
         * Numeric-looking values such as load, size and loading_volume are kept as strings;
         * callers must parse them.
         */
        private String load;
        private String size;
        private String loading_volume;
        private String icon;
        /**
         * is_multiple, multiple_reason and multiple are plain strings; no flag or number is
         * derived from them here.
         */
        private String is_multiple;
        private String multiple_reason;
        private String multiple;

        public String getCar_id() {
            return car_id;
        }

        public String getCar_type() {
            return car_type;
        }

        public String getLoad() {
            return load;
        }

        public String getSize() {
            return size;
        }

        public String getLoading_volume() {
            return loading_volume;
        }

        public String getIcon() {
            return icon;
        }

        public String getIs_multiple() {
            return is_multiple;
        }

        public String getMultiple_reason() {
            return multiple_reason;
        }

        public String getMultiple() {
            return multiple;
        }
    }
}
