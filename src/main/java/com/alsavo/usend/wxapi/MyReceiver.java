package com.alsavo.usend.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "wx_pay" broadcast that WXPayEntryActivity sends when WeChat's pay answer comes
 * back, and passes its "code" extra (WeChat's errCode as text: "0" paid, "-2" cancelled, "-1"
 * failed) to the screen's Message.
 */
public class MyReceiver extends BroadcastReceiver {

    private Message message;

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        message.getMsg(intent.getStringExtra("code"));
    }

    public interface Message {
        void getMsg(String msg);
    }
}
