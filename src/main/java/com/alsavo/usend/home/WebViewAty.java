/*
 * Shows server-supplied HTML in a WebView for three kinds of content, chosen by the title extra in
 * the launching intent: the usage notice, a home-page notice, or a message. requestData picks the
 * request from that title, and onComplete, called back with the parsed response, loads the
 * returned content and replaces the header with the returned title.
 */
package com.alsavo.usend.home;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Index;
import com.alsavo.usend.http.Messages;

import java.util.Map;

/**
 * 网页内容展示：使用须知、首页通知、消息详情（按传入的标题区分）
 */
public class WebViewAty extends BaseAty {

    @ViewInject(R.id.wv_content)
    private WebView wv_content;
    @ViewInject(R.id.tv_title)
    private TextView title;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_webview;
    }

    @Override
    protected void initialized() {
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    protected void requestData() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a title extra; its exact text selects the endpoint, and
        // any other title is treated as a message, looked up by the id extra.
        if(bundle.getString("title").equals("使用须知")){
            //首页使用须知
            Messages.getArticle("2", this);
        }else if(bundle.getString("title").equals("通知")){
            //首页弹出通知详情
            Index.popInfo(getIntent().getStringExtra("id"),this);
        }else{
            //消息
            Messages.msgInfo(getIntent().getStringExtra("id"), this);
        }


    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // Only a code of 1 counts as success; any other code leaves the page blank.
        if (data.get("code").equals("1")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            // The content is the server's HTML, fetched over plain HTTP: no script of it runs.
            wv_content.getSettings().setJavaScriptEnabled(false);
            if (map.get("content") != null) {
                title.setText(map.get("title"));
                wv_content.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
                wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        }
    }
}
