/*
 * Holds the cancel-reason reply, where each row pairs a reason text with a selection flag set by
 * the screen.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 取消订单原因（Order/cancelReason）
 */
public class CancelReason {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String item;
        //是否选中（只在客户端使用）
        private transient boolean selected;

        public String getItem() {
            return item;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Changes only this row; keeping a single choice across rows is up to the caller.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
