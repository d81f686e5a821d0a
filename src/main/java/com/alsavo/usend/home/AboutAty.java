package com.alsavo.usend.home;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class AboutAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_app_desc)
    private TextView tv_app_desc;

    @ViewInject(R.id.tv_copyright)
    private TextView tv_copyright;
    @ViewInject(R.id.tv_company_name)
    private TextView tv_company_name;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_about;
    }

    @Override
    protected void initialized() {
        tv_title.setText("关于优送");
    }

    @Override
    protected void requestData() {
        Member.g().aboutUs(this);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        // The only request sent here is aboutUs, so every reply is read as its answer without
        // checking the URL.
        super.onComplete(requestUrl, jsonStr, message, data);
        // The reply's data entry is a JSON object read into a flat map of strings; each view takes
        // the value under its key.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(data.get("data"));

        tv_company_name.setText(map.get("company_name"));
        tv_copyright.setText(map.get("copyright"));
        tv_app_desc.setText(map.get("app_desc"));
    }
}
