/*
 * Holds the reply of ServiceType/serviceTypeList, whose data is one object. It carries
 * price-multiple fields as strings next to the list of service types. Each type also carries a
 * selected flag that never comes from the reply and is set only by client code.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 服务类型列表（ServiceType/serviceTypeList），data 是对象
 */
public class ServiceTypeList {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String is_multiple;
        private String multiple_reason;
        private String multiple;
        private List<ListBean> list;

        public String getIs_multiple() {
            return is_multiple;
        }

        public String getMultiple_reason() {
            return multiple_reason;
        }

        public String getMultiple() {
            return multiple;
        }

        /**
         * The server's order is kept, so list positions can be used directly as adapter positions.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String service_type_id;
            private String type_name;
            private String icon;
            //是否选中（只在客户端使用）
            private transient boolean selected;

            public String getService_type_id() {
                return service_type_id;
            }

            public String getType_name() {
                return type_name;
            }

            public String getIcon() {
                return icon;
            }

            /**
             * The field is transient, so it is left out of Java serialization and out of JSON
             * libraries that honour the modifier, such as Gson by default. It starts false on
             * every parsed item.
             */
            public boolean isSelected() {
                return selected;
            }

            /**
             * Nothing here limits how many items are marked; a caller that wants one choice must
             * clear the others itself.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
