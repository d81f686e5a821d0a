package com.alsavo.cropproduct.alsavo_frame.tool;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS send button's countdown: while it runs the button is disabled and shows the seconds
 * left; onFinish (also called directly to reset at once) enables it and restores its label.
 */
public class SendMessageUtils extends CountDownTimer {

    private final TextView button;
    private final CharSequence label;

    public SendMessageUtils(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.label = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(label);
    }
}
