/*
 * Static wrappers for the message and article endpoints. Each posts at most one form field through
 * a new ApiTool and reports back through the given listener; WebViewAty calls msgInfo and
 * getArticle.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;

public class Messages {

    /**
     * 用户信息列表
     * 参数： 	p 页数
     */
    public static void msgList(String p,ApiListener apiListener){
        // p is the page number as a string and is sent as given, so the paging state stays with
        // the caller.
        RequestParams params = new RequestParams();
        params.addBodyParameter("p",p);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Message/msgList",params,apiListener);
    }

    /**
     * 用户信息详情
     * 参数：  msg_id 消息ID
     */
    public static void msgInfo(String msg_id,ApiListener apiListener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("msg_id",msg_id);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Message/msgInfo",params,apiListener);
    }

    /**
     * 获得文章
     * 参数：  article_type ---2:使用须知
     */
    public static void getArticle(String article_type,ApiListener apiListener){
        RequestParams params = new RequestParams();
        params.addBodyParameter("article_type",article_type);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Article/getArticle",params,apiListener);
    }

    /**
     * 分享内容
     */
    public static void share(ApiListener apiListener){
        // Posts an empty parameter set, and the listener receives the share content in the reply.
        RequestParams params = new RequestParams();
        ApiTool apiTool = new ApiTool();
        apiTool.postApi("http://www.api-host.example/index.php/Api/Article/share",params,apiListener);
    }
}
