/*
 * Adds a phone number to the user's blacklist. Tapping search sends the typed number once the
 * field is not empty, and a reply with code 1 shows the server's message as a toast.
 */
package com.alsavo.usend.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class AddBlackListAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @Override
    @OnClick(R.id.tv_search)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                // Only an empty field is refused; the number's format is not checked before
                // sending.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    showToast("请补全手机号");
                } else {
                    Member.g().addBlacklist(et_phone.getText().toString(), this);
                }
                break;

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_add_black_list;
    }

    @Override
    protected void initialized() {
        tv_title.setText("添加黑名单");
    }

    /**
     * Nothing is loaded when the screen opens.
     */
    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // Replies with any other code show nothing.
        if (data.get("code").equals("1")) {
            showToast(data.get("message"));
        }

    }
}
