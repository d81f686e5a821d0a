/*
 * Holds the reply of the Message/msgList request, whose data is a single object rather than an
 * array: a response code, then a DataBean carrying a phone number string and the message list.
 * Every field is a String with a getter only, and nothing here assigns them, so they hold exactly
 * what was parsed from the reply.
 */
package com.alsavo.usend.entity;

import java.util.List;

/**
 * 系统消息（Message/msgList），data 是对象
 */
public class Message {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String web_site_tel;
        private List<MsgListBean> msg_list;

        public String getWeb_site_tel() {
            return web_site_tel;
        }

        public List<MsgListBean> getMsg_list() {
            return msg_list;
        }

        public static class MsgListBean {
            private String msg_id;
            private String title;
            private String content;
            //发送时间（秒）
            private String create_time;

            public String getMsg_id() {
                return msg_id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            /**
             * Seconds, not milliseconds: multiply by 1000 before handing it to
             * DateUtils.stampToDate, as TransactionDetailAty does with its own create_time.
             */
            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
