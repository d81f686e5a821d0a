/*
 * Wraps three home-page endpoints of the API as static calls. Each builds its own request
 * parameters and hands them, with the listener, to a new ApiTool, so the reply arrives through the
 * listener rather than as a return value.
 */
package com.alsavo.usend.http;

import com.lidroid.xutils.http.RequestParams;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiTool;

public class Index {

    /**
     * 是否有弹窗信息
     */
    public static void isPopMsg(ApiListener apiListener){
        RequestParams requestParams = new RequestParams();
        ApiTool apiTool = new ApiTool();
        // The pop-up check sends no parameters and uses GET, unlike the other two, which each POST
        // one body field.
        apiTool.getApi("http://www.api-host.example/index.php/Api/Index/isPopMsg",requestParams,apiListener);
    }

    /**
     * 显示弹窗
     *  参数:pop_id ---- 弹窗id
     */
    public static void popInfo(String pop_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("pop_id", pop_id);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Index/popInfo", params,apiListener);
    }

    /**
     * 首页
     * city_id ---城市id
     */
    public static void eatAnything(String city_id, ApiListener apiListener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id", city_id);
        new ApiTool().postApi("http://www.api-host.example/index.php/Api/Index/eatAnything", params,apiListener);
    }
}
