/*
 * Holds a blacklist reply: a code and rows describing each blacklisted contact by id, head
 * picture, name and mobile number. There are no setters or constructors, so the fields stay null
 * unless written directly.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 黑名单列表（Blacklist/blacklistList）
 */
public class BlacklistList {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String blacklist_id;
        private String head_pic;
        private String contact_name;
        private String contact_mobile;

        public String getBlacklist_id() {
            return blacklist_id;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getContact_mobile() {
            return contact_mobile;
        }
    }
}
